package com.uc.vmlite.ui.discover;

/**
 * refresh is true for page 1 results. data is set only on success.
 */
public class LoadResult<T> {
  public T data;
  public boolean success;
  public boolean refresh;
}
