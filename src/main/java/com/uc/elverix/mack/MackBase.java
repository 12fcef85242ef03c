/*
 * Declares an empty public class with no fields or methods.
 */
package com.uc.elverix.mack;

public class MackBase {}
