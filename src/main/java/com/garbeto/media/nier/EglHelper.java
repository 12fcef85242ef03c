package com.garbeto.media.nier;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * GLES环境包装类
 */

public class EglHelper {

    /**
     * Static, so it is shared by every helper: each Surface passed to createWindowSurface maps to
     * its EGLSurface, and hasSurface sees surfaces made by any instance.
     */
    private static Map<Surface, EGLSurface> surfaceMap = new HashMap<>();
    /**
     * Live helpers, added by the constructor and removed by release; used only to log the count.
     */
    private static List<EglHelper> instances = new LinkedList<>();

    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;

    public EglHelper() {
        this(null);
    }

    public EglHelper(EGLContext glContext) {
        this.display = EGL14.EGL_NO_DISPLAY;
        this.context = EGL14.EGL_NO_CONTEXT;
        //初始化Display
        if (display != EGL14.EGL_NO_DISPLAY) {
            throw new IllegalStateException("EGL already set up");
        }
        // Checked before the display is set up; the answer is cached process-wide after the first
        // call.
        boolean support3 = supportsGles3();

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        //初始化EGL
        int[] version = new int[2];
        // Major and minor version are written into version[0] and version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        //初始化EGL配置
        int[] attrList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, support3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // The config needs 8-bit RGB, the chosen ES version and EGL_RECORDABLE_ANDROID so its
        // surfaces can feed a video encoder's input Surface; only the first match is kept.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attrList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to setup config");
        }
        this.config = configs[0];

        //创建OPENGL ES 3.0上下文
        if (support3) {
            int[] attrs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL14.EGL_NONE
            };
            // With no context given, this shares with whatever context is current on this thread,
            // or with none if EGL_NO_CONTEXT is current.
            context = EGL14.eglCreateContext(display, config, glContext != null ? glContext : EGL14.eglGetCurrentContext(), attrs, 0);
        }
        //创建OPENGL ES 2.0上下文
        if (context == EGL14.EGL_NO_CONTEXT) {
            int[] attrs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            context = EGL14.eglCreateContext(display, config, glContext != null ? glContext : EGL14.eglGetCurrentContext(), attrs, 0);
        }
        if (context == EGL14.EGL_NO_CONTEXT || context == null) {
            throw new RuntimeException("Failed to create egl context.");
        }
        int[] value = new int[1];
        // Logs the version actually obtained, 3 or 2.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONTEXT_CLIENT_VERSION, value, 0);
        FormattedLogger.logDebug("EGLContext created, client version " + value[0]);
        trackInstance(true, this);
    }

    //opengl版本
    private static int glVersion = -1;

    /**
     * 是否支持opengl es 3.0
     */
    public static boolean supportsGles3() {
        // Cached after the first call: if NierConfig has no context yet, 2 is stored and kept for
        // the life of the process.
        if (glVersion == -1) {
            glVersion = checkGles3Support() ? 3 : 2;
        }
        return glVersion == 3;
    }

    //检测是否支持opengl es 3.0
    private static boolean checkGles3Support() {
        Context context = NierConfig.getContext();
        if (context == null) {
            FormattedLogger.logError("can't determine whether support GLES3 without NierAPI.setContext");
            return false;
        }
        ConfigurationInfo configurationInfo = null;
        try {
            ActivityManager activityManager =
                    (ActivityManager) NierConfig.getContext()
                            .getSystemService(Context.ACTIVITY_SERVICE);
            if (null == activityManager) {
                return false;
            }
            configurationInfo = activityManager
                    .getDeviceConfigurationInfo();
        } catch (Exception e) {

        }

        // reqGlEsVersion holds the major version in the high 16 bits, so 0x30000 means 3.0; API 21
        // is also required.
        if (configurationInfo != null
                && configurationInfo.reqGlEsVersion >= 0x30000 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    public void trackInstance(boolean added, EglHelper instance) {
        if (added) {
            instances.add(instance);
        } else {
            instances.remove(instance);
        }
        Log.d("NierEGL", (added ? "newInstance" : "releaseInstance")
                + ",currentInstanceCount:" + instances.size() + "," + this);
    }

    public EGLSurface createWindowSurface(Object sur) {
        // EGL accepts both types, but only a Surface is recorded in surfaceMap, so hasSurface
        // never reports a SurfaceTexture.
        if (!(sur instanceof Surface) && !(sur instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + sur);
        }
        int[] surfaceAttrs = {
                EGL14.EGL_NONE
        };
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, config, sur, surfaceAttrs, 0);
        checkEglError("eglCreateWindowSurface");
        if (surface == null) {
            throw new RuntimeException("surface was null");
        }
        if (sur instanceof Surface) {
            surfaceMap.put((Surface) sur, surface);
        }
        return surface;
    }

    public boolean hasSurface(Surface sur) {
        if (sur == null) return false;
        return surfaceMap.get(sur) != null;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (display == EGL14.EGL_NO_DISPLAY) {
            FormattedLogger.logError("NOTE: makeCurrent w/o display");
        }
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void releaseSurface(EGLSurface eglSurface) {
        // Drops the mapping for this EGLSurface before destroying it, so hasSurface returns false
        // for its Surface afterwards.
        for (Iterator<Map.Entry<Surface, EGLSurface>> iterator = surfaceMap.entrySet().iterator(); iterator.hasNext(); ) {
            if (iterator.next().getValue() == eglSurface) {
                iterator.remove();
                break;
            }
        }
        EGL14.eglDestroySurface(display, eglSurface);
    }

    public void makeNothingCurrent() {
        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        if (display == EGL14.EGL_NO_DISPLAY) {
            FormattedLogger.logError("NOTE: swapBuffers w/o display");
        }
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        if (display == EGL14.EGL_NO_DISPLAY) {
            FormattedLogger.logError("NOTE: setPresentationTime w/o display");
        }
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
        checkEglError("setPresentationTime");
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbind first so the context is not current when it is destroyed.
            makeNothingCurrent();
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }

        // Reset even when already released, so a second release skips the EGL calls.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        trackInstance(false, this);
    }

    private void checkEglError(String msg) {
        int error;
        // Throws on the first pending EGL error; eglGetError also clears it.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

}
