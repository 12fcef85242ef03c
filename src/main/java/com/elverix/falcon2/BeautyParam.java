package com.elverix.falcon2;

/**
 * Beauty settings for IFalcon.setBeautyParam. Beauty goes through the pre-treatment effect
 * (DefaultPreTreatment.setBeautyEffect), so this carries no values.
 */
public class BeautyParam {
}
