package com.uc.base.net.model;

import java.util.List;

/**
 * The trending hashtag names.
 */
public class HashTagTrending {
    public List<String> trendings;
}
