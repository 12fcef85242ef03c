/*
 * Feeds beauty, lookup and background settings into one pre-treatment effect in the native engine.
 * Setters only store values in the Ep fields, each tied to a name and a key. updateConfig pushes
 * those values into the effect on every frame once init has added it, and destroy removes it.
 * Background changes also queue extra-data updates, which are dropped while no event queue has
 * been set.
 */
package com.elverix.falcon2;

import android.text.TextUtils;

import com.elverix.falcon2.base.IEventQueue;
import com.elverix.falcon2.base.IPreTreatment;
import com.elverix.falcon2.cport.FalconNative;
import com.elverix.falcon2.utils.FileUtils;

/**
 * 背景/美颜走pretreatment.json
 * */
public class DefaultPreTreatment implements IPreTreatment {
    private EpString beautyPath = new EpString("SubBeauty", "Effect");
    private String beautyEffectPath = "beauty/p1/falcon.json";
    private String defaultLookupPath = "";
    private EpString userBgPath = new EpString("UserBackground", "Effect");

    private EpString lookupPath = new EpString("SubLookup", "Effect");
    private EpString leftLtPath = new EpString("SubLookup", "FirstEffectPath");
    private EpString rightLtPath = new EpString("SubLookup", "SecondEffectPath");
    private EpFloat lrWeight = new EpFloat("SubLookup", "RatioPosition");
    /**
     * Engine id of the pre-treatment effect. 0 means none is active, and updateConfig then pushes
     * nothing.
     */
    private long pretreatmentEffectId = 0;
    private static final String PRETREATMENT_EFFECT_PATH = "pretreatment.json";
    private static final String USER_BACKGROUND_EFFECT_PATH = "user_background.json";

    /**
     * True while the lookup is the default one at full weight, so a new beauty path re-resolves
     * it. Any other lookup choice is left alone by setBeautyEffect.
     */
    private boolean needUpdateLookup = true;
    private IEventQueue eventQueue;

    public DefaultPreTreatment() {
        beautyPath.set("beauty/p1/falcon.json");
        lookupPath.set("innerlookup.json");
    }

    @Override
    public void setEventQueue(IEventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public void setBeautyEffect(String path) {
        beautyEffectPath = path;
        if (!TextUtils.isEmpty(beautyEffectPath)) {
            // Example: "beauty/p1/falcon.json" gives "beauty/p1/default_lookup.json", and a path
            // with no slash gives "default_lookup.json". A file that FileUtils.exist reports as 0
            // clears it to empty.
            int index = beautyEffectPath.lastIndexOf("/");
            if (index == -1) {
                defaultLookupPath = "default_lookup.json";
            } else {
                defaultLookupPath = beautyEffectPath.substring(0, index+1) + "default_lookup.json";
            }
            if (FileUtils.exist(defaultLookupPath) == 0) {
                defaultLookupPath = "";
            }
        }

        // An empty path still replaces the beauty value but keeps the previous default lookup
        // path.
        beautyPath.set(beautyEffectPath);
        if (needUpdateLookup) {
            setLookupEffect("normal_lookup");
        }
    }

    private void exec(Runnable runnable) {
        if (eventQueue != null) {
            eventQueue.add(runnable);
        }
    }

    public void setLookupEffect(String left) {
        setLookupEffect(left, "", 1.0f);
    }

    public void setUserBackground(final String path) {
        // Empty falls back to the built-in background effect with the background flag off. A .json
        // path is used as the effect itself. Any other value is passed as extra data to the
        // built-in effect with the flag on.
        if (TextUtils.isEmpty(path)) {
            userBgPath.set(USER_BACKGROUND_EFFECT_PATH);
            exec(new Runnable() {
                @Override
                public void run() {
                    Falcon.setExtraData("UserBackground", "");
                    Falcon.setExtraData("KeyEnableBackground", "0");
                }
            });

        } else if (path.endsWith(".json")) {
            userBgPath.set(path);
            exec(new Runnable() {
                @Override
                public void run() {
                    Falcon.setExtraData("UserBackground", "");
                    Falcon.setExtraData("KeyEnableBackground", "1");
                }
            });
        } else { // interactive
            userBgPath.set(USER_BACKGROUND_EFFECT_PATH);
            exec(new Runnable() {
                @Override
                public void run() {
                    Falcon.setExtraData("UserBackground", path);
                    Falcon.setExtraData("KeyEnableBackground", "1");
                }
            });
        }
    }

    public void setLookupEffect(String left, String right, float weight) {
        if (left == null) {
            left = "";
        }
        if (right == null) {
            right = "";
        }
        // Example: ("normal_lookup", "", 0.5f) clears the flag and resolves the left side to the
        // default lookup path, which may be empty.
        needUpdateLookup = weight >= 1.0f && "normal_lookup".equals(left);
        if ("normal_lookup".equals(left)) {
            left = defaultLookupPath;
        }
        if ("normal_lookup".equals(right)) {
            right = defaultLookupPath;
        }

        leftLtPath.set(left);
        rightLtPath.set(right);
        lrWeight.set(weight);
    }

    @Override
    public void init(FalconNative falconNative) {
        // Removing the earlier effect first keeps a repeated init from leaving two pre-treatment
        // effects in the engine.
        if (pretreatmentEffectId != 0) {
            falconNative.removeEffect(pretreatmentEffectId);
            pretreatmentEffectId = 0;
        }
        pretreatmentEffectId = falconNative.addEffect(PRETREATMENT_EFFECT_PATH);
        // Re-applies the current beauty path, so a setBeautyEffect call made before init is kept.
        beautyPath.set(beautyEffectPath);
        lookupPath.set("innerlookup.json");
    }

    @Override
    public void updateConfig(FalconNative falconNative) {
        if (pretreatmentEffectId != 0) {
            lookupPath.update(pretreatmentEffectId, falconNative);
            beautyPath.update(pretreatmentEffectId, falconNative);
            rightLtPath.update(pretreatmentEffectId, falconNative);
            leftLtPath.update(pretreatmentEffectId, falconNative);
            lrWeight.update(pretreatmentEffectId, falconNative);
            userBgPath.update(pretreatmentEffectId, falconNative);
        }
    }

    @Override
    public void destroy(FalconNative falconNative) {
        // Resetting the id stops updateConfig until the next init.
        if (pretreatmentEffectId != 0) {
            falconNative.removeEffect(pretreatmentEffectId);
            pretreatmentEffectId = 0;
        }
    }
}
