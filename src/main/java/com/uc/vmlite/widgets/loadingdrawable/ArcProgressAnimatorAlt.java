/*
 * Behaves exactly as ArcProgressAnimator; it adds no overrides.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;

public class ArcProgressAnimatorAlt extends ArcProgressAnimator {
   public ArcProgressAnimatorAlt(Context context) {
      super(context);
   }
}
