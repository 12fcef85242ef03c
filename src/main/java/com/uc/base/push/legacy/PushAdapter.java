package com.uc.base.push.legacy;

import java.io.Serializable;

/**
 * The content that a push request carries through the legacy queue; for pushes from FCM this is
 * FcmPushData. It travels in intent extras, hence Serializable.
 */
public interface PushAdapter extends Serializable {
}
