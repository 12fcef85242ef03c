package com.uc.base.net.model;

import java.util.List;

import lombok.Data;

/**
 * One page of MV templates; next is the next page number, 0 or less when there is none.
 */
@Data
public class RecordMVResponse {
    private int status;
    private int next;
    public List<RecordMVInfo> data;
}
