/*
 * Wraps a weakly held ImageObserver in the manager's LoadCallback and starts the load.
 */
package com.uc.base.image;

import java.lang.ref.WeakReference;

public class WeakObserverBridge {
    public interface ImageObserver {
        void onSuccess(String url, byte[] data);

        void onFailure(String url);

        void onCancel(String url);
    }

    /**
     * The task's listener list keeps this callback, but the callback holds the observer only
     * weakly, so a pending load does not keep it reachable. Once the observer is collected, or if
     * the reference is null, each callback is dropped. Any observer already set on the request is
     * replaced.
     */
    public static void loadWithObserver(ImageLoadManager.ImageRequest request, final WeakReference<ImageObserver> observer) {
        ImageLoadManager.LoadCallback weakObs = new ImageLoadManager.LoadCallback() {
            @Override
            public void onSuccess(String url, byte[] data) {
                if (observer != null) {
                    ImageObserver o = observer.get();
                    if (o != null) {
                        o.onSuccess(url, data);
                    }
                }
            }

            @Override
            public void onFailure(String url) {
                if (observer != null) {
                    ImageObserver o = observer.get();
                    if (o != null) {
                        o.onFailure(url);
                    }
                }
            }

            @Override
            public void onCancel(String url) {
                if (observer != null) {
                    ImageObserver o = observer.get();
                    if (o != null) {
                        o.onCancel(url);
                    }
                }
            }
        };
        request.setObserver(weakObs);
        ImageLoadManager.getInstance().loadImage(request);
    }
}
