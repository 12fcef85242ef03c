package com.uc.base.net.model;

import java.util.Map;

import lombok.Data;

/**
 * Answer of the unread-count endpoint: the unread notice count of each message class.
 */
@Data
public class UnReadResponse {
    private int status;
    private Map<String, Integer> data;
}
