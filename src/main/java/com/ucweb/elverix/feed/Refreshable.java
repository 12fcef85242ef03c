/*
 * Declares a single no-argument refresh method that implementers must provide.
 */
package com.ucweb.elverix.feed;

public interface Refreshable {

    void refresh();
}
