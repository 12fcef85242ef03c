/*
 * Binds searched hashtags into a load-more list. Each row shows an icon and the hashtag id, with
 * its leading characters coloured and bolded when a keyword is set, and its video count hidden. A
 * row click goes to an item listener with the row's adapter position and bound hashtag. When the
 * list reaches its end, the footer's end marker is hidden.
 */
package com.uc.vmlite.ui.search.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.net.model.SearchHashTag;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ViewUtils;

public class SearchHashTagAdapter extends LoadMoreAdapter<SearchHashTag> {
    private OnItemClickListener clickListener;
    private String keyword;

    public SearchHashTagAdapter(FeedPool<SearchHashTag> pool) {
        super(pool);
    }

    @Override
    public BaseFeedViewHolder<SearchHashTag> createItemHolder(ViewGroup parent) {
        HashTagViewHolder holder = new HashTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_hashtag_item, null));
        // The listener is copied into each holder when the holder is created, so
        // setOnItemClickListener must be called before rows are built; holders made earlier keep
        // the listener they already had.
        holder.setListener(clickListener);
        return holder;
    }

    @Override
    protected void showEnd() {
        // Without a footer holder there is nothing to hide.
        if (footerHolder != null) {
            footerHolder.itemView.findViewById(R.id.view_end).setVisibility(View.GONE);
        }
    }

    /**
     * Each holder reads this at bind time, so a new keyword shows only in rows bound after the
     * change.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class HashTagViewHolder extends BaseFeedViewHolder {
        private TextView tagView;
        private TextView videoCountView;
        private ImageView iconView;
        private SearchHashTag hashTag;

        private OnItemClickListener listener;

        public HashTagViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.search_item_hashtag);
            videoCountView = (TextView) itemView.findViewById(R.id.search_item_video_count);
            iconView = (ImageView) itemView.findViewById(R.id.search_item_icon);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Nothing happens until a listener is set; after that, each click reports the current
         * adapter position and the last bound hashtag, which may be null.
         */
        private void onItemClick(View view) {
            if (listener != null)
                listener.onItemClicked(getAdapterPosition(), hashTag);

        }

        @Override
        public void bindData(Object data) {
            bind((SearchHashTag) data);
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onHidden() {

        }

        @Override
        public void onVisible() {

        }

        @Override
        public void restoreState(Bundle savedInstanceState) {

        }

        public void bind(SearchHashTag hashTag) {
            // The field is set before the null check, so a null item replaces the previous hashtag
            // instead of leaving an old one for clicks.
            this.hashTag = hashTag;
            if (hashTag == null) return;
            iconView.setImageResource(R.drawable.search_sug_icon);
            if (!StringUtils.isEmpty(keyword)) {
                highlightKeyword();
            } else {
                tagView.setText(hashTag.getId());
            }

            // The count view is hidden on every bind.
            ViewUtils.setVisibility(videoCountView, View.GONE);

        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Colours and bolds a span from index 0 that is as long as the keyword, capped at the id's
         * length; only the keyword's length is used, not its characters. Example: id "dancing"
         * with keyword "da" marks indices 0 to 1, while id "go" with keyword "golf" marks both
         * characters because the end is capped at 2.
         */
        private void highlightKeyword() {
            int length = hashTag.getId().length();
            int keywordLength = keyword.length();
            length = length >= keywordLength ? keywordLength : length;
            SpannableString string = new SpannableString(hashTag.getId());
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6060")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tagView.setText(string);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int pos, SearchHashTag hashTag);
    }
}
