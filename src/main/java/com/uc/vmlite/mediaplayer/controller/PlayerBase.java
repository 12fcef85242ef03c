/*
 * Empty base class for GestureOverlay, with no fields or methods.
 */
package com.uc.vmlite.mediaplayer.controller;

public class PlayerBase {
}
