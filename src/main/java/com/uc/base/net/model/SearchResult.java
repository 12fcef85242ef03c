package com.uc.base.net.model;

import java.util.List;

/**
 * The hashtags that a search found.
 */
public class SearchResult {
    public List<SearchHashTag> hashtags;
}
