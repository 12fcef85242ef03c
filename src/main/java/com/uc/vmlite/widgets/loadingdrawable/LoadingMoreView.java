package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.vmlite.R;

/**
 * Footer wrapper whose view is built lazily, so getFooterView, show and hide may be called in any
 * order.
 */
public class LoadingMoreView {
   private Context context;
   private View loadingView;
   private View rootView;

   public LoadingMoreView(Context context) {
      this.context = context;
   }

   // Inflates the footer layout on first use.
   private void ensureViewCreated() {
      if(this.rootView == null) {
         // Inflated with no parent, so the caller must add the returned view to a container
         // itself.
         this.rootView = LayoutInflater.from(this.context).inflate(R.layout.loading_more_lottie, null);
         this.loadingView = this.rootView.findViewById(R.id.loading_view);
      }

   }

   public View getFooterView() {
      this.ensureViewCreated();
      return this.rootView;
   }

   public void hide() {
      this.ensureViewCreated();
      // 8 is View.GONE and 0 is View.VISIBLE; the root and the inner loading view always switch
      // together.
      this.rootView.setVisibility(View.GONE);
      this.loadingView.setVisibility(View.GONE);
   }

   public void show() {
      this.ensureViewCreated();
      this.rootView.setVisibility(View.VISIBLE);
      this.loadingView.setVisibility(View.VISIBLE);
   }
}
