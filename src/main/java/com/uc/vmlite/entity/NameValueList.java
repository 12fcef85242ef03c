package com.uc.vmlite.entity;

import java.util.ArrayList;

/**
 * Keys and values that Analytics.logEvent adds to an event in their order.
 */
public class NameValueList extends ArrayList<NameValue> {
}
