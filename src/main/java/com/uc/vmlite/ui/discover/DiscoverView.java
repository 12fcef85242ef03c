/*
 * A two-column grid list of discover hashtags with a header that holds a back button and a search
 * box. It builds the feed pool and adapter in loadData, and the pool asks the presenter for the
 * next page with action 2. Results come back as setRefreshData or appendData. Each time scrolling
 * stops, and shortly after a refresh, it reports the on-screen hashtags once per id. Page requests
 * from the base list also reload the labels.
 */
package com.uc.vmlite.ui.discover;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.discover.label.DiscoverLabelView;
import com.uc.vmlite.ui.search.SearchReporter;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;

import java.util.HashSet;
import java.util.List;

public class DiscoverView extends AbstractCommonListView<DiscoverItem> {
  private DiscoverPresenter presenter;
  private TextView searchBox;
  private RecyclerView recyclerView;
  private DiscoverAdapter adapter;
  private GridLayoutManager layoutManager;
  /**
   * Holds the ids already reported, so each hashtag is reported once for as long as this view
   * exists, even across refreshes.
   */
  private HashSet<String> seenHashtags = new HashSet<>();

  @Override
  protected View getHeader() {
    View v =
        LayoutInflater.from(getContext()).inflate(R.layout.activity_discover_header_view, null);
    searchBox = v.findViewById(R.id.tv_search);

    // The header view is wrapped in a vertical container at a fixed height of 44dp.
    LinearLayout ll = new LinearLayout(getContext());
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 44));
    // showSearchHint writes into searchBox, so it must run after the lookup above.
    showSearchHint();

    ViewUtils.setClickListenerById(v, R.id.back_img, this::onBackClicked);
    ViewUtils.setClickListenerById(v, R.id.tv_search, DiscoverView::onSearchClicked);
    return ll;
  }

  private void onBackClicked(View view) {
    if (presenter != null) {
      presenter.onCloseClicked();
    }
  }

  private static void onSearchClicked(View view) {
    SearchReporter.trackSearchBarClick();
  }

  public DiscoverView(Context context) {
    super(context);
  }

  public DiscoverView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPresenter(DiscoverPresenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Depends on loadData having created the adapter and recyclerView. The label header is added
   * only when withLabels is true and a presenter is set.
   */
  public void setAdapter(boolean withLabels) {
    if (presenter != null && withLabels) {
      adapter.setHeaderView(presenter.getLabelPresenter().getView());
    }
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void loadData() {
    recyclerView = findViewById(R.id.rv_ugc_videos);
    // The pool calls requestNextPage whenever it needs more items, and its return value follows
    // DiscoverDataSource's codes.
    SimpleFeedPool<DiscoverItem> feedPool =
        new SimpleFeedPool.Builder()
            .setPoolName("discover-feed-pool")
            .setPreloadEnabled(true)
            .setDebugEnabled(false)
            .setDataSource(this::requestNextPage)
            .build(DiscoverItem.class);
    adapter = new DiscoverAdapter(feedPool);
    layoutManager = new GridLayoutManager(getContext(), 2);
    recyclerView.setLayoutManager(layoutManager);
    // 16dp spacing; GridSpacingDecoration splits it between the two columns.
    recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dip2px(16)));
    recyclerView.setHasFixedSize(true);
    // 滚动监听
    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Reports only when scrolling comes to rest, not on every scrolled pixel.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
              reportVisibleItems();
            }
          }

          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
        });
    adapter.setOnItemClickListener(this::onHashtagClicked);
  }

  private int requestNextPage() {
    // 2: load the next page
    return presenter.requestPage(2);
  }

  private void onHashtagClicked(int position, DiscoverItem item) {
    presenter.onHashtagClicked(position, item);
  }

  private void showSearchHint() {
    String searchHint = AppConfig.getConfig("home_search_bar_text");
    if (TextUtils.isEmpty(searchHint)) {
      searchHint = getContext().getResources().getString(R.string.search_input_hint);
    }
    searchBox.setText(searchHint);
  }

  @Override
  protected void onError(Exception e) {
    super.onError(e);
    adapter.onError(e);
  }

  /**
   * The list returns to the top and is reset before the new data goes in, so positions restart at
   * 0.
   */
  @Override
  public void setRefreshData(List<DiscoverItem> data) {
    recyclerView.scrollToPosition(0);
    adapter.reset();
    adapter.appendData(data);
    // The short delay lets the new rows be laid out before the layout manager is asked which
    // positions are visible.
    postDelayed(this::reportVisibleItems, 50);
  }

  /**
   * Builds "position#id#language" entries joined with commas, skipping null items and ids already
   * seen. For example, if positions 1 to 3 are visible and id b at 2 was seen, the report is
   * "1#a#en,3#c#hi".
   */
  private void reportVisibleItems() {
    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
    StringBuilder sb = new StringBuilder();
    // The loop uses firstVisibleItem as its counter, so the text holds adapter positions, which
    // include any header.
    for (; firstVisibleItem <= lastVisibleItem; firstVisibleItem++) {
      View itemView = layoutManager.findViewByPosition(firstVisibleItem);
      if (itemView != null) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
        if (holder instanceof DiscoverAdapter.DiscoverViewHolder) {
          DiscoverAdapter.DiscoverViewHolder discoverViewHolder =
              (DiscoverAdapter.DiscoverViewHolder) holder;
          DiscoverItem item = discoverViewHolder.getItem();
          if (item == null || seenHashtags.contains(item.getId())) {
            continue;
          }
          seenHashtags.add(item.getId());
          sb.append("" + firstVisibleItem);
          sb.append("#" + item.getId());
          sb.append("#" + item.getLanguage());
          // The comma is added before knowing whether a later item will be skipped, so a trailing
          // comma is removed below.
          if (firstVisibleItem < lastVisibleItem) {
            sb.append(",");
          }
        }
      }
    }
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
      sb.setLength(sb.length() - 1);
    }
    // Nothing is reported when every visible item was null or already seen.
    if (presenter != null && sb.length() > 0) {
      presenter.reportVisibleHashtags(sb.toString());
    }
  }

  @Override
  public void appendData(List<DiscoverItem> data) {
    adapter.appendData(data);
  }

  @Override
  protected boolean isListEmpty() {
    return adapter.getDataCount() <= 0;
  }

  /**
   * Returns true only when the data source started a request (code 0). The labels reload on every
   * call, even when the request is refused.
   */
  @Override
  protected boolean requestPage(int page) {
    presenter.refreshLabels();
    // 0 means the request was started
    return presenter.requestPage(page) == 0;
  }

  @Override
  public PresenterCallbacks getPresenter() {
    return presenter;
  }

  /**
   * Each cell gets the full spacing on its top and outer side and half the spacing on the side
   * next to the other column, so both columns have equal gaps. The label header gets no left or
   * top offset.
   */
  public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
      outRect.top = spacing;
      outRect.left = spacing;
      outRect.right = spacing;
      // With spacing 48px, the left column gets left 48 and right 24, and the right column gets
      // left 24 and right 48, which makes 48 between them.
      if (params.getSpanIndex() == 0) {
        outRect.right = spacing / 2;
      }
      if (params.getSpanIndex() == 1) {
        outRect.left = spacing / 2;
      }
      if (view instanceof DiscoverLabelView) {
        outRect.left = 0;
        outRect.top = 0;
      }
    }
  }
}
