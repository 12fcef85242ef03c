package com.uc.elverix.api.pool;

/**
 * An interface to filter items.
 */
public interface ItemFilter<T> {
   
    /**
     * Call to tell whether an item is acceptable.
     * 
     * @param item The item.
     * @return true for acceptable, else for not.
     */
    boolean accept(T item);
}
