/*
 * Maps bracketed emoji codes to drawable resources in two display groups plus one lookup table.
 * Group 0 (emojiMap) and group 1 (iplMap) are LinkedHashMaps, so getKeys returns codes in
 * insertion order, and that becomes the order of the picker cells. Each group is filled lazily the
 * first time its getter finds it empty, and its entries are then copied into aliasMap, which
 * lookupResource reads. aliasMap also holds a few codes that belong to no group, so text
 * containing them still resolves to an image, while the picker never offers them.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EmojiRegistry {

    private static Map<String, Integer> emojiMap = new LinkedHashMap<>();
    private static Map<String, Integer> iplMap = new LinkedHashMap<>();
    /**
     * A plain HashMap is enough because this table is only read by key and never iterated in
     * order.
     */
    private static Map<String, Integer> aliasMap = new HashMap<>();

    /**
     * Returns null for a code in no map. ensureLoaded runs first because aliasMap is filled only
     * as a side effect of the group getters, so without it a lookup made before any panel opens
     * would miss every code.
     */
    static Integer lookupResource(String key) {
        ensureLoaded();
        return aliasMap.get(key);
    }

    /**
     * Returns the map's live key set, not a copy. Callers here wrap it in a new list before use.
     */
    public static Set<String> getKeys(int groupId) {
        Set<String> keys;
        switch (groupId) {
            case 0:
                keys = getEmojiMap().keySet();
                break;
            case 1:
                keys = getIplMap().keySet();
                break;
            default:
                // Example: getKeys(5) throws in debug builds and returns the group 0 codes
                // otherwise.
                if (AppConfig.debugMode) {
                    throw new RuntimeException("type is invalid " + groupId);
                }
                keys = getEmojiMap().keySet();
        }
        return keys;
    }

    private static void ensureLoaded() {
        // The getters are called here only for their side effect of filling both the group and
        // aliasMap.
        if (emojiMap.isEmpty()) {
            getEmojiMap();
        }
        if (iplMap.isEmpty()) {
            getIplMap();
        }
    }

    static Map<String, Integer> getIplMap() {
        // The empty check is the only guard against refilling, so each map is populated once per
        // process.
        if (iplMap.isEmpty()) {
            iplMap.put("[prize]", R.drawable.ipl_champions);
            iplMap.put("[like]", R.drawable.ipl_like);
            iplMap.put("[goldsix]", R.drawable.ipl_goldsix);
            iplMap.put("[cricket]", R.drawable.ipl_cricket);
            iplMap.put("[cheerleaders]", R.drawable.ipl_cheerleader);
            iplMap.put("[CSK]", R.drawable.ipl_csk);
            iplMap.put("[KKR]", R.drawable.ipl_kkr);
            iplMap.put("[RCB]", R.drawable.ipl_rcb);
            iplMap.put("[RR]", R.drawable.ipl_rr);
            iplMap.put("[DD]", R.drawable.ipl_dd);
            iplMap.put("[MI]", R.drawable.ipl_mi);
            iplMap.put("[SRH]", R.drawable.ipl_srh);
            iplMap.put("[KXIP]", R.drawable.ipl_kxip);
            // Copying after the puts is what lets lookupResource resolve these codes.
            aliasMap.putAll(iplMap);
        }
        return iplMap;
    }

    static Map<String, Integer> getEmojiMap() {
        if (emojiMap.isEmpty()) {
            emojiMap.put("[grin]", R.drawable.u1f600);
            emojiMap.put("[beam]", R.drawable.u1f601);
            emojiMap.put("[tears]", R.drawable.u1f602);
            emojiMap.put("[grinning]", R.drawable.u1f604);
            emojiMap.put("[sweat]", R.drawable.u1f605);
            emojiMap.put("[squint]", R.drawable.u1f606);
            emojiMap.put("[wink]", R.drawable.u1f609);
            emojiMap.put("[smileye]", R.drawable.u1f60a);
            emojiMap.put("[sunglasses]", R.drawable.u1f60e);
            emojiMap.put("[hearteye]", R.drawable.u1f60d);
            emojiMap.put("[kiss]", R.drawable.u1f618);
            emojiMap.put("[smile]", R.drawable.u263a);
            emojiMap.put("[hug]", R.drawable.u1f917);
            emojiMap.put("[stareye]", R.drawable.u1f929);
            emojiMap.put("[nomouth]", R.drawable.u1f636);

            emojiMap.put("[rolling]", R.drawable.u1f644);
            emojiMap.put("[sad]", R.drawable.u1f625);
            emojiMap.put("[sleepy]", R.drawable.u1f62a);
            emojiMap.put("[sleeping]", R.drawable.u1f634);
            emojiMap.put("[tongue]", R.drawable.u1f61c);
            emojiMap.put("[squinting]", R.drawable.u1f61d);
            emojiMap.put("[updown]", R.drawable.u1f643);
            emojiMap.put("[money]", R.drawable.u1f911);
            emojiMap.put("[frown]", R.drawable.u1f641);
            emojiMap.put("[steam]", R.drawable.u1f624);
            emojiMap.put("[cry]", R.drawable.u1f62d);
            emojiMap.put("[fearful]", R.drawable.u1f628);
            emojiMap.put("[grimace]", R.drawable.u1f62c);
            emojiMap.put("[fear]", R.drawable.u1f631);
            emojiMap.put("[flush]", R.drawable.u1f633);

            emojiMap.put("[dizzy]", R.drawable.u1f635);
            emojiMap.put("[angry]", R.drawable.u1f620);
            emojiMap.put("[ill]", R.drawable.u1f637);
            emojiMap.put("[nauseated]", R.drawable.u1f922);
            emojiMap.put("[halo]", R.drawable.u1f607);
            emojiMap.put("[covermouth]", R.drawable.u1f92d);
            emojiMap.put("[smilehorn]", R.drawable.u1f608);
            emojiMap.put("[angryhorn]", R.drawable.u1f47f);
            emojiMap.put("[clown]", R.drawable.u1f921);
            emojiMap.put("[ghost]", R.drawable.u1f47b);
            emojiMap.put("[alien]", R.drawable.u1f47d);
            emojiMap.put("[monster]", R.drawable.u1f47e);
            emojiMap.put("[robot]", R.drawable.u1f916);
            emojiMap.put("[poo]", R.drawable.u1f4a9);
            emojiMap.put("[grincat]", R.drawable.u1f63a);
            emojiMap.put("[grinningcat]", R.drawable.u1f638);
            emojiMap.put("[tearcat]", R.drawable.u1f639);
            emojiMap.put("[smilecat]", R.drawable.u1f63b);
            emojiMap.put("[wrycat]", R.drawable.u1f63c);
            emojiMap.put("[kisscat]", R.drawable.u1f63d);
            emojiMap.put("[wearycat]", R.drawable.u1f640);
            emojiMap.put("[crycat]", R.drawable.u1f63f);
            emojiMap.put("[poutcat]", R.drawable.u1f63e);
            emojiMap.put("[closeyes]", R.drawable.u1f648);

            emojiMap.put("[closears]", R.drawable.u1f649);
            emojiMap.put("[nospeak]", R.drawable.u1f64a);
            emojiMap.put("[eyes]", R.drawable.u1f440);
            // "[tongue]" was already put above. This put replaces its drawable, while
            // LinkedHashMap keeps the key at its first position, so the grid shows one "[tongue]"
            // cell with this drawable.
            emojiMap.put("[tongue]", R.drawable.u1f445);
            emojiMap.put("[mouth]", R.drawable.u1f444);
            emojiMap.put("[kissmark]", R.drawable.u1f48b);
            emojiMap.put("[arrow]", R.drawable.u1f498);
            emojiMap.put("[heart]", R.drawable.u2764);
            emojiMap.put("[brokenheart]", R.drawable.u1f494);
            emojiMap.put("[twoheart]", R.drawable.u1f495);
            emojiMap.put("[sparkheart]", R.drawable.u1f496);
            emojiMap.put("[letter]", R.drawable.u1f48c);
            emojiMap.put("[zzz]", R.drawable.u1f4a4);
            emojiMap.put("[lipstick]", R.drawable.u1f484);
            emojiMap.put("[ring]", R.drawable.u1f48d);
            emojiMap.put("[gem]", R.drawable.u1f48e);
            emojiMap.put("[crown]", R.drawable.u1f451);
            emojiMap.put("[fullmoon]", R.drawable.u1f31d);
            emojiMap.put("[newmoon]", R.drawable.u1f31a);
            emojiMap.put("[partypopper]", R.drawable.u1f389);
            emojiMap.put("[confetti]", R.drawable.u1f38a);
            emojiMap.put("[Cflower]", R.drawable.u1f4a5);
            emojiMap.put("[COk]", R.drawable.u1f4a8);
            emojiMap.put("[CFire]", R.drawable.u1f4a7);
            emojiMap.put("[Clike]", R.drawable.u1f4a6);

            // These codes share drawables with group 0 entries but are kept out of emojiMap, so
            // they render in text yet never appear as picker cells.
            aliasMap.put("[CHeart]", R.drawable.u2764);
            aliasMap.put("[CXK]", R.drawable.u1f602);
            aliasMap.put("[CDA]", R.drawable.u1f606);
            aliasMap.put("[CEH]", R.drawable.u1f60d);
            aliasMap.put("[CK]", R.drawable.u1f618);
            aliasMap.put("[CWX]", R.drawable.u1f601);
            // putAll runs after the alias puts, so a group 0 entry with the same code as an alias
            // would replace the alias's drawable.
            aliasMap.putAll(emojiMap);
        }
        return emojiMap;
    }
}
