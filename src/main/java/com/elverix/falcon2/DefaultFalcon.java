/*
 * Drives a native rendering engine for a set of effects keyed by normalized path. Callers on any
 * thread change effects and parameters mostly by adding tasks to an event queue. The rendering
 * thread drains that queue inside glProcess, after the per-frame effect updates and before
 * drawing, so most native calls stay on that thread. The native engine is created lazily on the
 * first frame and released by glDestroy, with LOCK guarding calls that may run while it is torn
 * down. setTimer must be called before glProcess, restart, pause or resume.
 */
package com.elverix.falcon2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.elverix.falcon2.base.Cmd;
import com.elverix.falcon2.base.IClock;
import com.elverix.falcon2.base.IEventQueue;
import com.elverix.falcon2.base.IPreTreatment;
import com.elverix.falcon2.base.ISensor;
import com.elverix.falcon2.base.OnDetectListener;
import com.elverix.falcon2.base.OnVoiceListener;
import com.elverix.falcon2.cport.FalconNative;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultFalcon implements IFalcon {
	private final Object LOCK = new Object();

	private IClock time;
	/**
	 * 记录所有的effect
	 * */
	private Map<String, Effect> effectList = new ConcurrentHashMap<>();
	private int bestSampleRate = 44100;
	private int bestFrameSize = 256;

	private static boolean isSDKInit = false;

	private State state;
	private IEventQueue eventQueue;

	private FalconNative falconNative;

	DefaultFalcon(Context context, IEventQueue eventQueue) {
		// Uses the device's preferred output sample rate and buffer size when available. A missing
		// or non-numeric property keeps the defaults of 44100 and 256, though a rate that parsed
		// before the size failed is kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			String strRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String strSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			try {
				bestSampleRate = Integer.parseInt(strRate);
				bestFrameSize = Integer.parseInt(strSize);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		state = new State();
		this.eventQueue = eventQueue;
		// The task reads preTreatment when it runs, so a pre-treatment set after construction but
		// before the first frame is still initialised. By then the native engine exists, since
		// both draw paths create it before draining the queue.
		this.eventQueue.add(new Runnable() {
			@Override
			public void run() {
				if (preTreatment != null) {
					preTreatment.init(falconNative);
				}
			}
		});
	}

	private OnVoiceListener onVoiceListener;
	void setOnVoiceListener(OnVoiceListener l) {
		onVoiceListener = l;
	}

	private IPreTreatment preTreatment;
	void setPreTreatment(IPreTreatment preTreatment) {
		this.preTreatment = preTreatment;
	}
	private ISensor sensor;
	void setSensor(ISensor sensor) {
		this.sensor = sensor;
	}

	private OnDetectListener onDetectListener;
	void setOnDetectListener(OnDetectListener l) {
		onDetectListener = l;
	}

	@Override
	public void setTimer(IClock time) {
		this.time = time;
	}

	private void createFalconNativeIfNeeded() {
		if (falconNative == null) {
			falconNative = new FalconNative(onVoiceListener, onDetectListener, bestSampleRate, bestFrameSize);
		}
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

	private void execCmd() {
		while (true) {
			Runnable runnable = eventQueue.poll();
			if (runnable == null) {
				break;
			}
			runnable.run();
		}
	}

	private void clearEffect() {
		Iterator<Map.Entry<String, Effect>> iterator = effectList.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Effect> entry = iterator.next();
			Effect effect = entry.getValue();
			long id = effect.id();

			falconNative.removeEffect(id);
		}
		effectList.clear();
		falconNative.clearPlayer();
	}

	@Override
	public int setEffect(final String path) {
		final String p = getPath(path);
		// A repeat of the current path returns without queuing work. A null path is never skipped,
		// so clearing always runs.
		if (p != null && p.equals(state.getCurrentEffect())) {
			return 0;
		}
		state.setCurrentEffect(p);
		synchronized (LOCK) {
			if (!state.hasMusic() && falconNative != null) {
				falconNative.clearPlayer();
			}
		}
		eventQueue.add(new Runnable() {
			@Override
			public void run() {
				clearEffect();
				// Clearing happens before the empty check, so an empty path removes every effect.
				if (TextUtils.isEmpty(p)) {
					Falcon.setExtraData("KeyEnableBackground", "1");
					return;
				}

				// Unlike addEffect, this creates the engine effect at once, so the entry already
				// carries its id when the next frame updates it.
				long effectId = falconNative.addEffect(p);
				Effect effect = new Effect(p);
				effect.setEffectId(effectId);
				effectList.put(effect.toString(), effect);
				resume();
			}
		});
		return 0;
	}

	@Override
	public void addEffect(final String effectPath) {
		String p = getPath(effectPath);
		if (TextUtils.isEmpty(p)) {
			return;
		}
		// Keys are the normalized path that Effect.toString returns, and normalizing twice gives
		// the same result, so this check matches entries added by either method. The engine effect
		// is only created on the effect's first update.
		if (!effectList.containsKey(p)) {
			final Effect effect = new Effect(p);
			eventQueue.add(new Runnable() {
				@Override
				public void run() {
					effectList.put(effect.toString(), effect);
				}
			});
		}
	}

	@Override
	public void addEffect(final Effect effect) {
		eventQueue.add(new Runnable() {
			@Override
			public void run() {
				if (!effectList.containsKey(effect.toString())) {
					effectList.put(effect.toString(), effect);
				}
			}
		});
	}

	@Override
	public void removeEffect(String path) {
		String p = getPath(path);
		if (TextUtils.isEmpty(p)) {
			return;
		}
		// Removal is deferred: the effect is marked, and the next glProcess removes it from the
		// engine and from the map.
		Effect effect = effectList.get(p);
		if (effect != null) {
			effect.destroy();
		}
	}

	@Override
	public void disableEffect(String path, boolean enable) {
		String p = getPath(path);
		if (TextUtils.isEmpty(p)) {
			return;
		}
		Effect effect = effectList.get(p);
		if (effect != null) {
			effect.setVisible(enable);
		}
	}

	@Override
	public void setParam(final int key, final int value) {
		eventQueue.add(new Runnable() {
			@Override
			public void run() {
				falconNative.setContextParam(key, value);
			}
		});
	}

	@Override
	public void setBeautyParam(BeautyParam beautyParam) {

	}

	@Override
	public void setEffectPosition(String path, float x, float y, float scale) {
		String p = getPath(path);
		if (TextUtils.isEmpty(p)) {
			return;
		}
		Effect effect = effectList.get(p);
		if (effect != null) {
			effect.setPosition(x, y, scale);
		}
	}

	@Override
	public int glProcess(int texId, int w, int h, int orientation) {
		createFalconNativeIfNeeded();

		if (preTreatment != null) {
			preTreatment.updateConfig(falconNative);
		}

		// Effects are updated before the queued tasks run, so an effect queued now is first
		// updated on the following frame.
		if (effectList.size() > 0) {
			Iterator<Map.Entry<String, Effect>> iterator = effectList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Effect> entry = iterator.next();
				entry.getValue().update(falconNative);
				if (entry.getValue().isDied()) {
					iterator.remove();
				}
			}
		}

		execCmd();

		time.update();
		return falconNative.draw(texId, w, h, orientation, time.time());
	}

	public void glProcessToFbo(int texId, int w, int h, int fbo) {
		createFalconNativeIfNeeded();
		execCmd();
		falconNative.drawToFbo(texId, w, h, fbo);
	}

	@Override
	public void glDestroy() {
		synchronized (LOCK) {
			// Everything after this check needs the native engine. Setting the current effect to
			// null lets the same path be set again after the engine is recreated on the next
			// frame.
			if (falconNative != null) {
				if (preTreatment != null) {
					preTreatment.destroy(falconNative);
				}
				clearEffect();
				falconNative.release();
				falconNative = null;
				state.setCurrentEffect(null);
			}
		}
	}

	@Override
	public void sendCmd(Cmd cmd) {
		// Needs no engine instance, so commands can be sent before the first frame.
		FalconNative.setEngineParam(cmd.toString(), "1");
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void init() {
		eventQueue.add(new Runnable() {
			@Override
			public void run() {
				if (preTreatment != null) {
					preTreatment.init(falconNative);
				}
			}
		});
	}

	@Override
	public void restart() {
		time.resume();
		time.adjust(0);
		synchronized (LOCK) {
			if (falconNative != null) {
				falconNative.restart();
			}
		}
	}

	@Override
	public void pause() {
		time.pause();
		synchronized (LOCK) {
			if (falconNative != null) {
				falconNative.pause();
			}
		}
	}

	@Override
	public void resume() {
		time.resume();
		synchronized (LOCK) {
			if (falconNative != null) {
				falconNative.resume();
			}
		}
	}
}
