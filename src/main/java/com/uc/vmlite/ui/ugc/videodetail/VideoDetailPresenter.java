/*
 * Drives the video detail page. It builds the container, pager adapter and snap helper around a
 * DataSource taken from route params, keeps the title, publish and comment bars bound to the
 * current page, and answers chain actions raised by its views. The constructor creates the bars
 * and reads the intent and route params. onCreateImpl then builds the content views, so container
 * and pageManager exist only from onCreate on. Lifecycle callbacks fan out to the pager and each
 * bar in matching create/destroy and start/stop pairs. Actions that ActionHandler does not handle
 * pass on to the dispatcher given to the constructor. Close reasons are written to ReferStore
 * under close_type.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.tracker.UgcTracker;
import com.uc.elverix.api.pool.ItemFilter;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.common.LabelItem;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mediaplayer.preload.PreloadFacade;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.m.request.UninterestRequest;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.DetailDuetStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.ItemUpdateListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiHelper;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.VisitedIdCache;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentPresenter2;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.ui.ugc.videodetail.content.stable.comment.CommentTreeController;
import com.uc.vmlite.ui.ugc.videodetail.content.stable.publish.PublishController;
import com.uc.vmlite.ui.ugc.videodetail.content.stable.titlebar.TitleBarController;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.ui.ugc.videodetail.e.AcceptAllFilter;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceListener;
import com.uc.vmlite.ui.ugc.videodetail.e.EmptyDataSource;
import com.uc.vmlite.ui.ugc.videodetail.e.NoOpPositionListener;
import com.uc.vmlite.ui.ugc.videodetail.e.PositionListener;
import com.uc.vmlite.ui.ugc.videodetail.pager.FilteredPageList;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.ui.ugc.videodetail.pager.VideoPagerAdapter;
import com.uc.vmlite.ui.ugc.videodetail.pager.VideoPagerSnapHelper;
import com.uc.vmlite.ui.ugc.videodetail.d.VolumeController;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.HomeKeyWatcher;
import com.uc.vmlite.utils.ToastUtils;

import java.util.Map;

/**
 * 详情页的 Presenter
 *
 */
