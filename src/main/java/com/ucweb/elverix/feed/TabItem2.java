/*
 * Declares an empty public class with no fields or methods.
 */
package com.ucweb.elverix.feed;

public class TabItem2 {
}
