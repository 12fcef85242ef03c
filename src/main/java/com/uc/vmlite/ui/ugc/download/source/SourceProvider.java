/*
 * Builds the default source list: the "all" entry first, then four single sources with types 1 to
 * 4, each with a string-resource name and an icon. Every item starts ticked, matching the dialog's
 * start-up selection of all types. The dialog's onSourceChanged counts on this shape: exactly one
 * type-0 entry, and the single sources counted as the list size minus one.
 */
package com.uc.vmlite.ui.ugc.download.source;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class SourceProvider
{
    // Type 0 is the "all sources" entry; every other type is a single source.
    public static List<SourceItem> defaultSources()
    {
        // A fresh list and fresh items are built on each call, so one dialog's tick changes never
        // reach another caller's copy.
        List<SourceItem> items = new ArrayList();
        SourceItem all = new SourceItem();
        all.setName(BaseApplication.getStringById(R.string.download_source_from_all));
        all.setType(0);
        all.setSelected(true);
        SourceItem whatsapp = new SourceItem();
        whatsapp.setName(BaseApplication.getStringById(R.string.download_source_from_whatsapp));
        whatsapp.setIconRes(R.drawable.icon_source_whatsapp);
        whatsapp.setType(1);
        whatsapp.setSelected(true);
        SourceItem facebook = new SourceItem();
        facebook.setName(BaseApplication.getStringById(R.string.download_source_from_facebook));
        facebook.setIconRes(R.drawable.icon_facebook);
        facebook.setType(2);
        facebook.setSelected(true);
        SourceItem instagram = new SourceItem();
        instagram.setName(BaseApplication.getStringById(R.string.download_source_from_instagram));
        instagram.setIconRes(R.drawable.icon_instagram);
        instagram.setType(3);
        instagram.setSelected(true);
        SourceItem trending = new SourceItem();
        trending.setName(BaseApplication.getStringById(R.string.download_source_from_trending));
        trending.setIconRes(R.drawable.icon_trending);
        trending.setType(4);
        trending.setSelected(true);
        // The "all" entry goes first, so the dialog's list shows it at the top, where its row has
        // no divider above it.
        items.add(all);
        items.add(whatsapp);
        items.add(facebook);
        items.add(instagram);
        items.add(trending);
        return items;
    }
}
