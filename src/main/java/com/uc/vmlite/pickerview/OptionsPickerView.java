package com.uc.vmlite.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Picks linked options: the first wheel picks an entry of options1, the second an entry of that
 * entry's list in options2. Items show their toString.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        /** options3 is always 0, as there is no third wheel. */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class OptionsPickerBuilder extends PickerConfig.Builder<OptionsPickerBuilder> {
        private final OnOptionsSelectListener listener;
        private String label1;
        private String label2;

        public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public OptionsPickerBuilder setLabels(String label1, String label2) {
            this.label1 = label1;
            this.label2 = label2;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private List<? extends List<T>> options2;

    private OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder.config);
        this.listener = builder.listener;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setLabel(builder.label1);
        wheel2.setLabel(builder.label2);
        wheel1.setOnItemSelectedListener((wheel, index) -> showOptions2(index, 0));
    }

    public void setPicker(List<T> options1, List<? extends List<T>> options2) {
        this.options2 = options2;
        wheel1.setItems(options1);
        wheel1.setSelected(0);
        showOptions2(0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        wheel1.setSelected(option1);
        showOptions2(wheel1.getSelected(), option2);
    }

    private void showOptions2(int option1, int option2) {
        wheel2.setItems(options2 != null && option1 < options2.size() ? options2.get(option1) : null);
        wheel2.setSelected(option2);
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getSelected(), wheel2.getSelected(), 0, submitView);
        }
    }
}
