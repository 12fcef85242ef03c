package com.garbeto.media.shortvideo.template;

/**
 * Hears how making an MV goes. Calls come on the generator's thread.
 */
public interface TemplateListener {
    void onFinish();

    void onError(String tag, String op, int error, String errorInfo);

    void onStop();

    /**
     * progress runs from 0 to 100.
     */
    void onProgress(int progress);
}
