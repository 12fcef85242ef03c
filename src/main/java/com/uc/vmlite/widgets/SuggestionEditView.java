/*
 * Shows an input row (edit text, status icon, remaining-character count, cancel button) with a
 * list of suggestions below it. Each text change is tested against the matchers in keywordMap, and
 * the first that accepts it sets a state in StateHolder. The state listener then hides the list,
 * shows the history items, or schedules a debounced search through the DataRequester. The adapter
 * reads search results while the state is STATUS_TO_INPUT and history items otherwise, and leaves
 * view creation and binding to the ItemRenderer. Tapping a row writes its hashtag into the edit
 * text and notifies the click listener.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.HashTag;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuggestionEditView<T> extends LinearLayout {
    private EditText editText = null;
    private ListView suggestList = null;
    private View headerView = null;
    private View footerView = null;
    private SuggestionAdapter adapter = null;
    private List<T> historyItems = null;
    private List<T> searchItems = null;
    /**
     * Its state picks both the list's visibility and which data list the adapter reads.
     */
    private StateHolder statusHolder = null;
    private KeywordFormatter keywordFormatter = null;
    private Map<KeywordMatcher, Integer> keywordMap = null;
    private ItemRenderer<T> itemRenderer = null;
    private DataRequester<T> dataRequester = null;
    private OnSuggestItemClickListener itemClickListener = null;
    private OnCancelClickListener cancelListener = null;
    /**
     * Height cap for the suggestion list in pixels; zero or less leaves the list's measuring
     * alone.
     */
    private int suggestListHeight = 0;
    /**
     * Zero means no length filter is installed. The value also drives the remaining-character
     * count.
     */
    private int maxChars = 0;
    private DelayedSearch searchDelay = null;
    private ImageView statusIcon;
    private TextView countView;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String keyword = String.valueOf(s);
            // HashMap gives no fixed iteration order, so when several matchers accept the same
            // text, which state wins is not defined. Only the first accepted match is applied. The
            // adapter refreshes only when setState accepts the value, which must be 0 to 2.
            Set<Map.Entry<KeywordMatcher, Integer>> entries = keywordMap.entrySet();
            for (Map.Entry<KeywordMatcher, Integer> entry : entries) {
                KeywordMatcher matcher = entry.getKey();
                if (matcher.matches(keyword)) {
                    if (statusHolder.setState(entry.getValue().intValue())) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            if (statusIcon != null && countView != null) {
                if (TextUtils.isEmpty(keyword)) {
                    statusIcon.setImageResource(R.drawable.hash_tag_input_out);
                } else {
                    statusIcon.setImageResource(R.drawable.hash_tag_input_in);
                }
                // With maxChars 30 and the text "#travel" (7 chars), the count shows 23.
                countView.setText(maxChars - keyword.length() + "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public SuggestionEditView(Context context) {
        super(context);
        init();
    }

    public SuggestionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuggestionEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSuggestListHeight(int suggestListHeight) {
        this.suggestListHeight = suggestListHeight;
    }

    public void setMaxEditChars(int maxChars) {
        // setFilters replaces any filters already on the edit text. Calling this after layout
        // applies the limit at once; before layout, buildLayout applies it.
        this.maxChars = maxChars;
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSuggestItem(ItemRenderer<T> itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void setSuggestItemClickListener(OnSuggestItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setCancelClickListener(OnCancelClickListener clickListener) {
        cancelListener = clickListener;
    }

    public void setDataRequester(DataRequester<T> requester) {
        dataRequester = requester;
    }

    public void setKeywordPicker(KeywordFormatter picker) {
        keywordFormatter = picker;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setStatus(int status) {
        // Values outside 0 to 2 are ignored. A valid value notifies the listeners even when it
        // equals the current state.
        statusHolder.setState(status);
    }

    private void init() {
        // initData must run first, because buildLayout hands the adapter to the list and installs
        // the watcher that uses statusHolder and keywordMap.
        initData();
        buildLayout();
    }

    private void buildLayout() {

        setOrientation(VERTICAL);

        int padding = DeviceUtils.dpToPx(16, getContext());
        int verticalP = DeviceUtils.dpToPx(12, getContext());
        // 16 dp on the sides, 12 dp on top, and no bottom padding.
        setPadding(padding, verticalP, padding, 0);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Not attached on inflate. It is added below so the title row comes before the list.
        View titleLayout = inflater.inflate(R.layout.hash_tag_sugg_top_layout, this, false);

        editText = (EditText) titleLayout.findViewById(R.id.search_hash_tag);
        if (maxChars != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        }
        editText.addTextChangedListener(textWatcher);
        statusIcon = (ImageView) titleLayout.findViewById(R.id.input_status);
        countView = (TextView) titleLayout.findViewById(R.id.ipunt_count);

        TextView searchButton = (TextView) titleLayout.findViewById(R.id.search_cancel);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        // Each mode only lowers the height, keeping the mode. With a cap of 400, AT_MOST 900
        // becomes AT_MOST 400 and EXACTLY 300 stays 300.
        suggestList = new ListView(getContext()) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (suggestListHeight <= 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    int mode = MeasureSpec.getMode(heightMeasureSpec);
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    if (mode == MeasureSpec.EXACTLY && height > suggestListHeight) {
                        height = suggestListHeight;
                    }
                    if (mode == MeasureSpec.UNSPECIFIED && height > suggestListHeight) {
                        height = suggestListHeight;
                    }
                    if (mode == MeasureSpec.AT_MOST && height > suggestListHeight) {
                        height = suggestListHeight;
                    }
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
                }

            }
        };

        suggestList.setDividerHeight(0);
        suggestList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        suggestList.setAdapter(adapter);
        suggestList.setVerticalScrollBarEnabled(false);
        suggestList.setBackgroundColor(getResources().getColor(R.color.transparent));

        addView(titleLayout);
        addView(suggestList);
    }

    private void initData() {
        historyItems = new ArrayList<T>();
        searchItems = new ArrayList<T>();
        statusHolder = new StateHolder();
        statusHolder.addListener(statusListener);
        adapter = new SuggestionAdapter();
        searchDelay = new DelayedSearch();
        keywordMap = new HashMap<KeywordMatcher, Integer>();
    }

    private List<T> getData() {
        // STATUS_NON_INPUT and STATUS_HAVE_INPUT both read the history list.
        if (statusHolder.getState() == StateHolder.STATUS_TO_INPUT) {
            return searchItems;
        } else {
            return historyItems;
        }
    }

    private String applyKeywordFormat(String keyword) {
        // Without a formatter the text is used as is. The result serves both as the search keyword
        // and as the substring replaced when an item is tapped.
        if (keywordFormatter != null) {
            return keywordFormatter.format(keyword);
        }
        return keyword;
    }

    /**
     * Runs synchronously inside StateHolder.setState, so the list's visibility or the pending
     * search changes before setState returns.
     */
    private StateListener statusListener = new StateListener() {
        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case StateHolder.STATUS_NON_INPUT: {
                    suggestList.setVisibility(GONE);
                    break;
                }
                case StateHolder.STATUS_HAVE_INPUT: {
                    showSuggestions();
                    break;
                }

                case StateHolder.STATUS_TO_INPUT: {
                    String kw = editText.getText().toString();
                    // The formatted text is stored now, but the request uses whatever keyword is
                    // set when the delayed runnable fires.
                    searchDelay.setKeyword(applyKeywordFormat(kw));
                    searchDelay.schedule();
                    break;
                }

                default:
                    break;
            }
        }
    };

    private void showSuggestions() {
        // The list is shown only when there is history; otherwise the requester is asked with an
        // empty keyword.
        if (historyItems.size() > 0) {
            suggestList.setVisibility(VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (historyItems.size() <= 0) {
            if (dataRequester != null) {
                dataRequester.request("", new ResultCallback<T>() {
                });
            }
        }
    }

    private ResultCallback<T> resultCallback = new ResultCallback<T>() {
    };

    /**
     * Debounces searches on the main thread. Each schedule drops the pending run and posts a new
     * one 500 ms later, so typing with shorter pauses sends only the last keyword.
     */
    private class DelayedSearch {
        private Handler handler = null;
        public String keyword = null;

        public DelayedSearch() {
            handler = new Handler(Looper.getMainLooper());
        }

        private Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                if (dataRequester != null) {
                    dataRequester.request(keyword, resultCallback);
                }
            }
        };

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void schedule() {
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 500);
        }
    }

    /**
     * Installed on TYPE_TAG_ITEM rows. It completes the partly typed word with the tapped hashtag
     * instead of replacing the whole text.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.hash_tag_sugg_item_data_key);
            if (data != null && data instanceof HashTag) {
                HashTag tag = (HashTag) data;
                String hashTag = tag.getName();

                String keyword = editText.getText().toString();

                // When the text is already at the limit, the tap is ignored, because the longer
                // result would be cut by the length filter.
                if (maxChars > 0 && keyword != null && keyword.length() >= maxChars) {
                    return;
                }

                String query = applyKeywordFormat(keyword);
                int index;
                // Replaces everything from the last occurrence of the query onward. If the text is
                // "fun #tra", the query "tra" and the name "travel", the prefix "fun #" gives "fun
                // #travel ". Otherwise the name is appended between spaces.
                if (keyword != null && query != null && (index = keyword.lastIndexOf(query)) >= 0) {
                    String prefix = keyword.substring(0, index);
                    keyword = prefix + hashTag + " ";
                } else {
                    keyword = keyword + " " + hashTag + " ";
                }
                // setText triggers textWatcher again, so the state can change before the listener
                // below runs.
                editText.setText(keyword);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(tag);
                }
            }
        }
    };

    /**
     * Installed on TYPE_ITEM rows. It replaces the whole text with the tapped tag's name.
     */
    private View.OnClickListener tagClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.hash_tag_sugg_item_data_key);
            if (data != null && data instanceof HashTag) {
                HashTag tag = (HashTag) data;
                String name = tag.getName();
                editText.setText(name);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(tag);
                }
            }

        }
    };

    /**
     * Holds one of three states, 0 to 2. setState stores and notifies for any in-range value, even
     * an unchanged one, and returns false without notifying for anything else.
     */
    public static class StateHolder {
        private int state = STATUS_NON_INPUT;
        private List<StateListener> listeners = null;
        public static final int STATUS_NON_INPUT = 0;
        public static final int STATUS_HAVE_INPUT = 1;
        public static final int STATUS_TO_INPUT = 2;

        StateHolder() {
            listeners = new ArrayList<StateListener>();
        }

        boolean setState(int state) {
            if (state < STATUS_NON_INPUT || state > STATUS_TO_INPUT) {
                return false;
            }
            this.state = state;
            notifyListeners();
            return true;
        }

        public int getState() {
            return state;
        }

        void addListener(StateListener listener) {
            // Null and duplicate listeners are dropped, so each listener is called once per
            // change.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        private void notifyListeners() {
            if (listeners.size() <= 0) {
                return;
            }

            for (StateListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Count and items come from getData on each call, so a state change shows the other list after
     * notifyDataSetChanged.
     */
    private class SuggestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            return getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            T data = getData().get(position);
            // The renderer's types must fall in 0 to TYPE_COUNT - 1, since ListView uses them to
            // pick recycled views.
            return itemRenderer.getItemType(data);
        }

        @Override
        public int getViewTypeCount() {
            return ItemRenderer.TYPE_COUNT;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (itemRenderer == null) {
                // Without a renderer, no row view is produced.
                return null;
            }

            HeaderHolder headerHolder = null;
            ItemHolder itemHolder = null;
            TagHolder tagHolder = null;
            FooterHolder footerHolder = null;
            View view = convertView;
            List<T> list = getData();
            T data = list.get(position);
            int itemType = itemRenderer.getItemType(data);

            // Fresh views get a holder tag and a click handler by type. Recycled views come from
            // ListView for the same type, so the tag cast matches.
            if (view == null) {
                view = itemRenderer.createView(parent, itemType);
                switch (itemType) {
                    case ItemRenderer.TYPE_HEADER:
                        headerHolder = new HeaderHolder();
                        headerHolder.view = view;
                        view.setTag(headerHolder);
                        break;
                    case ItemRenderer.TYPE_FOOTER:
                        footerHolder = new FooterHolder();
                        footerHolder.view = view;
                        view.setTag(footerHolder);
                        break;
                    case ItemRenderer.TYPE_TAG_ITEM:
                        tagHolder = new TagHolder();
                        tagHolder.view = view;
                        view.setTag(tagHolder);
                        view.setOnClickListener(itemClickHandler);
                        break;
                    case ItemRenderer.TYPE_ITEM:
                        itemHolder = new ItemHolder();
                        itemHolder.view = view;
                        view.setTag(itemHolder);
                        view.setOnClickListener(tagClickHandler);
                        break;
                    default:
                        break;
                }
            } else {
                switch (itemType) {
                    case ItemRenderer.TYPE_HEADER:
                        headerHolder = (HeaderHolder) view.getTag();
                        break;
                    case ItemRenderer.TYPE_FOOTER:
                        footerHolder = (FooterHolder) view.getTag();
                        break;
                    case ItemRenderer.TYPE_TAG_ITEM:
                        tagHolder = (TagHolder) view.getTag();
                        break;
                    case ItemRenderer.TYPE_ITEM:
                        itemHolder = (ItemHolder) view.getTag();
                        break;
                    default:
                        break;
                }
            }

            // Holders only wrap the row view; the content itself is bound by the renderer on every
            // call.
            switch (itemType) {
                case ItemRenderer.TYPE_HEADER:
                    itemRenderer.bindView(data, headerHolder.view, position);
                    break;
                case ItemRenderer.TYPE_FOOTER:
                    itemRenderer.bindView(data, footerHolder.view, position);
                    break;
                case ItemRenderer.TYPE_TAG_ITEM:
                    itemRenderer.bindView(data, tagHolder.view, position);
                    break;
                case ItemRenderer.TYPE_ITEM:
                    itemRenderer.bindView(data, itemHolder.view, position);
                    break;
                default:
                    break;
            }

            return view;
        }

        class HeaderHolder {
            View view;
        }

        class FooterHolder {
            View view;
        }

        class ItemHolder {
            View view;
        }

        class TagHolder {
            View view;
        }
    }



    public interface OnCancelClickListener {
        void onCancel();
    }

    public interface OnSuggestItemClickListener {
        void onItemClick(HashTag hashTag);
    }

    public interface ResultCallback<T> {
    }

    /**
     * Called with the formatted keyword after the debounce, or with an empty keyword when there is
     * no history to show.
     */
    public interface DataRequester<T> {
        void request(String keyword, ResultCallback<T> callback);
    }

    public interface ItemRenderer<T> {
        /**
         * The types are 0 to 3, and TYPE_COUNT 4 is returned as the adapter's view type count.
         */
        int TYPE_HEADER = 1;
        int TYPE_TAG_ITEM = 0;
        int TYPE_FOOTER = 2;
        int TYPE_ITEM = 3;
        int TYPE_COUNT = 4;

        View createView(ViewGroup parent, int type);

        int getItemType(T data);

        void bindView(T data, View view, int position);
    }

    /**
     * Pulls the part of the text to search for and to replace on item tap.
     */
    public interface KeywordFormatter {
        String format(String keyword);
    }

    /**
     * textWatcher uses a match to map the current text to the state value stored with this
     * matcher.
     */
    public interface KeywordMatcher {

        boolean matches(String keyword);
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

}
