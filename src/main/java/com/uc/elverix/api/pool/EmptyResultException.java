/*
 * Checked exception that AbstractCommonListView handles like no data, by showing the empty state.
 */
package com.uc.elverix.api.pool;

public class EmptyResultException extends Exception {
    
}
