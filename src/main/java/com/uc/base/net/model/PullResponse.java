package com.uc.base.net.model;

import java.util.List;

/**
 * The messages of one pull request.
 */
public class PullResponse {
    public List<PullData> data;
}
