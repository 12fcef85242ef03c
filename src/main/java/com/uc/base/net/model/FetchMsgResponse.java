package com.uc.base.net.model;

import java.util.List;

/**
 * One page of notices of one message class.
 */
public class FetchMsgResponse {
    public int status;
    public List<NoticeMsg> data;
}
