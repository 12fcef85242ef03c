/*
 * Maps a type code to a renderer: 1 gives ArcProgressAnimator, 2 gives ArcProgressAnimatorAlt, and
 * any other value gives TvLoadingRenderer.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;

public class LoadingAnimatorFactory {
   public static LoadingAnimator create(Context context, int type) {
      LoadingAnimator animator;
      switch(type) {
      case 1:
         animator = new ArcProgressAnimator(context);
         break;
      case 2:
         animator = new ArcProgressAnimatorAlt(context);
         break;
      default:
         animator = new TvLoadingRenderer(context);
      }

      return animator;
   }
}
