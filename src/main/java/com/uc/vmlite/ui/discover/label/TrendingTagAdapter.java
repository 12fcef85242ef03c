/*
 * A TagFlowLayout adapter that turns each hashtag string into a chip view showing the text with a
 * leading '#'. It keeps the same list it hands to TagAdapter, and it reads the text by position
 * instead of from the item argument.
 */
package com.uc.vmlite.ui.discover.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.widgets.flexbox.TagAdapter;

import java.util.List;

public class TrendingTagAdapter extends TagAdapter<String> {
    private List<String> tags;
    private Context context;

    TrendingTagAdapter(Context context, List<String> datas) {
        super(datas);
        this.context = context;
        this.tags = datas;
    }

    @Override
    public View getView(ViewGroup parent, View convertView, int position, String item) {
        // A new view is inflated for every call and convertView is not used. Because the parent is
        // null, the XML root's layout params are not applied.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_trending_hashtag, null);
        // With a null or empty list, the chip is returned without text. For example, the tag
        // "dance" is shown as "#dance".
        if (!StringUtils.isEmpty(tags)) {
            String tag = tags.get(position);
            TextView tagView = view.findViewById(R.id.hash_tag);
            tagView.setText("#" + tag);
        }
        return view;
    }
}
