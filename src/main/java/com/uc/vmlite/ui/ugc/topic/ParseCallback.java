/*
 * Result hooks for TopicIntentParser; onParsed can fire twice per parse.
 */
package com.uc.vmlite.ui.ugc.topic;

interface ParseCallback {
    void onParsed();

    void onParseFailed();
}
