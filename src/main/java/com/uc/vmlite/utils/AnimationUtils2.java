package com.uc.vmlite.utils;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.c.a.a;
import com.c.a.j;

public class AnimationUtils2 {
    /**
     * Runs values 1 to 0 linearly and passes each value with the view to com.c.c.a_2.a. listener
     * runs from callback b, and only when non-null.
     */
    public static j fadeOut(final View view, final Runnable listener) {
        j fadeout = j.a(new float[]{1f, 0f});
        fadeout.a(300L);
        fadeout.a(new LinearInterpolator());
        fadeout.a(new j.b() {
            @Override
            public void a(j animation) {
                float value = (Float)animation.g();
                com.c.c.a_2.a(view, value);
            }
        });
        fadeout.a(new a.a_2() {
            @Override
            public void a(a animator) {

            }

            @Override
            public void b(a animator) {
                if(listener != null)  {
                    listener.run();
                }
            }

            @Override
            public void c(a animator) {

            }

            @Override
            public void d(a animator) {

            }
        });
        // Started before returning, so the caller gets an animation that is already running.
        fadeout.a();
        return fadeout;
    }

    /**
     * start runs from callback a and ended from callback b. Each is skipped when null. The
     * caller's listener gets every update.
     */
    public static void fadeIn(long duration, final Runnable start, final Runnable ended, j.b listener) {
        j fadeout = j.a(new float[]{0f, 1f});
        fadeout.a(duration);
        fadeout.a(new LinearInterpolator());
        fadeout.a(listener);
        fadeout.a(new a.a_2() {
            @Override
            public void a(a animator) {
                if(start != null) {
                    start.run();
                }
            }

            @Override
            public void b(a animator) {
                if(ended != null) {
                    ended.run();
                }
            }

            @Override
            public void c(a animator) {

            }

            @Override
            public void d(a animator) {

            }
        });
        fadeout.a();
    }
}
