package com.elverix.falcon2.base;

/**
 * Device sensor input for effects that follow the phone's motion.
 */
public interface ISensor {
}
