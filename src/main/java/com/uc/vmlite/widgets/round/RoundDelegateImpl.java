/*
 * Builds a state-dependent gradient background for a view from RoundTextView attributes. init
 * reads start and end colours, stroke colour and stroke width for the normal, pressed, selected,
 * selected-pressed and disabled states, plus gradient direction, corner radius and a capsule flag.
 * attachToView must follow init: it makes one GradientDrawable per state, applies radius and
 * strokes, registers them in a StateListDrawable and sets that as the background. setCornerRadius
 * and setRounded change the radius of those drawables, so they also need attachToView to have run.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.R;

public class RoundDelegateImpl implements RoundDelegate {

    //true -> 胶囊形 false -> 方角形
    private boolean rounded;
    private float cornerRadius = 0;
    /**
     * Direction shared by all five state gradients, chosen from the rtv_gradientOrientation
     * attribute.
     */
    private Orientation orientation;

    private int normalStartColor, normalEndColor;
    private int pressedStartColor, pressedEndColor;
    private int selectedStartColor, selectedEndColor;
    private int selectedPressedStartColor, selectedPressedEndColor;
    private int disabledStartColor, disabledEndColor;
    private int normalStrokeWidth;
    private int normalStrokeColor;
    private int pressedStrokeWidth;
    private int pressedStrokeColor;
    private int selectedStrokeWidth;
    private int selectedStrokeColor;
    private int selectedPressedStrokeWidth;
    private int selectedPressedStrokeColor;
    private int disabledStrokeWidth;
    private int disabledStrokeColor;

    /**
     * State specs in the order they are registered; StateListDrawable uses the first spec the
     * view's state matches.
     */
    private int[][] stateLists;

    private StateListDrawable stateDrawable;
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    private GradientDrawable selectedDrawable;
    private GradientDrawable selectedPressedDrawable;
    private GradientDrawable disabledDrawable;

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle) {
        stateLists = new int[6][];
        // A minus sign marks a state that must be absent, so index 3 matches pressed only when not
        // selected, and index 5 matches any disabled view.
        stateLists[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_pressed};
        stateLists[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        stateLists[2] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        stateLists[3] = new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected, android.R.attr.state_pressed};
        stateLists[4] = new int[]{android.R.attr.state_enabled};
        stateLists[5] = new int[]{-android.R.attr.state_enabled};

        Resources resources = context.getResources();

        TypedArray array = null;
        try {
            // Attributes come from the RoundTextView styleable whichever view uses this delegate;
            // defStyle supplies defaults and no default style resource is given.
            array = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyle, 0);

            // Each colour falls back to an app colour resource when the attribute is absent; start
            // and end share a default, so an unset state is a flat colour.
            normalStartColor = array.getColor(R.styleable.RoundTextView_rtv_normalStartColor, resources.getColor(R.color.app_red));
            normalEndColor = array.getColor(R.styleable.RoundTextView_rtv_normalEndColor, resources.getColor(R.color.app_red));
            pressedStartColor = array.getColor(R.styleable.RoundTextView_rtv_pressedStartColor, resources.getColor(R.color.app_red_press));
            pressedEndColor = array.getColor(R.styleable.RoundTextView_rtv_pressedEndColor, resources.getColor(R.color.app_red_press));

            selectedStartColor = array.getColor(R.styleable.RoundTextView_rtv_selectedStartColor, resources.getColor(R.color.app_black_30_p));
            selectedEndColor = array.getColor(R.styleable.RoundTextView_rtv_selectedEndColor, resources.getColor(R.color.app_black_30_p));
            selectedPressedStartColor = array.getColor(R.styleable.RoundTextView_rtv_selectedPressedStartColor, resources.getColor(R.color.app_black_20_p));
            selectedPressedEndColor = array.getColor(R.styleable.RoundTextView_rtv_selectedPressedEndColor, resources.getColor(R.color.app_black_20_p));

            disabledStartColor = array.getColor(R.styleable.RoundTextView_rtv_disabledStartColor, resources.getColor(R.color.app_grey));
            disabledEndColor = array.getColor(R.styleable.RoundTextView_rtv_disabledEndColor, resources.getColor(R.color.app_grey));

            // Strokes default to transparent and 0 px wide, so no visible outline appears unless
            // set.
            normalStrokeColor = array.getColor(R.styleable.RoundTextView_rtv_normalStrokeColor, resources.getColor(R.color.transparent));
            // getDimensionPixelOffset truncates the dimension to whole pixels.
            normalStrokeWidth = array.getDimensionPixelOffset(R.styleable.RoundTextView_rtv_normalStrokeWidth, 0);

            pressedStrokeColor = array.getColor(R.styleable.RoundTextView_rtv_pressedStrokeColor, resources.getColor(R.color.transparent));
            pressedStrokeWidth = array.getDimensionPixelOffset(R.styleable.RoundTextView_rtv_pressedStrokeWidth, 0);

            selectedStrokeColor = array.getColor(R.styleable.RoundTextView_rtv_selectedStrokeColor, resources.getColor(R.color.transparent));
            selectedStrokeWidth = array.getDimensionPixelOffset(R.styleable.RoundTextView_rtv_selectedStrokeWidth, 0);

            selectedPressedStrokeColor = array.getColor(R.styleable.RoundTextView_rtv_selectedPressedStrokeColor, resources.getColor(R.color.transparent));
            selectedPressedStrokeWidth = array.getDimensionPixelOffset(R.styleable.RoundTextView_rtv_selectedPressedStrokeWidth, 0);

            disabledStrokeColor = array.getColor(R.styleable.RoundTextView_rtv_disabledStrokeColor, resources.getColor(R.color.transparent));
            disabledStrokeWidth = array.getDimensionPixelOffset(R.styleable.RoundTextView_rtv_disabledStrokeWidth, 0);

            // Values 1 to 8 map to the eight GradientDrawable directions; 1, and any other value,
            // give LEFT_RIGHT.
            switch (array.getInt(R.styleable.RoundTextView_rtv_gradientOrientation, 1)) {
                case 1:
                    orientation = Orientation.LEFT_RIGHT;
                    break;
                case 2:
                    orientation = Orientation.RIGHT_LEFT;
                    break;
                case 3:
                    orientation = Orientation.TOP_BOTTOM;
                    break;
                case 4:
                    orientation = Orientation.BOTTOM_TOP;
                    break;
                case 5:
                    orientation = Orientation.TR_BL;
                    break;
                case 6:
                    orientation = Orientation.BR_TL;
                    break;
                case 7:
                    orientation = Orientation.BL_TR;
                    break;
                case 8:
                    orientation = Orientation.TL_BR;
                    break;
                default:
                    orientation = Orientation.LEFT_RIGHT;
                    break;
            }

            // getDimensionPixelSize rounds, unlike the offsets above; setRounded with true later
            // replaces this radius with half the height.
            cornerRadius = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_radius, 0);
            rounded = array.getBoolean(R.styleable.RoundTextView_rtv_rounded, false);
            // If reading throws, the error is passed on to the caller.
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable RoundTextView attribute", e);
        } finally {
            if (array != null) {
                // The TypedArray is recycled whether reading succeeded or not.
                array.recycle();
            }
        }
    }

    @Override
    public void attachToView(View view) {
        Drawable background = view.getBackground();

        // An existing StateListDrawable background is reused and the new states are appended, so
        // states it already holds match first; any other background is replaced.
        if (background != null && background instanceof StateListDrawable) {
            stateDrawable = (StateListDrawable) background;
        } else {
            stateDrawable = new StateListDrawable();
        }

        // Each state gets a fresh gradient from its start and end colour in the shared direction.
        normalDrawable = new GradientDrawable(orientation, new int[]{normalStartColor, normalEndColor});
        pressedDrawable = new GradientDrawable(orientation, new int[]{pressedStartColor, pressedEndColor});
        selectedDrawable = new GradientDrawable(orientation, new int[]{selectedStartColor, selectedEndColor});
        selectedPressedDrawable = new GradientDrawable(orientation, new int[]{selectedPressedStartColor, selectedPressedEndColor});
        disabledDrawable = new GradientDrawable(orientation, new int[]{disabledStartColor, disabledEndColor});

        normalDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setCornerRadius(cornerRadius);
        selectedDrawable.setCornerRadius(cornerRadius);
        selectedPressedDrawable.setCornerRadius(cornerRadius);
        disabledDrawable.setCornerRadius(cornerRadius);

        applyStrokes();

        // Order matters: an enabled view that is selected and pressed matches index 0 first, while
        // one that is selected and focused but not pressed matches index 1 and gets the pressed
        // gradient before index 2 is reached.
        stateDrawable.addState(stateLists[0], selectedPressedDrawable);
        stateDrawable.addState(stateLists[1], pressedDrawable);
        stateDrawable.addState(stateLists[2], selectedDrawable);
        stateDrawable.addState(stateLists[3], pressedDrawable);
        // Any remaining enabled state falls to normal; disabled views match only the last entry.
        stateDrawable.addState(stateLists[4], normalDrawable);
        stateDrawable.addState(stateLists[5], disabledDrawable);

        // Replaces the view's background with the state list, which then follows the view's
        // drawable state.
        view.setBackgroundDrawable(stateDrawable);
    }

    private void applyStrokes() {
        setStroke(normalDrawable, normalStrokeColor, normalStrokeWidth);
        setStroke(pressedDrawable, pressedStrokeColor, pressedStrokeWidth);
        setStroke(selectedDrawable, selectedStrokeColor, selectedStrokeWidth);
        setStroke(selectedPressedDrawable, selectedPressedStrokeColor, selectedPressedStrokeWidth);
        setStroke(disabledDrawable, disabledStrokeColor, disabledStrokeWidth);
    }

    /**
     * A dash width of 0 gives a solid outline.
     */
    private void setStroke(GradientDrawable drawable, int color, int width) {
        drawable.setStroke(width, color, 0, 0);
    }

    /**
     * Needs attachToView first, since the five drawables are created there; the new radius applies
     * to every state.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        normalDrawable.setCornerRadius(this.cornerRadius);
        pressedDrawable.setCornerRadius(this.cornerRadius);
        selectedDrawable.setCornerRadius(this.cornerRadius);
        selectedPressedDrawable.setCornerRadius(this.cornerRadius);
        disabledDrawable.setCornerRadius(this.cornerRadius);
    }

    @Override
    public void setRounded(boolean roundedRect, int h) {
        // A false flag keeps the current radius rather than resetting it; true makes a capsule,
        // for example height 48 gives radius 24.
        this.rounded = roundedRect;
        if (rounded) {
            setCornerRadius(h / 2.0f);
        }
    }

    @Override
    public boolean isRounded() {
        return this.rounded;
    }
}
