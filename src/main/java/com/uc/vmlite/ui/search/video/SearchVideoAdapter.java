/*
 * Feeds search result videos from a feed pool into grid cells that show a cover, an uploader
 * avatar and a count. Binding only records URLs and sizes the cover. Images load in onVisible and
 * are cancelled in onHidden, which is also where the count observer is added and removed. Clicks
 * pass the adapter position and the bound video to the listener the adapter held when the cell was
 * created.
 */
package com.uc.vmlite.ui.search.video;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.ImageLoaderManager;

public class SearchVideoAdapter extends LoadMoreAdapter<UGCVideo> {
  private OnItemClickListener listener;

  SearchVideoAdapter(FeedPool<UGCVideo> feedPool){
    super(feedPool);
  }

  @Override
  public BaseFeedViewHolder<UGCVideo> createItemHolder(ViewGroup viewGroup){
    SearchVideoViewHolder holder = new SearchVideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_video_feed_item, null));
    // The listener is copied into each holder when it is created, so setItemClickListener must run
    // before holders are created to reach them.
    holder.setItemClickListener(listener);
    return holder;
  }

  public void setItemClickListener(OnItemClickListener l){
    this.listener = l;
  }

  public interface OnItemClickListener{
    void onItemClicked(int itemPosition, UGCVideo item);
  }

  /**
   * Holds one cell's views, image options and load listener; all are built once in the constructor
   * and reused on every bind.
   */
  static class SearchVideoViewHolder extends BaseFeedViewHolder {
    private ImageView avatarView;
    private UGCVideo video;
    private ImageView coverView;
    private View coverMask;
    private TextView likeView;
    private int screenWidth;
    private int coverMaxHeight;
    /**
     * One drawable serves as the cover placeholder in coverOptions and as the mask background, so
     * the color set on it in bind affects both.
     */
    private GradientDrawable placeholderDrawable;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    private ImageLoadingListener coverLoadingListener;
    private String coverUrl;
    private String avatarUrl;
    private Observer<String> likeObserver;
    private OnItemClickListener listener;

    public SearchVideoViewHolder(View itemView){
      super(itemView);
      avatarView = itemView.findViewById(R.id.avatar);
      coverView = itemView.findViewById(R.id.iv_thumbnail);
      coverMask = itemView.findViewById(R.id.iv_thumbnail_mask);
      likeView = itemView.findViewById(R.id.tv_video_like);
      screenWidth = FeedLayout.getInstance().getColumnWidth();
      // Covers are capped at a 16:9 portrait height for the column width; for example, a width of
      // 360 gives a maximum of 640.
      coverMaxHeight = (int)(screenWidth*16f/9f);
      float radius = itemView.getContext().getResources().getDimension(R.dimen.general_radius_3dp);
      placeholderDrawable = new GradientDrawable();
      placeholderDrawable.setGradientRadius(radius);
      placeholderDrawable.setCornerRadius((int)radius);
      coverOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(placeholderDrawable)
              .showImageForEmptyUri(placeholderDrawable)
              .showImageOnFail(placeholderDrawable)
              .displayer(new FadeInBitmapDisplayer(200))
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .considerExifParams(true)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .build();
      avatarOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.default_avatar)
              .showImageForEmptyUri(R.drawable.default_avatar)
              .showImageOnFail(R.drawable.default_avatar)
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .considerExifParams(true)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .build();
      coverLoadingListener = new SimpleImageLoadingListener(){
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason){
          // Retries once on IO errors, and only while the item is shown and the failed URL is
          // still this holder's cover. This stops a recycled holder from reloading a stale image.
          if(itemView.isShown()&&imageUri.equals(coverUrl)){
            if(failReason.getType().equals(FailReason.FailType.IO_ERROR))
              ImageLoader.getInstance().displayImage(coverUrl, coverView, coverOptions, null);
          }
        }
      };
      itemView.setOnClickListener(v -> onItemClick(v));
      screenWidth = FeedLayout.getInstance().getColumnWidth();
      // Share-count updates from the video arrive here while the holder is visible.
      likeObserver = likesText -> this.setLikeText(likesText);
    }

    @Override
    public void bindData(Object model){
      bind((UGCVideo)model);
    }

    /**
     * getAdapterPosition is read at click time, so it reflects the item's current position.
     */
    private void onItemClick(View v){
      if(listener!=null){
        listener.onItemClicked(getAdapterPosition(), video);
      }
    }

    private void setLikeText(String likeText){
      likeView.setText(likeText);
    }

    @Override
    public void onRelease(){

    }

    @Override
    public void restoreState(Bundle savedState){

    }

    public void bind(UGCVideo video){
      this.video = video;
      coverUrl = this.video.getPoster();
      avatarUrl = ImageLoaderManager.resolveUrl(this.video.getUploaderPoster());
      float height = 1f;
      // Height follows the poster's aspect ratio, clamped between square and the 16:9 cap. With a
      // column width of 360, a 1000x1500 poster gives 540, a 2000x1000 poster gives 180 raised to
      // 360, and a 1000x3000 poster gives 1080 cut to 640. A zero width falls back to ratio 1,
      // giving 360.
      if(this.video.getPosterWidth()!=0) height = this.video.getPosterHeight()*1f/this.video.getPosterWidth();
      int imgHeight = (int)(screenWidth*height);
      imgHeight = Math.max(screenWidth, imgHeight);
      imgHeight = Math.min(coverMaxHeight, imgHeight);
      ViewGroup.LayoutParams params = coverView.getLayoutParams();
      params.height = imgHeight;
      coverView.setLayoutParams(params);
      // The mask gets the same height so it covers the image exactly.
      params = coverMask.getLayoutParams();
      params.height = imgHeight;
      coverMask.setLayoutParams(params);
      placeholderDrawable.setColor(itemView.getContext().getResources().getColor(R.color.ugc_default_video_cover_color));
      coverMask.setBackgroundDrawable(placeholderDrawable);
      // The count text is the formatted share number, the same value the observer later updates.
      likeView.setText(UgcFeedParser.formatCount(this.video.getShareNum()));
    }

    public UGCVideo getVideo(){
      return video;
    }

    @Override
    public void onVisible(){
      // The placeholder is set first so a reused cell does not show the previous video's cover
      // while the new one loads. The image URLs come from bind, so bind must run before this.
      coverView.setImageDrawable(placeholderDrawable);
      ImageLoaderManager.getInstance().displayImageDirectWithListener(coverUrl, coverView, coverOptions, coverLoadingListener);
      ImageLoaderManager.getInstance().displayImageDirect(avatarUrl, avatarView, avatarOptions);
      if(video!=null){
        video.observeShareNum(likeObserver);
      }
    }

    @Override
    public void onHidden(){
      // Cancels pending loads for both views and a view-less load built from the poster URL. It
      // then stops count updates, so a hidden or recycled cell no longer receives them.
      ImageLoader.getInstance().cancelDisplayTask(coverView);
      ImageLoader.getInstance().cancelDisplayTask(avatarView);
      if(video!=null){
        NonViewAware aware = new NonViewAware(video.getPoster(), new ImageSize(0, 0), ViewScaleType.CROP);
        ImageLoader.getInstance().cancelDisplayTask(aware);
        video.removeShareNumObserver(likeObserver);
      }
    }

    public void setItemClickListener(OnItemClickListener l){
      this.listener = l;
    }
  }
}
