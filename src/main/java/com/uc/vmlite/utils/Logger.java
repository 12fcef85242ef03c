package com.uc.vmlite.utils;

/**
 * The app's log under its short name: the same class as {@link LogUtils.Logger}.
 */
public class Logger extends LogUtils.Logger {
}
