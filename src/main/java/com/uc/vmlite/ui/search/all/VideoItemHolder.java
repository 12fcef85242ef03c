/*
 * Card view holder for one search video: bind sizes the cover and mask from the poster's aspect
 * ratio and fills in the share count, while onVisible and onHidden start and cancel image loads
 * and the share-count observation. bind itself loads no images; onVisible loads them through
 * Universal Image Loader with memory and disk caching. A cover that fails with an IO error while
 * the card is on screen is requested once more. Clicks go to the listener with the adapter
 * position less one for the header slot.
 */
package com.uc.vmlite.ui.search.all;

import android.arch.lifecycle.Observer;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.ImageLoaderManager;

public class VideoItemHolder extends BaseFeedViewHolder {
  private ImageView thumbnailView;
  private ImageView avatarView;
  private View maskView;
  private TextView likeView;
  private int columnWidth;
  private GradientDrawable placeholderDrawable;
  private DisplayImageOptions coverOptions;
  private DisplayImageOptions avatarOptions;
  private SearchAllAdapter.OnItemClickListener itemClickListener;
  private UGCVideo video;
  private String coverUrl, avatarUrl;
  private ImageLoadingListener loadingListener;
  private int cardHeight;
  private Observer<String> likeObserver;

  public VideoItemHolder(View itemView) {
    super(itemView);
    avatarView = itemView.findViewById(R.id.avatar);
    thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
    maskView = itemView.findViewById(R.id.iv_thumbnail_mask);
    likeView = itemView.findViewById(R.id.tv_video_like);
    columnWidth = FeedLayout.getInstance().getColumnWidth();

    // Cards are at most 16:9 tall: a column 360 px wide caps the cover at 640 px.
    cardHeight = (int) (columnWidth * 16.0f / 9.0f);
    Resources resources = itemView.getContext().getResources();
    float imageRadius = resources.getDimension(R.dimen.general_radius_3dp);
    // One drawable serves as both the cover placeholder and the mask background; its colour is set
    // on every bind.
    placeholderDrawable = new GradientDrawable();
    placeholderDrawable.setGradientRadius(imageRadius);
    placeholderDrawable.setCornerRadius((int) imageRadius);

    //Image display config
    coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(
        placeholderDrawable)
        .showImageForEmptyUri(placeholderDrawable)
        .showImageOnFail(placeholderDrawable)
        .displayer(new FadeInBitmapDisplayer(200))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

    avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
        .showImageForEmptyUri(R.drawable.default_avatar)
        .showImageOnFail(R.drawable.default_avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

    // Retries the cover once more when it failed with an IO error while still shown
    loadingListener = new SimpleImageLoadingListener() {
      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (itemView.isShown()
            && imageUri.equals(coverUrl)
            && failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
          // The retry passes no listener, so a second failure is not retried.
          ImageLoader.getInstance()
              .displayImage(coverUrl, thumbnailView, coverOptions, null);
        }
      }
    };
    //click event
    itemView.setOnClickListener(this::onItemClick);
    columnWidth = FeedLayout.getInstance().getColumnWidth();
    // Kept in a field so onHidden removes the same observer instance that onVisible added.
    likeObserver = this::setLikeText;
  }

  private void setLikeText(String text) {
    likeView.setText(text);
  }

  private void onItemClick(View v) {
    if (itemClickListener != null) {
      // Minus one drops the header slot, turning the adapter position into a data index; the first
      // card, at position 1, reports 0.
      itemClickListener.onItemClicked(getAdapterPosition() - 1, video);
    }
  }

  @Override public void bindData(Object data) {
    bind((UGCVideo) data);
  }

  public void bind(UGCVideo video) {
    this.video = video;
    // Requires a non-null video, which bind dereferences at once.
    coverUrl = this.video.getPoster();
    avatarUrl = ImageLoaderManager.resolveUrl(this.video.getUploaderPoster());
    float factor = 1.0f;
    // A zero width leaves factor at 1, giving a square cover.
    if (this.video.getPosterWidth() != 0) {
      factor = this.video.getPosterHeight() * 1.0f / this.video.getPosterWidth();
    }
    // Height is clamped between the column width and cardHeight. With a 360 px column, a poster
    // 1080 wide by 1920 high gives 640, and one 1920 wide by 1080 high gives 360.
    int targetHeight = Math.max(columnWidth, (int) (columnWidth * factor));
    int posterHeight = Math.min(cardHeight, targetHeight);
    ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
    // Mask and cover get the same height: the mask, drawn under the cover, fills its place.
    lp.height = posterHeight;
    thumbnailView.setLayoutParams(lp);
    lp = maskView.getLayoutParams();
    lp.height = posterHeight;
    maskView.setLayoutParams(lp);
    placeholderDrawable.setColor(
        itemView.getContext().getResources().getColor(R.color.ugc_default_video_cover_color));
    maskView.setBackgroundDrawable(placeholderDrawable);

    // The like text shows the share count, and likeObserver keeps it updated while the card is
    // visible.
    likeView.setText(UgcFeedParser.formatCount(this.video.getShareNum()));
  }

  public UGCVideo getVideo() {
    return video;
  }

  @Override public void onVisible() {
    // The placeholder goes first so a recycled card does not keep showing the previous cover while
    // the new one loads.
    thumbnailView.setImageDrawable(placeholderDrawable);
    ImageLoaderManager.getInstance().displayImageDirectWithListener(coverUrl, thumbnailView,
        coverOptions, loadingListener);
    // The avatar URL was already resolved through ImageLoaderManager at bind time.
    ImageLoaderManager.getInstance().displayImageDirect(avatarUrl, avatarView, avatarOptions);
    if (video != null) {
      video.observeShareNum(likeObserver);
    }
  }

  @Override public void onHidden() {
    // Cancels both view-bound loads and any load keyed to the poster URL without a view, then
    // stops share-count updates.
    ImageLoader.getInstance().cancelDisplayTask(thumbnailView);
    ImageLoader.getInstance().cancelDisplayTask(avatarView);
    if (video != null) {
      NonViewAware imageAware =
          new NonViewAware(video.getPoster(), new ImageSize(0, 0), ViewScaleType.CROP);
      ImageLoader.getInstance().cancelDisplayTask(imageAware);
      video.removeShareNumObserver(likeObserver);
    }
  }

  @Override public void onRelease() {

  }

  @Override public void restoreState(Bundle savedInstanceState) {

  }

  public void setItemClickListener(SearchAllAdapter.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }
}
