package com.UCMobile.Apollo;

/**
 * Stand-in for the maker's player SDK (com.UCMobile.Apollo): its global settings.
 */
public class Global {
    /** Folder the SDK's native libraries load from. */
    public static String gApolloSoPath;
}
