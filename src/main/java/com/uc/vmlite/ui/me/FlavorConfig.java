/*
 * Holds one static, mutable string tag that is visible across the app.
 */
package com.uc.vmlite.ui.me;

public class FlavorConfig {
    public static String flavorTag = "\ud83c\udff7\ufe0f252-9apps\u5b9e\u9a8c\u5305-two";
}
