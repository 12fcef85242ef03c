/*
 * Holds one effect's requested state and applies it to the native engine when update runs once per
 * frame. Setters only record values and raise flags, and update sends each change once, creating
 * the engine effect on first use. Removal takes two steps, so the owner drops the effect after
 * isDied turns true.
 */
package com.elverix.falcon2;

import android.text.TextUtils;

import com.elverix.falcon2.cport.FalconNative;

import java.util.List;
import java.util.Vector;

public class Effect {
    /**
     * -1 means the effect is not yet created in the engine; update then adds it.
     */
    private long effectId = -1;
    private String effectPath;
    private boolean destroyFlag = false;
    private boolean destroySelf = false;
    private boolean visible = true;
    private boolean visibleChanged = false;
    private float x;
    private float y;
    private float z;
    private boolean positionChanged = false;
    /**
     * Every registered param is pushed on every update, not only after a change.
     */
    private List<IEffectParam> updateParam = new Vector<>();

    public Effect(String path) {
        effectPath = getPath(path);
    }

    private String getPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = path.replace("assets://", "");
        path = path.replace("file://", "");
        if (path.endsWith("/")) {
            path = path + "falcon.json";
        } else {
            if (!path.endsWith(".json")) {
                path = path + "/falcon.json";
            }
        }
        return path;
    }

    @Override
    public String toString() {
        return effectPath;
    }

    void setEffectId(long id) {
        effectId = id;
    }

    long id() {
        return this.effectId;
    }

    boolean isDied() {
        return destroyFlag;
    }

    public void destroy() {
        destroySelf = true;
    }

    public void addParam(EpFloat param) {
        updateParam.add(param);
    }

    public void addParam(EpString param) {
        updateParam.add(param);
    }
    public void addParam(EpBool param) {
        updateParam.add(param);
    }
    public void addParam(EpInt param) {
        updateParam.add(param);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        visibleChanged = true;
    }

    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        positionChanged = true;
    }

    public void update(FalconNative falconNative) {
        // After destroy, update removes the engine effect and marks this effect dead, and a dead
        // effect skips all further work.
        if (destroySelf) {
            falconNative.removeEffect(effectId);
            destroyFlag = true;
        }
        if (destroyFlag) {
            return;
        }
        if (effectId == -1) {
            effectId = falconNative.addEffect(effectPath);
            // An id of 0 or below is taken as a failed add, and the effect is marked dead so the
            // owner drops it.
            if (effectId <= 0) {
                destroyFlag = true;
                return;
            }
        }

        if (visibleChanged) {
            falconNative.changeEffectState(effectId, visible);
            visibleChanged = false;
        }

        if (positionChanged) {
            // The third value is what DefaultFalcon.setEffectPosition passes as scale.
            falconNative.setEffectPosition(effectId, x, y, z);
            positionChanged = false;
        }
        if (updateParam.size() > 0) {
            for (IEffectParam param : updateParam) {
                param.update(effectId, falconNative);
            }
        }
    }
}
