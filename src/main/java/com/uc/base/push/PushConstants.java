/*
 * Push source name, three status codes and a status flag, all static and none final.
 */
package com.uc.base.push;

public class PushConstants {
    public static String SOURCE_NAME = "push_adapter";

    public static int STATUS_NEW = 1;
    public static int STATUS_DELIVERED = 2;//save
    public static int STATUS_READ = 3;

    public static int statusFlag;
}
