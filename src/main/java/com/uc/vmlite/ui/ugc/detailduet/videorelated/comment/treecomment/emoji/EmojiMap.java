/*
 * Maps bracketed emoji keys such as "[grin]" to drawable resource ids, filling the maps lazily on
 * first use. getDefaultMap and getIplMap each fill their own ordered map only while it is empty,
 * and copy the entries into allEmojis, the combined table that lookup reads. keysForType returns
 * the ordered key set for one picker page. allEmojis also holds extra keys with no page, so text
 * containing them still renders as images even though the picker never offers them. The maps are
 * static and mutable, with no synchronization.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class EmojiMap {
    /**
     * LinkedHashMap keeps insertion order, which becomes the grid order of the first page.
     */
    private static Map<String, Integer> defaultEmojis= new LinkedHashMap<>();
    private static Map<String, Integer> iplEmojis = new LinkedHashMap<>();
    /**
     * Needs lookups by key only, no order. It holds both pages plus the extra keys.
     */
    private static Map<String, Integer> allEmojis = new HashMap<>();

    /**
     * Returns null for a key in no map. EmojiParser relies on that to leave unknown bracketed
     * words as plain text.
     */
    static Integer lookup(String key) {
        ensureLoaded();
        return allEmojis.get(key);
    }

    /**
     * Returns the live key set of the page map, not a copy. EmojiPanel copies it into a list
     * before passing it on.
     */
    static Set<String> keysForType(int type) {
        switch (type) {
            case 0:
                return getDefaultMap().keySet();
            case 1:
                return getIplMap().keySet();
            default:
                // Any other type throws only in debug mode. Otherwise it falls back to the first
                // page, so type 5, for example, shows the default emojis.
                if (AppConfig.debugMode) {
                    throw new RuntimeException("type is invalid " + type);
                }
                return getDefaultMap().keySet();
        }
    }

    private static void ensureLoaded() {
        // Both pages are loaded before any lookup, because text can contain a key from a page that
        // has never been shown.
        if (defaultEmojis.isEmpty()) {
            getDefaultMap();
        }
        if (iplEmojis.isEmpty()) {
            getIplMap();
        }
    }

    static Map<String, Integer> getIplMap() {
        // An empty map counts as not yet loaded: the entries are inserted once, and later calls
        // just return the filled map.
        if (iplEmojis.isEmpty()) {
            iplEmojis.put("[prize]", R.drawable.ipl_champions);
            iplEmojis.put("[like]", R.drawable.ipl_like);
            iplEmojis.put("[goldsix]", R.drawable.ipl_goldsix);
            iplEmojis.put("[cricket]", R.drawable.ipl_cricket);
            iplEmojis.put("[cheerleaders]", R.drawable.ipl_cheerleader);
            iplEmojis.put("[CSK]", R.drawable.ipl_csk);
            iplEmojis.put("[KKR]", R.drawable.ipl_kkr);
            iplEmojis.put("[RCB]", R.drawable.ipl_rcb);
            iplEmojis.put("[RR]", R.drawable.ipl_rr);
            iplEmojis.put("[DD]", R.drawable.ipl_dd);
            iplEmojis.put("[MI]", R.drawable.ipl_mi);
            iplEmojis.put("[SRH]", R.drawable.ipl_srh);
            iplEmojis.put("[KXIP]", R.drawable.ipl_kxip);

            // allEmojis gets these keys only during this first fill.
            allEmojis.putAll(iplEmojis);
        }
        return iplEmojis;
    }

    static Map<String, Integer> getDefaultMap() {
        if (defaultEmojis.isEmpty()) {

            // To be found in text by EmojiParser's pattern, a key must be letters inside brackets.
            // A key with digits or spaces could still be looked up directly but would never be
            // matched in text.
            defaultEmojis.put("[grin]", R.drawable.u1f600);
            defaultEmojis.put("[beam]", R.drawable.u1f601);
            defaultEmojis.put("[tears]", R.drawable.u1f602);
            defaultEmojis.put("[grinning]", R.drawable.u1f604);
            defaultEmojis.put("[sweat]", R.drawable.u1f605);
            defaultEmojis.put("[squint]", R.drawable.u1f606);
            defaultEmojis.put("[wink]", R.drawable.u1f609);
            defaultEmojis.put("[smileye]", R.drawable.u1f60a);
            defaultEmojis.put("[sunglasses]", R.drawable.u1f60e);
            defaultEmojis.put("[hearteye]", R.drawable.u1f60d);
            defaultEmojis.put("[kiss]", R.drawable.u1f618);
            defaultEmojis.put("[smile]", R.drawable.u263a);
            defaultEmojis.put("[hug]", R.drawable.u1f917);
            defaultEmojis.put("[stareye]", R.drawable.u1f929);

            defaultEmojis.put("[nomouth]", R.drawable.u1f636);
            defaultEmojis.put("[rolling]", R.drawable.u1f644);
            defaultEmojis.put("[sad]", R.drawable.u1f625);
            defaultEmojis.put("[sleepy]", R.drawable.u1f62a);
            defaultEmojis.put("[sleeping]", R.drawable.u1f634);
            defaultEmojis.put("[tongue]", R.drawable.u1f61c);
            defaultEmojis.put("[squinting]", R.drawable.u1f61d);
            defaultEmojis.put("[updown]", R.drawable.u1f643);
            defaultEmojis.put("[money]", R.drawable.u1f911);
            defaultEmojis.put("[frown]", R.drawable.u1f641);
            defaultEmojis.put("[steam]", R.drawable.u1f624);
            defaultEmojis.put("[cry]", R.drawable.u1f62d);
            defaultEmojis.put("[fearful]", R.drawable.u1f628);
            defaultEmojis.put("[grimace]", R.drawable.u1f62c);
            defaultEmojis.put("[fear]", R.drawable.u1f631);
            defaultEmojis.put("[flush]", R.drawable.u1f633);
            defaultEmojis.put("[dizzy]", R.drawable.u1f635);
            defaultEmojis.put("[angry]", R.drawable.u1f620);
            defaultEmojis.put("[ill]", R.drawable.u1f637);
            defaultEmojis.put("[nauseated]", R.drawable.u1f922);

            defaultEmojis.put("[halo]", R.drawable.u1f607);
            defaultEmojis.put("[covermouth]", R.drawable.u1f92d);
            defaultEmojis.put("[smilehorn]", R.drawable.u1f608);
            defaultEmojis.put("[angryhorn]", R.drawable.u1f47f);
            defaultEmojis.put("[clown]", R.drawable.u1f921);
            defaultEmojis.put("[ghost]", R.drawable.u1f47b);
            defaultEmojis.put("[alien]", R.drawable.u1f47d);
            defaultEmojis.put("[monster]", R.drawable.u1f47e);
            defaultEmojis.put("[robot]", R.drawable.u1f916);
            defaultEmojis.put("[poo]", R.drawable.u1f4a9);
            defaultEmojis.put("[grincat]", R.drawable.u1f63a);
            defaultEmojis.put("[grinningcat]", R.drawable.u1f638);
            defaultEmojis.put("[tearcat]", R.drawable.u1f639);
            defaultEmojis.put("[smilecat]", R.drawable.u1f63b);
            defaultEmojis.put("[wrycat]", R.drawable.u1f63c);
            defaultEmojis.put("[kisscat]", R.drawable.u1f63d);
            defaultEmojis.put("[wearycat]", R.drawable.u1f640);
            defaultEmojis.put("[crycat]", R.drawable.u1f63f);
            defaultEmojis.put("[poutcat]", R.drawable.u1f63e);
            defaultEmojis.put("[closeyes]", R.drawable.u1f648);
            defaultEmojis.put("[closears]", R.drawable.u1f649);
            defaultEmojis.put("[nospeak]", R.drawable.u1f64a);
            defaultEmojis.put("[eyes]", R.drawable.u1f440);
            defaultEmojis.put("[tongue]", R.drawable.u1f445);
            defaultEmojis.put("[mouth]", R.drawable.u1f444);
            defaultEmojis.put("[kissmark]", R.drawable.u1f48b);
            defaultEmojis.put("[arrow]", R.drawable.u1f498);
            defaultEmojis.put("[heart]", R.drawable.u2764);
            defaultEmojis.put("[brokenheart]", R.drawable.u1f494);
            defaultEmojis.put("[twoheart]", R.drawable.u1f495);
            defaultEmojis.put("[sparkheart]", R.drawable.u1f496);
            defaultEmojis.put("[letter]", R.drawable.u1f48c);
            defaultEmojis.put("[zzz]", R.drawable.u1f4a4);
            defaultEmojis.put("[lipstick]", R.drawable.u1f484);
            defaultEmojis.put("[ring]", R.drawable.u1f48d);
            defaultEmojis.put("[gem]", R.drawable.u1f48e);
            defaultEmojis.put("[crown]", R.drawable.u1f451);
            defaultEmojis.put("[fullmoon]", R.drawable.u1f31d);
            defaultEmojis.put("[newmoon]", R.drawable.u1f31a);
            defaultEmojis.put("[partypopper]", R.drawable.u1f389);
            defaultEmojis.put("[confetti]", R.drawable.u1f38a);
            defaultEmojis.put("[Cflower]", R.drawable.u1f4a5);
            defaultEmojis.put("[COk]", R.drawable.u1f4a8);
            defaultEmojis.put("[CFire]", R.drawable.u1f4a7);
            defaultEmojis.put("[Clike]", R.drawable.u1f4a6);

            // These six keys go into allEmojis only. lookup turns them into images that page
            // entries also use, but keysForType never lists them.
            allEmojis.put("[CHeart]", R.drawable.u2764);
            allEmojis.put("[CXK]", R.drawable.u1f602);
            allEmojis.put("[CDA]", R.drawable.u1f606);
            allEmojis.put("[CEH]", R.drawable.u1f60d);
            allEmojis.put("[CK]", R.drawable.u1f618);
            allEmojis.put("[CWX]", R.drawable.u1f601);
            // This putAll runs after the extra keys, so a page key with the same name as one of
            // them would replace it.
            allEmojis.putAll(defaultEmojis);
        }
        return defaultEmojis;
    }

}