class VideoDetailPresenter
        extends LifecyclePresenter
        implements ContentEventListener, VideoContentCallback, CommentTreeController.CommentEventListener,
        PublishController.ControllerHost, VideoDetailContainer.ContainerCallback, VideoDetailContainer.InputListener,
        HomeKeyWatcher.HomeKeyListener {

    /**
     * Taken from the "request" route param, or a NoOpPositionListener when absent, so
     * ActionHandler can call it without null checks.
     */
    private PositionListener request;

    private HomeKeyWatcher homeKeyWatcher;
    //数据源
    private DataSource<UGCVideo> dataSource;
    //页面监听器
    private PageChangeListener pageListener;
    //数据预测器（数据过滤器）
    private ItemFilter<UGCVideo> dataPredictor;
    //事件分发器
    private ChainNode eventDispatcher;

    //所在Context
    private Context context;
    //页面容器
    private VideoDetailContainer container;
    //列表 Adapter
    private VideoPagerAdapter pageController;
    // 分页管理器
    private VideoPagerSnapHelper pageManager;

    //Bars
    private TitleBarController titleBar;
    private PublishController publishBar;
    private CommentTreeController commentPanel;
    //声音控制器
    private VolumeController volumeController;

    /**
     * Order matters. initBars must run before handleIntent, which sets the comment panel keyword.
     * initRouterComponents must run before onCreateImpl builds the content views from dataSource.
     */
    VideoDetailPresenter(Context context, Intent intent, ChainNode eventDispatcher) {
        this.context = context;
        //未处理的Event再往上层抛出
        this.eventDispatcher = new ChainNode(new ActionHandler()).setNext(eventDispatcher);

        initBars();
        handleIntent(intent);
        initRouterComponents(context);
        initVolumeController();
    }

    private void initVolumeController() {
        volumeController = new VolumeController();
        // The context must be an Activity here; the same cast appears in isActivityFinishing,
        // openAuthorProfile and autoSlideNext.
        volumeController.lowerVolumeIfQuiet((Activity) context);
    }

    private void handleIntent(Intent intent) {
        // A missing intent or missing extras skips both saving the refer and setting the comment
        // keyword.
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        //保存页面来源
        String refer = bundle.getString("refer");
        ReferStore.saveScene(context, refer, "UGCVideoDetail");
        //评论id
        String commentId = bundle.getString("comment_id");
        // Bundle.getString gives null when "comment_id" is absent, and that null is passed on as
        // the keyword.
        commentPanel.setKeyword(commentId);
    }

    private void initRouterComponents(Context context) {
        RouteParams params = RouteParams.fromActivity(context);
        request = (PositionListener) params.get("request");
        if (request == null) {
            request = new NoOpPositionListener();
        }
        // A missing filter becomes AcceptAllFilter. The adapter, the snap helper and the filtered
        // list then share that one instance.
        dataPredictor = (ItemFilter) params.get("data_predictor");
        if (dataPredictor == null) {
            dataPredictor = new AcceptAllFilter();
        }
        DataSource<UGCVideo> dataSource = (DataSource) params.get("data_source");
        PageChangeListener pageChangeListener = (PageChangeListener) params.get("page_listener");
        //数据源为空则使用空数据源
        if (dataSource == null) {
            // With no source, an empty source is used and the caller's page listener is kept as
            // given, even if it is null.
            this.dataSource = new EmptyDataSource();
            this.pageListener = pageChangeListener;
        } else {
            // Otherwise the source is wrapped with the filter and the original listener, and the
            // wrapper itself becomes pageListener.
            this.dataSource = new FilteredPageList<>(dataSource, dataPredictor, pageChangeListener);
            this.pageListener = (FilteredPageList<UGCVideo>) this.dataSource;
        }
    }

    private void initContentViews() {
        // The adapter and the snap helper get the same dataSource and dataPredictor instances.
        pageController = new VideoPagerAdapter(dataSource, dataPredictor, eventDispatcher, this);

        pageManager = new VideoPagerSnapHelper(context, dataSource, dataPredictor);
        pageManager.addPageListener(pageListener);
        // Each page change rebinds all three bars to the new item and passes both indexes to
        // PreloadFacade. For example, moving from page 3 to 4 binds item 4 and passes (3, 4).
        pageManager.addPageListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                titleBar.setVideo(dataSource.getItem(newPage));
                publishBar.bindVideo(dataSource.getItem(newPage));
                commentPanel.setVideo(dataSource.getItem(newPage));
                PreloadFacade.updatePlayingPosition(oldPage, newPage, dataSource);
            }
        });

        //构建根布局
        container = new VideoDetailContainer(context, eventDispatcher, this);
        container.setBackgroundColor(context.getResources().getColor(R.color.app_black));
        // The list was added when the container was built, then come the title bar, the comment
        // panel overlay and the publish bar. Later children draw on top, so the publish bar sits
        // above the comment panel, which covers the title bar.
        container.setAdapter(pageController)
                .attachSnapHelper(pageManager)
                .addTopView(titleBar)
                .addOverlayView(commentPanel)
                .addBottomView(publishBar);

        //监听键盘状态改变
        container.setKeyboardListener(new VideoDetailKeyBoardLayout.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean shown, int nextHeight) {
                publishBar.onKeyboardChanged(shown, nextHeight);
            }
        });

        //数据源事件监听
        dataSource.addListener(new DataSourceListener() {
            @Override
            public void onLoadStarted() {
                //重置页面
                pageController.notifyDataSetChanged();
                container.stopRefresh();
            }

            @Override
            public void onError(Exception exception) {
                if (isActivityFinishing()) return; //如果Activity已经被finish 不处理错误信息
                //加载错误时去除刷新
                if (container.isRefreshing() && (exception instanceof ApiException))
                    ToastUtils.showShortRes(R.string.g_network_error);
                // Runs on every error, toast or not, so the spinner and reachedEnd are always
                // reset.
                container.stopRefresh();
            }

            @Override
            public void onProgress(int from, int to) {
                // Each progress step adds rows and also ends any refresh state.
                pageController.notifyItemRangeInserted(from, to);
                container.stopRefresh();
            }

            @Override
            public void notifyDataChanged() {
                // Only the row at the current page is redrawn when the data changes.
                int currentPage = pageManager.getCurrentPage();
                pageController.notifyItemChanged(currentPage);
            }
        });
    }

    private void initBars() {
        titleBar = new TitleBarController(context, eventDispatcher, this);
        publishBar = new PublishController(context, this);
        commentPanel = new CommentTreeController(context, this);
        publishBar.setListener(this);
    }

    @Override
    protected void onCreateImpl(Bundle savedState) {
        // Paired with dataSource.onPause in onDestroyImpl.
        dataSource.onResume();

        publishBar.onCreate(savedState);
        titleBar.onCreate(savedState);
        commentPanel.onCreate(savedState);

        // Must come before the pageManager calls below, since it creates pageManager and
        // container.
        initContentViews();

        pageManager.onCreate(savedState);
        // Opens on the position the data source reports as the starting one.
        pageManager.scrollToPosition(dataSource.getPosition());

        //注册Home键监听
        registerHomeKeyWatcher();
        //详情页数据统计
        reportDetailClick();
    }

    @Override
    protected void onStartImpl() {
        //统计埋点
        UgcTracker.trackDetailPlayEnter();

        // Registers the container's layout listener; onStopImpl unregisters it with hide.
        container.show();
        pageManager.onStart();
        titleBar.onStart();
        commentPanel.onStart();
        publishBar.onStart();

        VideoPlayStatistics.markDuetStart();
        // Preload scene support is on only between onStart and onStop.
        PreloadFacade.setSceneSupport(true);
    }

    @Override
    protected void onStopImpl() {
        //统计埋点
        UgcTracker.trackDetailPlayExit();

        container.hide();
        pageManager.onStop();
        titleBar.onStop();
        commentPanel.onStop();
        publishBar.onStop();
        PreloadFacade.setSceneSupport(false);

        VideoPlayStatistics.reportDuetExit();
    }

    @Override
    protected void onDestroyImpl() {
        unregisterHomeKeyWatcher();
        pageManager.onDestroy();
        titleBar.onDestroy();
        publishBar.onDestroy();
        commentPanel.onDestroy();
        dataSource.onPause();

        //删除id缓存
        VisitedIdCache.clearAll();
        DownloadManager2.getInstance().notifyUnseenDownloads();
        volumeController.unregister();
        PreloadFacade.onPlayExit();
    }

    /**
     * 处理返回键事件
     */
    boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        //处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //优先关闭表情框
            if (publishBar.isEmojiShown()) {
                // Closes the emoji panel by telling the publish bar the keyboard is hidden, with
                // height -1.
                publishBar.onKeyboardChanged(false, -1);
                return true;
            }
            //次之关闭评论面板
            if (commentPanel.isPanelShowing()) {
                commentPanel.hidePanel();
                // After the panel hides, the pager is started again.
                pageManager.onStart();
                return true;
            }
        }

        //统计返回键
        ReferStore.putInt(context, "close_type", 2);
        // Reached for any key not consumed above, not only back, and records close_type 2 first.
        // Returning false leaves default handling to the caller.
        return false;
    }

    /**
     * 处理触屏后收起键盘
     */
    boolean handleTouchEvent(MotionEvent event) {
        // Only a touch-down while the keyboard is shown can be consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && container.isKeyboardShown()) {
            float touchY = event.getY();
            // The touch must land above the keyboard band plus 60 dp. Example: screen 1920 px,
            // keyboard 800 px, 60 dp = 180 px at density 3, so the limit is 940. A touch at y=500
            // hides the keyboard and is consumed; y=1000 falls through.
            if (touchY < DeviceUtils.getScreenHeight(context) - EmojiHelper.getSoftKeyboardHeight() - DensityUtils.dpToPx(context, 60.0F)) {
                publishBar.hideKeyboard();
                return true;
            }
        }
        return false;
    }

    View getContainerView() {
        return container;
    }

    @Override
    public void onEvent(int action, Map<String, Object> args) {
        switch (action) {
            // Cases are view ids from the content views, not chain action numbers.
            case R.id.detail_content_comment_layout: //打开评论列表面板
                commentPanel.showPanel(true);
                publishBar.showPublishView();
                break;
            case R.id.detail_content_simple_comment_hint://点击【写评论】
                publishBar.showPublishView();
                //弹起键盘
                publishBar.focusInput();
                CommentStats.reportStartComment("et");
                break;
            case R.id.detail_content_simple_comment_emoji:
                publishBar.showPublishView();
                publishBar.showEmojiPanel();
                CommentStats.reportStartComment("emoji");
                break;
            case R.id.detail_publish_post://点击【发布评论】
                handlePublish(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void onKeyboardChanged(boolean shown, int nextHeight) {
        publishBar.onKeyboardChanged(shown, nextHeight);
    }

    @Override
    public void onLocate(int type, CommentItem bean) {
        // onLocate and onReply lead to the same publish-bar reply request.
        publishBar.onReplyRequested(type, bean);
    }

    @Override
    public void onCommentPosted() {
        // The current page's holder may not be a VideoContentPresenter2; then nothing is updated.
        VideoContentPresenter2 presenter = pageManager.getCurrentHolder(VideoContentPresenter2.class);
        if (presenter == null) return;
        presenter.updateCommentCount();
    }

    @Override
    public void onReply(int type, CommentItem bean) {
        publishBar.onReplyRequested(type, bean);
    }

    /**
     * Only refreshes the current page's comment count.
     */
    private void refreshCommentCount() {
        VideoContentPresenter2 presenter = pageManager.getCurrentHolder(VideoContentPresenter2.class);
        if (presenter == null) return;
        presenter.refreshCommentCount();
    }

    @Override
    public void onDismissRequested() {
        publishBar.hideKeyboard();
    }

    @Override
    public void onPanelHidden() {
        publishBar.hidePublishView();
        // Null checks are needed because pageManager and container are created only in
        // onCreateImpl, while the bars exist from the constructor.
        if (pageManager != null) pageManager.activateCurrent();
        if (container != null) container.setInputWindowMonitor(false);
    }

    @Override
    public void onPanelShown() {
        // The input window monitor stays on only while the comment panel is shown.
        if (container != null) container.setInputWindowMonitor(true);
    }

    private void handlePublish(Map<String, Object> args) {
        // publish_content must be present, because its bytes are encoded below.
        String content = (String) args.get("publish_content");
        CommentItem replyComment = (CommentItem) args.get("reply_comment_bean");

        // A missing key counts as false; when present, it must hold a Boolean.
        boolean isCheckLogin = args.containsKey("comment_from_login")
                && (boolean) args.get("comment_from_login");

        // An empty id means a top-level comment with no reply target.
        String commentId = (replyComment != null) ? replyComment.getCommentId() : "";

        // The text is sent as Base64 of its platform-default-charset bytes, using the DEFAULT
        // flags.
        commentPanel.publishComment(commentId, Base64.encodeToString(content.getBytes(), Base64.DEFAULT),
                replyComment, new ItemUpdateListener<CommentItem>() {
                    @Override
                    public void onItemLoaded(int request, CommentItem bean) {
                        // Gives input back to the publish bar once the item reports loaded.
                        publishBar.restoreInput();
                    }

                    @Override
                    public void onItemUpdated(int result, CommentItem bean) {
                        refreshCommentCount();
                        // The count is always refreshed, but the success toast shows only when the
                        // panel is hidden.
                        if (commentPanel.isPanelShowing()) return;
                        ToastUtils.showShortRes(R.string.comment_success);
                    }

                    @Override
                    public void onError(int request, LabelItem error) {
                        // Errors are shown only while the panel is open. A non-empty server label
                        // is preferred over the generic failure text.
                        if (!commentPanel.isPanelShowing()) return;

                        if (error != null && !TextUtils.isEmpty(error.getLabel())) {
                            ToastUtils.showShort(error.getLabel());
                        } else {
                            ToastUtils.showShortRes(R.string.comment_fail);
                        }
                    }
                }, isCheckLogin);
    }

    @Override
    public boolean isInputLocked() {
        // The publish bar's input counts as locked whenever the comment panel is showing.
        return commentPanel.isPanelShowing();
    }

    /**
     * Returns true for every listed action and false otherwise, so unhandled actions go to the
     * next node in the chain. Cases 3 and 4 answer queries by setting the payload instead of
     * acting.
     */
    private class ActionHandler implements ChainHandler {

        @Override
        public boolean handle(int action, ChainData data) {
            switch (action) {
                case 1:
                    // Action 1 selects 2 and action 2 selects 1; cases 3 and 4 query the same two
                    // values in that order.
                    request.onSelected(2);
                    break;
                case 2:
                    request.onSelected(1);
                    break;
                case 3:
                    data.setPayload(request.isSelectable(2));
                    break;
                case 4:
                    data.setPayload(request.isSelectable(1));
                    break;
                case 5:
                    ReferStore.putInt(context, "close_type", 4);
                    break;
                case 6:
                    openAuthorProfile(data);
                    break;
                case 8:
                    // Opens the more menu only while the swipe helper is not scrolling, then
                    // cancels the container's touch tracking.
                    if (!container.isScrolling()) {
                        titleBar.onMoreClick();
                        container.cancelTouch();
                    }
                    break;
                case 9:
                    autoSlideNext(false);
                    break;
                case 10: //不喜欢
                    handleDislike((UGCVideo) data.get("video"));
                    break;
                case 11:
                    autoSlideNext(true);
                    break;
                default:
                    return false;
            }
            return true;
        }

        private void handleDislike(UGCVideo video) {
            // A null video is ignored with no toast or report.
            if (video == null) return;
            // 从缓存中删除video
            FeedCache.getInstance().removeItem(video);
            // 通知刷新
            if (pageController != null) {
                pageController.notifyDataSetChanged();
            }
            ToastUtils.showShortRes(R.string.ugc_feed_dislike_toast);
            // dislike 接口
            UninterestRequest.reportUninterest(video, LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "", "2").execute();
        }

        private void openAuthorProfile(ChainData data) {
            UGCVideo openedVideo = dataSource.getItem(pageManager.getCurrentPage());
            if (openedVideo == null) return;
            // Returns without setting the payload for img, local or wastatus sources, or when the
            // play count is exactly 1.
            if (TextUtils.equals("img", openedVideo.source)
                    || TextUtils.equals(openedVideo.source, "local")
                    || TextUtils.equals(openedVideo.source, "wastatus") || openedVideo.getPlayCount() == 1)
                return;
            //如果是从作者视频列表进入的自己的视频则不打开
            String selfUid = LoginHelper.getUid();
            // Skips the user's own video only when the page was opened from the author video list.
            if (TextUtils.equals(openedVideo.getUploaderUid(), selfUid)
                    && TextUtils.equals(ReferStore.getRefer(context), "author_video_list")) return;

            // The payload is set to true before navigating, to mark the action as handled.
            data.setPayload(true);
            VideoContentPresenter2 presenter = pageManager.getCurrentHolder(VideoContentPresenter2.class);
            UGCUserDetail authorProfile = null;
            // The author detail stays null when the current holder is not a content presenter;
            // navigation still happens.
            if (presenter != null) authorProfile = presenter.getAuthorDetail();
            NavigationUtils.openUserInfo(context, openedVideo.getUploaderUid(), authorProfile, "UGCVideoDetail");

            // When the page came from the author list, the earlier UserInfoActivity and this
            // activity are both finished, so the stack does not grow.
            if ("author_video_list".equals(ReferStore.getRefer(context))) {
                Activity previousActivity = BaseApplication.getInstance().getPreviousActivity();
                if (previousActivity instanceof UserInfoActivity) previousActivity.finish();
                ((Activity) context).finish();
            }
        }

        private void autoSlideNext(boolean isAuto) {
            // A config value of 0 turns auto-slide off entirely.
            if (AppConfig.getConfigInt("autoslide_status") == 0) return;

            // Each guard cancels the slide: an active touch, an open or missing comment panel, a
            // visible publish view or emoji panel, or a window without focus.
            if (container != null && container.isTouchActive()) return;
            if (commentPanel == null || commentPanel.isPanelShowing()) return;
            if (publishBar == null || publishBar.isPublishVisible() || publishBar.isEmojiShown())
                return;
            if (!((Activity) context).hasWindowFocus()) return;

            // Needs more than one item. Then it moves to the current page + 1 (page 2 goes to 3)
            // and switches the tracker's slide mode to auto_slide.
            if (pageController.getItemCount() > 1) {
                pageManager.navigateTo(pageManager.getCurrentPage() + 1, isAuto);
                VideoDetailTracker.enableAutoSlide();
            }
        }
    }

    @Override
    public void onLoginDismissed() {
        // Reactivates the current page after a login prompt closes, if the pager exists yet.
        if (pageManager != null) pageManager.activateCurrent();
    }

    @Override
    public void onMessage(String message) {
        // Only "Dislike" and "Report" are acted on; other messages are ignored.
        switch (message) {
            case "Dislike":
                titleBar.reportVideoEvent();
                break;
            case "Report":
                titleBar.onReportClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionCompleted() {
        if (pageManager != null) {
            // Deactivates the current page when an action completes; skipped before onCreate.
            pageManager.deactivateCurrent();
        }
    }

    @Override
    public boolean hasMore() {
        // Reports false before a data source exists.
        return dataSource != null && dataSource.hasMore();
    }

    public DataSource<UGCVideo> getDataSource() {
        return dataSource;
    }

    // 按下 Home 键时记录关闭类型
    @Override
    public void onHomeKeyPressed() {
        ReferStore.putInt(context, "close_type", 5);
    }

    public void registerHomeKeyWatcher() {
        // Reuses one watcher across calls. unregisterHomeKeyWatcher keeps the instance.
        if (homeKeyWatcher == null) homeKeyWatcher = new HomeKeyWatcher();
        homeKeyWatcher.setListener(this);
        homeKeyWatcher.register();
    }

    public void unregisterHomeKeyWatcher() {
        // Keeps the watcher instance, so a later register reuses it.
        if (homeKeyWatcher != null) homeKeyWatcher.unregister();
    }

    @Override
    public boolean isCommentPanelShowing() {
        // Null-safe, because the container asks this on every touch event.
        return commentPanel != null && commentPanel.isPanelShowing();
    }

    /**
     * 上报详情页点击
     */
    private void reportDetailClick() {
        try {
            // A negative position skips the report. Any exception from the stats call is only
            // printed, so onCreate continues.
            if (dataSource.getPosition() >= 0) {
                DetailDuetStats.reportDetailClick(dataSource.getItem(dataSource.getPosition()),
                        ReferStore.getRefer(context));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private boolean isActivityFinishing() {
        // Requires the context to be an Activity; onError uses this to skip work once the activity
        // is finishing.
        return Activity.class.cast(context).isFinishing();
    }
}
