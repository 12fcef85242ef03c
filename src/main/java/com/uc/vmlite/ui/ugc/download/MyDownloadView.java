/*
 * Renders the download manager list, serving as the contract's view and as the
 * DownloadActionListener handed to the adapter, which forwards share, download and preview to the
 * presenter. onFinishInflate builds the list in code: a two-column grid RecyclerView in the
 * content container, a sticky group header over it, scroll and click listeners, and a loading view
 * shown until showItems. showItems copies the given rows into items, sorts them newest first and
 * regroups them into groupedItems, which the adapter displays. A long press enters edit mode,
 * where selections drive the delete and share buttons; back or a confirmed delete leaves it.
 */
package com.uc.vmlite.ui.ugc.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.share.ShareHelper2;
import com.uc.vmlite.ui.ugc.download.DownloadContract.DownloadPresenter;
import com.uc.vmlite.ui.ugc.download.DownloadContract.DownloadView;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;
import com.uc.vmlite.ui.ugc.download.show.DownloadListAdapter;
import com.uc.vmlite.ui.ugc.download.show.GroupItemView;
import com.uc.vmlite.ui.ugc.download.source.SourceDialog;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppCacheChecker;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.DrawableUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDownloadView extends RelativeLayout implements View.OnClickListener,
        DownloadView, DownloadActionListener {

    /**
     * Set only by bindPresenter and passed to every report call in this view.
     */
    private String referrer;
    private DownloadPresenter presenter;

    // Content view
    private FrameLayout contentContainer;
    private GroupItemView groupHeader;
    private View emptyView, loadingView;
    private RecyclerView recyclerView;
    private DownloadListAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * True from a long press until handleBackPressed runs; while true, the group header's source
     * button is hidden and its clicks are ignored.
     */
    private boolean editMode = false;
    /**
     * The selection is keyed by getUrl(). Selecting the same key twice keeps one entry, the later
     * object.
     */
    private HashMap<String, DownloadItemData> selectedItems = new HashMap<>();

    // For jump view
    private TextView jumpButton;

    // Check to delete
    private TextView offlineButton, deleteButton, shareButton;
    private View deleteContainer;

    /**
     * Flat data rows from the last non-empty showItems, kept newest first; onItemFocused positions
     * index this list, and onItemPreview passes it whole.
     */
    private List<DownloadItemData> items = new ArrayList<>();
    /**
     * The exact list the adapter shows: items plus divider rows and the trailing blank row.
     * Adapter and layout positions therefore index this list rather than items.
     */
    private List<DownloadItemData> groupedItems = new ArrayList<>();
    private SourceDialog sourcePicker;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // offline video button
        offlineButton = findViewById(R.id.tv_offline_button);
        deleteButton = findViewById(R.id.tv_delete_button);
        shareButton = findViewById(R.id.tv_share_button);
        deleteContainer = findViewById(R.id.view_delete_container);
        ViewUtils.setIconFont(offlineButton);

        // List
        contentContainer = findViewById(R.id.view_download_content_container);

        // Recycler view
        recyclerView = new RecyclerView(getContext());
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300);
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2, DeviceUtils.dpToPx(1f, getContext())));
        recyclerView.setItemAnimator(animator);
        // Fixed size holds because the list is added to the container at match-parent in both
        // directions, so adapter changes need not re-measure it.
        recyclerView.setHasFixedSize(true);
        contentContainer.addView(recyclerView,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        adapter = new DownloadListAdapter(this);
        layoutManager = new GridLayoutManager(getContext(), 2);
        // The grid has 2 columns and the adapter decides per position how many a row takes,
        // letting rows of different types span one or both.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSizeForType(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Init group header
        initGroupHeader();

        // init scroll listener
        initScrollListener();

        // Bind click listeners
        bindClickListeners();

        // Show loading
        showLoading();

        updateOfflineButton();
    }


    private void updateOfflineButton() {
        if (SwitchConfig.isOfflineVideoEnabled()) {
            offlineButton.setVisibility(View.VISIBLE);
        } else {
            offlineButton.setVisibility(View.GONE);
        }
    }

    /**
     * The header is added to the container after the RecyclerView, so FrameLayout draws it on top
     * of the list at its top edge, where the scroll listener relabels and shifts it.
     */
    private void initGroupHeader() {
        groupHeader = new GroupItemView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.general_size_32dp));
        layoutParams.gravity = Gravity.TOP;
        contentContainer.addView(groupHeader, layoutParams);

        groupHeader.setSourceButtonClickListener(v -> onGroupHeaderClick(v));
        groupHeader.showSourceButton();
    }

    private void onGroupHeaderClick(View v) {
        if (editMode) return;
        showSourcePicker();
        DownloadEventReport.reportDownloadSource();
        DownloadVideoReport.reportFilterChannelClick(referrer);
    }

    private void showSourcePicker() {
        // The picker is created on first use and reused afterwards, so its listener is attached
        // only once.
        if (null == sourcePicker) {
            sourcePicker = new SourceDialog((Activity) getContext());
            sourcePicker.setListener(list -> onSourceSelected(list));
        }
        sourcePicker.show();
    }

    private void onSourceSelected(List list) {
        presenter.queryItems(list);
        DownloadVideoReport.reportChannelTypeWindow(referrer, list);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // group header
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                String groupText = adapter.getItemName(firstVisibleItemPosition);
                if (!TextUtils.equals(groupHeader.getText(), groupText)) {
                    groupHeader.setData(groupText);
                    return;
                } else {
                    // With the names equal, the child under the header's horizontal center, 5 px
                    // below the list top, is probed; its content description becomes the label
                    // when it is non-empty and different.
                    View middleItem = recyclerView.findChildViewUnder(groupHeader.getMeasuredWidth() / 2, 5);
                    if (null != middleItem &&
                            !TextUtils.isEmpty(middleItem.getContentDescription()) &&
                            !TextUtils.equals(groupHeader.getText(), String.valueOf(middleItem
                                    .getContentDescription()))) {
                        groupHeader.setData(String.valueOf(middleItem.getContentDescription()));
                    }
                }

                // set translate for group header
                View topChild = recyclerView.findChildViewUnder(0, groupHeader.getHeight() + 1);
                if (null == topChild) return;

                View nextChild = topChild;
                if (nextChild != null && nextChild.getTag() != null) {
                    int tag = (int) nextChild.getTag();
                    int dy2 = nextChild.getTop();
                    // Tag 2 pushes the header up: with a 32 px header and a row top at 20, the
                    // translation is 20 - 32 = -12, so the header's bottom meets the row's top.
                    // Once that top is at or above 0, the header returns to 0. Tag 3 also resets
                    // to 0, and other tags leave the translation unchanged.
                    if (tag == 2) {
                        if (dy2 > 0) {
                            int flTitleDy = dy2 - groupHeader.getMeasuredHeight();
                            groupHeader.setTranslationY(flTitleDy);
                        } else {
                            groupHeader.setTranslationY(0);
                        }
                    } else {
                        if (tag == 3) {
                            groupHeader.setTranslationY(0);
                        }
                    }
                }
            }
        });
    }

    private void showLoading() {
        if (null == loadingView) {
            // Inflated once into the content container; later calls only show it again.
            loadingView = LayoutInflater.from(getContext()).inflate(R.layout.ugc_video_list_loading, this, false);
            contentContainer.addView(loadingView);
        }
        loadingView.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        // Relies on showLoading having run in onFinishInflate; before that, loadingView is null.
        loadingView.setVisibility(GONE);
    }

    private void hideEmpty() {
        if (null == emptyView) return;
        emptyView.setVisibility(GONE);
    }

    private void bindClickListeners() {
        offlineButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteContainer.setOnClickListener(this);
        // A second scroll listener: each time scrolling comes to rest, newly visible items are
        // counted for the show report.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    markVisibleItemsShown();
                }
            }
        });
    }

    public MyDownloadView(Context context) {
        super(context);
    }

    public MyDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindPresenter(DownloadPresenter presenter, String refer) {
        this.presenter = presenter;
        this.referrer = refer;
    }

    @Override
    public void showItems(List<DownloadItemData> list) {
        hideLoading();
        // For a null or empty list the empty view is shown, while items, groupedItems and the
        // adapter keep their previous contents behind the hidden RecyclerView.
        if (null == list || list.size() == 0) { // Show the empty view.
            showEmpty();
            return;
        }
        hideEmpty();
        // The delete and share buttons stay unclickable until the next selection change enables
        // them.
        deleteButton.setClickable(false);
        shareButton.setClickable(false);
        recyclerView.setVisibility(View.VISIBLE);
        items.clear();
        items.addAll(list);
        // items is sorted before grouping so it stays newest first for onItemPreview and
        // onItemFocused, even though groupByDate sorts each group on its own.
        DownloadListSorter.sortByTime(items);
        regroupItems();
        // Update group header
        groupHeader.setData(adapter.getItemName(0));

        // The 50 ms delay gives the RecyclerView time to lay out the new children before
        // markVisibleItemsShown reads them.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                markVisibleItemsShown();
            }
        }, 50);
    }

    private void regroupItems() {
        // groupByDate returns a new list each time; it replaces groupedItems and is handed to the
        // adapter, followed by a full refresh.
        groupedItems = DownloadListSorter.groupByDate(getContext(), items);
        adapter.setItems(groupedItems);
        adapter.notifyDataSetChanged();
    }

    private void showEmpty() {
        // Inflated once; the top margin uses the same dimension as the group header's height, so
        // the message sits below the header, with an equal bottom margin.
        if (null == emptyView) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.download_manager_empty_view, this, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.general_size_32dp);
            layoutParams.bottomMargin = layoutParams.topMargin;
            contentContainer.addView(emptyView, layoutParams);
            ((TextView) emptyView.findViewById(R.id.tv_message)).setText(R.string.download_data_empty);
        }
        emptyView.setVisibility(View.VISIBLE);
        groupHeader.setData(getResources().getString(R.string.download_date_today));
        recyclerView.setVisibility(View.GONE);

        // Report show empty
        DownloadVideoReport.reportBlankPageShow(referrer);

        // On every showEmpty call the jump button is looked up again, restyled with a 6 dp red
        // rounded background and given a new listener, and the blank page is reported again.
        jumpButton = emptyView.findViewById(R.id.tv_jump_button);
        int defaultCornerRadius = DeviceUtils.dpToPx(6f, getContext());
        int color = getResources().getColor(R.color.app_red);
        jumpButton.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(defaultCornerRadius, color));
        jumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openWaStatusList("download_manager");
                DownloadVideoReport.reportFriendsStatusClick(referrer);
            }
        });

        // Update jump button visibility
        updateJumpButton();
    }

    private void updateJumpButton() {
        // The cache check runs on a background task, and only the visibility change and the show
        // report are posted back to the main thread; the show is reported only when the button
        // becomes visible.
        BackgroundTask.fromRunnable(new Runnable() {
            @Override
            public void run() {
                boolean hasWaCache = WhatsAppCacheChecker.hasWaVideoCache();
                BackgroundTask.fromRunnableBuilder(new Runnable() {
                    @Override
                    public void run() {
                        if (hasWaCache) {
                            jumpButton.setVisibility(View.VISIBLE);
                            // Report show jump status
                            DownloadVideoReport.reportFriendsStatusShow(referrer);
                        } else {
                            jumpButton.setVisibility(View.GONE);
                        }
                    }
                }).runOnMainThread(true).build().execute();
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        // deleteContainer is registered here too but matches no case, so taps on the bar itself
        // are absorbed without action.
        switch (v.getId()) {
            case R.id.tv_offline_button:
                NavigationUtils.openOfflineVideo("download_manager");
                DownloadEventReport.reportDownloadButtonClick();
                DownloadVideoReport.reportOfflineVideo(referrer);
                break;
            case R.id.tv_delete_button:
                confirmDelete();
                break;
            case R.id.tv_share_button:
                shareSelected();
                break;
        }
    }

    /**
     * Selected rows are removed from items by equality, and their data goes to the presenter only
     * after the view has updated.
     */
    private void deleteSelected() {
        List<DownloadItemData> data = new ArrayList<>();
        for (DownloadItemData itemData : selectedItems.values()) {
            data.add(itemData);
            items.remove(itemData);
        }

        // Deleting the last row shows the empty view and leaves edit mode here; otherwise the
        // remaining rows are regrouped.
        if (items.size() == 0) {
            showEmpty();
            handleBackPressed();
        } else {
            regroupItems();
        }
        // data is a separate list, so clearing the selection does not empty what the presenter
        // receives.
        selectedItems.clear();
        presenter.onItemsDeleted(data);

        // Reset button
        deleteButton.setSelected(false);
        deleteButton.setClickable(false);

        shareButton.setSelected(false);
        shareButton.setClickable(false);
    }

    private void confirmDelete() {
        DialogHelper dialog = new DialogHelper(this.getContext());
        String dialogTitle = getResources().getString(R.string.download_delete_dialog_title);
        String dialogMsg = getResources().getString(R.string.download_delete_dialog_content);
        // Inside this method, deleteButton is this label string, which shadows the button field.
        String deleteButton = getResources().getString(R.string.download_delete_dialog_confirm_button);
        String cancelButton = getResources().getString(R.string.download_delete_dialog_cancel_button);

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        };

        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                deleteSelected();
                // Leaves edit mode after a delete; when deleteSelected already left it because the
                // list emptied, this second call finds editMode false and does nothing.
                handleBackPressed();
            }
        };

        dialog.showConfirmCancelDialog(dialogTitle, dialogMsg, deleteButton, cancelButton,
                deleteListener, cancelListener);
    }

    @Override
    public void onItemSelected(DownloadItemData data) {
        // Keyed by URL, so two rows with the same URL count once, and the counts below are of
        // distinct URLs.
        selectedItems.put(data.getUrl(), data);
        deleteButton.setClickable(selectedItems.size() > 0);
        // Red when something is selected, grey otherwise
        deleteButton.setTextColor(getResources().getColor(selectedItems.size() > 0
                ? R.color.app_red : R.color.app_grey));
        deleteButton.setSelected(selectedItems.size() > 0);

        shareButton.setClickable(selectedItems.size() > 0);
        shareButton.setSelected(selectedItems.size() > 0);
        // With 3 selected, the share label becomes the share string followed by (3).
        setShareButtonText(selectedItems.size());
    }

    @Override
    public void onItemDeselected(DownloadItemData data) {
        // Removes the item's key from the selection and refreshes the buttons using the same rules
        // as onItemSelected.
        selectedItems.remove(data.getUrl());
        deleteButton.setClickable(selectedItems.size() > 0);
        deleteButton.setSelected(selectedItems.size() > 0);

        // Red when something is selected, grey otherwise
        deleteButton.setTextColor(getResources().getColor(selectedItems.size() > 0
                ? R.color.app_red : R.color.app_grey));

        shareButton.setClickable(selectedItems.size() > 0);
        shareButton.setSelected(selectedItems.size() > 0);
        setShareButtonText(selectedItems.size());
    }

    @Override
    public void onItemPreview(DownloadItemData data) {
        // The flat items list is passed, so no divider or blank rows reach the presenter.
        presenter.onItemPreview(items, data);
    }

    @Override
    public void onItemShare(DownloadItemData data) {
        presenter.onItemShare(data);
    }

    @Override
    public void onItemDownload(DownloadItemData data, DownloadListener listener) {
        presenter.onItemDownload(data, listener);
    }

    @Override
    public void onItemLongClick(DownloadItemData data) {
        // Enter edit mode
        editMode = true;
        // A long press only switches the mode; the pressed row is not added to the selection here.
        enterEditUi();

        // Report edit button click
        DownloadVideoReport.reportEditButtonClick(referrer);
    }

    private void enterEditUi() {
        adapter.setSelectionMode(true);
        // Hide group header button
        groupHeader.hideSourceButton();
        // Entering edit mode starts both buttons unselected and the delete text grey, whatever
        // state the last session left.
        deleteButton.setTextColor(getResources().getColor(R.color.app_grey));
        deleteContainer.setVisibility(View.VISIBLE);
        deleteButton.setSelected(false);
        // Share button
        shareButton.setSelected(false);
    }

    @Override
    public boolean handleBackPressed() {
        // exit edit mode if the mode is true
        if (editMode) {
            editMode = false;
            exitEditUi();
            // Returning true reports that the press was used up leaving edit mode; false means
            // nothing was handled.
            return true;
        }
        return false;
    }

    private void exitEditUi() {
        adapter.setSelectionMode(false);
        deleteContainer.setVisibility(View.GONE);
        deleteButton.setClickable(false);
        shareButton.setClickable(false);
        groupHeader.showSourceButton();
        // Resets the share label to the plain string and drops the selection; the delete text
        // color is set again by the next enterEditUi.
        setShareButtonText(0);
        selectedItems.clear();
    }

    @Override
    public void onItemFocused(int position) {
        // position indexes the flat items list, and the row is found in groupedItems by file path,
        // scrolling to the first match. Position 0, the newest row, lands at grouped index 1, just
        // after the first divider.
        if (position < 0 || position >= items.size()) return;
        DownloadItemData targetItem = items.get(position);
        for (int i = 0; i < groupedItems.size(); i++) {
            DownloadItemData item = groupedItems.get(i);
            if (TextUtils.equals(targetItem.getFilePath(), item.getFilePath())) {
                layoutManager.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void updateItem(DownloadItemData data) {
        // Rows are matched by id and only the new flag is copied, then the whole adapter is
        // refreshed; an id not in groupedItems changes nothing.
        for (DownloadItemData item : groupedItems) {
            if (TextUtils.equals(data.getId(), item.getId())) {
                item.setNew(data.isNew());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void markVisibleItemsShown() {
        // Visible item
        int count = recyclerView.getChildCount();
        int shownCount = 0, shownWaCount = 0;
        View visibleItem;
        RecyclerView.ViewHolder viewHolder;
        DownloadItemData itemData;
        for (int index = 0; index < count; index++) {
            visibleItem = recyclerView.getChildAt(index);
            viewHolder = recyclerView.getChildViewHolder(visibleItem);
            if (null != viewHolder &&
                    viewHolder instanceof DownloadListAdapter.ItemViewHolder) {
                itemData = ((DownloadListAdapter.ItemViewHolder) viewHolder).downloadView.getBindData();
                if (null != itemData && !itemData.isShown()) { // first show
                    itemData.setShown(true);
                    // File type 2 rows are counted in shownWaCount and all others in shownCount;
                    // the report is sent only when one of the two counts is above zero.
                    if (itemData.getFileType() == 2) {
                        // report show images
                        shownWaCount++;
                    } else {
                        // report show videos
                        shownCount++;
                    }
                }
            }
        }
        if (shownCount > 0 || shownWaCount > 0) {
            // Report show
            DownloadVideoReport.reportShowItem(referrer, shownCount, shownWaCount);
        }
    }

    private void setShareButtonText(int num) {
        if (num <= 0) {
            shareButton.setText(BaseApplication.getStringById(R.string.ugc_video_share));
        } else {
            shareButton.setText(BaseApplication.getStringById(R.string.ugc_video_share) + "("
                    + num + ")");
        }
    }

    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (DownloadItemData downloadItemData : selectedItems.values()) {
            // Each selected row's file path is parsed as a Uri; a plain path gives a Uri with no
            // scheme.
            Uri uri = Uri.parse(downloadItemData.getFilePath());
            uris.add(uri);
        }
        // The share text is the status share message with a link appended directly, with no
        // separator.
        ShareHelper2.shareMultiple(getContext(), uris,
                getContext().getString(R.string.whatsapp_status_share_msg)
                        + "http://share.example/app");

        // Report in download manager
        DownloadEventReport.reportShareVideos(uris.size());
        DownloadVideoReport.reportShareVideosMulti(referrer, uris.size());
    }
}
