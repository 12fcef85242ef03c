/*
 * Drives the photo-MV editing screen. It reads MVArguments from the host intent, then either
 * reuses or downloads the unzipped template under the MV cache directory, named by its MD5. It
 * then shows a looping preview and a strip of replaceable pictures. Picking a strip item passes a
 * permission check and opens LocalPicSelectActivity; the cropped path that comes back under
 * request 1000 is written into both the pictures list and templateModel, and enables saving.
 * Saving requires login, and a later UserEvent can re-run submit, which builds a UgcVideoInfo for
 * Upload. EventBus registration in onCreateView is paired with unregistration in onDestroy.
 */
package com.uc.vmlite.mv.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeto.media.facade.play.TemplateEffectPlayerView;
import com.garbeto.media.shortvideo.template.TemplateConfig;
import com.garbeto.media.shortvideo.template.TemplateConfigIo;
import com.garbeto.media.utils.ErrorReporter;
import com.uc.base.dialog.CenterTipsBuilder;
import com.uc.base.dialog.CenterTipsDialog;
import com.uc.base.dialog.DialogFactory;
import com.uc.base.dialog.PublishUploadDialog;
import com.uc.base.image.CachePaths;
import com.uc.base.image.ImageBinder;
import com.uc.base.image.ImageUrlBuilder;
import com.uc.base.net.model.MVArguments;
import com.uc.base.net.model.TemplatePicture;
import com.uc.vmlite.R;
import com.uc.vmlite.download3.DownloadInfo;
import com.uc.vmlite.download3.DownloadListener;
import com.uc.vmlite.download3.DownloadManager;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.mv.MvAnalytics;
import com.uc.vmlite.mv.edit.crop.ShareCropImageSaver;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.parallaxbacklayout.ParallaxHelper;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.MD5Utils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MvEditFragment extends Fragment {

    private View rootView;
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView coverView;
    private TextView pictureCountView;
    private TextView titleView;
    /**
     * Holds five placeholders until the template loads, then one entry per template picture. The
     * adapter uses this same list instance, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<TemplatePicture> pictures = new ArrayList<>();
    private MVArguments arguments;
    private TemplateEffectPlayerView playerView;
    private TemplatePicAdapter adapter;

    private Activity mActivity;

    /**
     * Parsed template config; it stays null if the unpacked directory is missing or the load
     * fails, and onTemplateLoaded treats that as fatal.
     */
    private TemplateConfig templateModel;
    /**
     * Unzipped template directory, built as CachePaths.getMvDir() + MD5 + separator; it is also
     * the source path given to the upload.
     */
    private String localDir;
    /**
     * Time of the last accepted save tap, used for a 1200 ms debounce.
     */
    private long lastClickTime;
    private PublishUploadDialog progressDialog;
    /**
     * Set in onPause and cleared in onResume; playPreview refuses to start while it is true.
     */
    private boolean paused;
    /**
     * Strip position of the picture being replaced, read back when the crop result arrives.
     */
    private int pickIndex;
    /**
     * 1 once the view is created, 2 after the first save attempt; only state 2 lets a UserEvent
     * re-run submit.
     */
    private int mvState;
    private long enterTime;
    /**
     * Count of pictures with isChanged set, recomputed by updateCounts and used by the discard
     * prompt and analytics.
     */
    private int pictureChangedCount;
    private int pictureTotalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (mActivity != null) {
            ParallaxHelper.disableParallaxBack(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_music_template_edit, container, false);
        enterTime = System.currentTimeMillis();
        mvState = 1;
        // Order matters here: initViews creates the adapter that initPictures notifies, and
        // loadArguments must set arguments before loadCover, which returns early without them.
        initViews();
        initPictures();
        bindListeners();
        loadArguments();
        loadCover();
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initViews() {
        backButton = rootView.findViewById(R.id.btn_back);
        saveButton = rootView.findViewById(R.id.btn_save);
        titleView = rootView.findViewById(R.id.template_title);
        coverView = rootView.findViewById(R.id.playerView_cover);
        pictureCountView = rootView.findViewById(R.id.picture_count);
        playerView = rootView.findViewById(R.id.playerView);
        ViewUtils.setVisibility(playerView, View.GONE);
        RecyclerView pictureRecycler = rootView.findViewById(R.id.picture_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pictureRecycler.setLayoutManager(layoutManager);
        adapter = new TemplatePicAdapter(pictures);
        pictureRecycler.setAdapter(adapter);
        saveButton.setSelected(false);
    }

    private void loadCover() {
        if (arguments == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // A fixed 544x960 frame is laid out with the same helper as the real preview, so the cover
        // fills a comparable box before the template is parsed.
        TemplateConfig.TemplateSettings settings = new TemplateConfig.TemplateSettings();
        settings.setWidth(544);
        settings.setHeight(960);
        PreviewLayoutHelper.applyLayout(mActivity, settings, lp);
        coverView.setLayoutParams(lp);
        String url = ImageUrlBuilder.resizeUrlToSize(arguments.image, lp.width, lp.height);
        String pre = ImageUrlBuilder.stripQuery(arguments.image);
        // The key hashes the URL without its query, so resized variants of one image share one
        // cache file.
        String cacheKey = CachePaths.getIconDir() + pre.hashCode();
        ImageBinder.bind(ImageBinder.BindRequest.builder().into(coverView).url(url).cachePath(cacheKey).scaleType(0).build());
    }

    private void bindListeners() {
        saveButton.setOnClickListener(view -> onSaveClick(view));
        adapter.setOnItemClickListener((pos, picture) -> pickPicture(pos, picture));
        backButton.setOnClickListener(view -> onBackClick(view));
        // The back button takes focus so that its key listener receives the hardware back key.
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();
        backButton.setOnKeyListener((view, keyCode, event) -> onBackKey(view, keyCode, event));
        playerView.setOnErrorListener((tag, method, code, message) -> onPlayerError(tag, method, code, message));
        playerView.setOnPreparedListener(() -> onPlayerPrepared());
    }

    private void onSaveClick(View v) {
        if ((System.currentTimeMillis() - lastClickTime) < 1200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The selected state is set only after a picture is replaced, by a crop result or the
        // share image, so it serves as the edited flag.
        if (!saveButton.isSelected()) {
            ToastUtils.showShortRes(R.string.post_photo_mv_limit);
            return;
        }
        submit();
    }

    private void pickPicture(int pos, TemplatePicture picture) {
        pickIndex = pos;
        // When the callback fires, it reads pictures.get(pickIndex) rather than the picture that
        // was tapped.
        PermissionUtils.requestWithSettingsFallback(mActivity, new ComponentCallback() {
            @Override
            public void onGranted() {
                LocalPicSelectActivity.start(mActivity, pictures.get(pickIndex));
            }
        });
    }

    private void onBackClick(View view) {
        onBack();
    }

    private boolean onBackKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBack();
                // Consuming the key-down keeps the back key from also reaching the default
                // handling.
                return true;
            }
        }

        return false;
    }

    private static void onPlayerError(String tag, String method, int code, String message) {
        ErrorReporter.report(tag, method, code, message);
        // All errors are reported. Only code 2006 also shows a toast.
        if (code == 2006) {
            ToastUtils.showShort("BGM music wrong");
        }
    }

    private void onPlayerPrepared() {
        // The cover stays up for 450 ms after the player is prepared, then it is hidden.
        AppContext.postDelayed(() -> hideCover(), 450L);
    }

    private void hideCover() {
        ViewUtils.setVisibility(coverView, View.GONE);
    }

    private void onBack() {
        // The discard prompt appears only when more than one picture has changed; with zero or
        // one, the activity finishes at once.
        if (pictureChangedCount > 1) {
            showDiscardDialog();
        } else {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    private void loadArguments() {
        if (mActivity == null) {
            return;
        }
        arguments = mActivity.getIntent().getParcelableExtra("template");
        // MD5 names the cache directory and the download URL keys the download for cancellation,
        // so both are required.
        if (arguments == null || CommonUtils.isEmpty(arguments.MD5) || CommonUtils.isEmpty(arguments.downloadUrl)) {
            mActivity.finish();
            ToastUtils.showShort("Params is null");
            return;
        }

        if (!CommonUtils.isEmpty(arguments.name)) {
            titleView.setText(arguments.name);
        }

        downloadTemplate(arguments.MD5, arguments.downloadUrl, () -> onTemplateLoaded());
    }

    private void onTemplateLoaded() {
        // Reached with a null model when the download succeeded but localDir did not exist
        // afterwards, or when the config failed to load.
        if (templateModel == null) {
            ToastUtils.showShort("parse error");
            mActivity.finish();
            return;
        }

        loadPictures(localDir);
        playPreview(localDir);
        ViewUtils.setVisibility(saveButton, View.VISIBLE);
        ViewUtils.setVisibility(backButton, View.VISIBLE);
    }

    private void showDiscardDialog() {
        // The left button discards by finishing the activity; the right button only dismisses the
        // dialog.
        DialogFactory.create(mActivity)
                .setLeftButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.ugc_edit_discard).setListener((d, b) -> onDiscardConfirm(d, b)).build())
                .setRightButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.g_cancel).setListener((d, b) -> onDiscardCancel(d, b)).build())
                .setTips(R.string.ugc_edit_discard_tips)
                .build().show();
    }

    private void onDiscardConfirm(CenterTipsDialog dialog, Object object) {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    private static void onDiscardCancel(CenterTipsDialog dialog, Object object) {
        dialog.dismiss();
    }

    /**
     * Run by downloadTemplate after templateModel has been set, or left null, and after the
     * progress dismissal has been queued.
     */
    public interface CompleteCallback {
        void onComplete();
    }

    private void downloadTemplate(String MD5, String downloadUrl, final CompleteCallback callback) {
        // When offline, the activity finishes immediately and a failure is reported with a zero
        // duration.
        if(!NetworkUtils.isConnected()) {
            ToastUtils.showShortRes(R.string.g_network_error);
            if(mActivity != null) {
                mActivity.finish();
            }
            MvAnalytics.reportDownloadFail(arguments.id, arguments.name, 0L);
            return;
        }
        showProgress();
        localDir = CachePaths.getMvDir() + MD5 + File.separator;
        File zipDir = new File(localDir);
        // A non-empty unzipped directory is reused when the download manager reports isAbsent for
        // that path; otherwise a fresh download is queued.
        if (FileUtils2.isDirectory(zipDir) && !CommonUtils.isEmpty(zipDir.listFiles())
                && DownloadManager.getInstance().isAbsent(localDir)) {
            templateModel = TemplateConfigIo.loadConfig(localDir);
            dismissProgress();
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            // Start time for the duration reported on success, cancel and failure.
            final long startTime = System.currentTimeMillis();
            DownloadInfo info = new DownloadInfo();
            info.taskType = 3001;
            info.material = "mv";
            info.label = arguments.name;
            info.requestUrl = downloadUrl;
            // The zip is saved as MD5.zip beside the directory. onSuccess loads the config only if
            // localDir exists afterwards; otherwise templateModel stays null.
            info.localPath = CachePaths.getMvDir() + MD5 + ".zip";
            info.listener = new DownloadListener() {

                @Override
                public void onSuccess(DownloadInfo downloadInfo) {
                    long downloadTime = System.currentTimeMillis() - startTime;
                    MvAnalytics.reportDownloadSuccess(arguments.id, arguments.name, downloadTime);
                    if(FileUtils2.fileExists(localDir)) {
                        templateModel = TemplateConfigIo.loadConfig(localDir);
                    }
                    dismissProgress();
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onCancel(DownloadInfo downloadInfo) {
                    if(mActivity != null) {
                        mActivity.finish();
                    }
                    long downloadTime = System.currentTimeMillis() - startTime;
                    MvAnalytics.reportDownloadCancel(arguments.id, arguments.name, downloadTime);
                }

                @Override
                public void onProgress(DownloadInfo downloadInfo, int progress) {
                    // Progress is applied through AppContext.post in updateProgress rather than
                    // directly on the dialog.
                    updateProgress(progress);
                }

                @Override
                public void onFail(DownloadInfo downloadInfo, int errorCode) {
                    dismissProgress();
                    ToastUtils.showShortRes(R.string.download_error);
                    if(mActivity != null) {
                        mActivity.finish();
                    }
                    long downloadTime = System.currentTimeMillis() - startTime;
                    MvAnalytics.reportDownloadFail(arguments.id, arguments.name, downloadTime);
                }

                @Override
                public void onStart(DownloadInfo downloadInfo) {

                }

                @Override
                public void onWaiting(DownloadInfo downloadInfo) {

                }
            };
            DownloadManager.getInstance().enqueue(info);
        }
    }

    private void playPreview(String targetDir) {
        // Returns early when there is no directory, while paused, or before the template is
        // parsed, so both onResume and onTemplateLoaded can call it.
        if (CommonUtils.isEmpty(targetDir) || paused || templateModel == null) {
            return;
        }
        ViewUtils.setVisibility(playerView, View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        // The player box is sized from the template's own dimensions, and the player's maximum
        // width and height are then capped to that box.
        PreviewLayoutHelper.applyLayout(mActivity, templateModel.getSettings(), lp);

        playerView.setMaxWidth(lp.width);
        playerView.setMaxHeight(lp.height);
        playerView.initPlayer(targetDir, templateModel);

        playerView.setLooping(true);
        playerView.start();
    }

    private void initPictures() {
        // Five default placeholders keep the strip filled while the template downloads.
        for (int i = 0; i < 5; i++) {
            TemplatePicture picture = new TemplatePicture();
            picture.defaultPic = true;
            pictures.add(picture);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadPictures(String targetDir) {
        if (!CommonUtils.isEmpty(targetDir)) {
            List<TemplateConfig.TemplatePicture2> models = templateModel.getPictures();
            if (!CommonUtils.isEmpty(models)) {
                // Placeholders are replaced only when the template lists pictures; an empty list
                // keeps them.
                pictures.clear();
                // The isAdded check guards getString, which needs the fragment to be attached.
                if (isAdded()) {
                    ViewUtils.setVisibility(pictureCountView, View.VISIBLE);
                    pictureCountView.setText(String.format(getString(R.string.music_template_edit_picture_count)
                            , String.valueOf(models.size())));
                }

                for (TemplateConfig.TemplatePicture2 model : models) {
                    TemplatePicture picture = new TemplatePicture();
                    picture.name = model.name;
                    picture.width = model.width;
                    picture.height = model.height;
                    // Each slot starts with the template's own image, found at the template
                    // directory joined with the picture name.
                    picture.localPath = targetDir + model.name;
                    pictures.add(picture);
                }
                adapter.notifyDataSetChanged();
            }
        }

        // A shared image preselects slot 0. The strip shows arguments.shareImagePath,
        // ShareCropImageSaver crops it to that slot's size, and applyResult puts SHARE_IMAGE_PATH
        // into the template.
        if (!CommonUtils.isEmpty(arguments.shareImagePath) && !CommonUtils.isEmpty(pictures)) {
            TemplatePicture firstPic = pictures.get(0);
            if (firstPic != null) {
                firstPic.localPath = arguments.shareImagePath;
                adapter.notifyDataSetChanged();
                ShareCropImageSaver.saveCroppedImage(arguments.shareImagePath, firstPic.width, firstPic.height);
                applyResult();
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        // A UserEvent with message 1 re-runs submit only once a save attempt has set mvState to 2.
        if (event.getUserMsg() == 1) {
            if (mvState == 2) {
                submit();
            }
        }
    }

    private void applyResult() {
        // Slot 0 takes the saved crop path. This path does not set isChanged, so updateCounts does
        // not count the share image.
        templateModel.replacePicture(ShareCropImageSaver.SHARE_IMAGE_PATH, 0);
        updateCounts();
        saveButton.setSelected(true);
    }

    private void submit() {
        // mvState is set before the login check so that the UserEvent handler can re-run submit
        // after the login dialog.
        mvState = 2;
        // The post is reported on every attempt, including attempts stopped by the login check.
        MvAnalytics.reportPost(arguments.id, arguments.name, pictureChangedCount, pictureTotalCount);
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showCommentLoginDialog(mActivity);
            return;
        }

        uploadVideo();
    }

    private void uploadVideo() {
        if (templateModel == null) {
            return;
        }
        UgcVideoInfo ugcSendInfo = new UgcVideoInfo();
        ugcSendInfo.id = String.valueOf(System.currentTimeMillis());
        ugcSendInfo.recordType = 5;
        ugcSendInfo.mouldId = arguments.id;
        ugcSendInfo.mouldName = arguments.name;
        ugcSendInfo.mouldImgCount = pictureChangedCount;
        ugcSendInfo.mouldImgAllCount = pictureTotalCount;
        // The cover and video paths are new timestamped files in the data directory, while
        // localDir is passed as the source.
        ugcSendInfo.coverImagePath = CachePaths.getDataDir() + File.separator + System.currentTimeMillis() + ".icache";
        ugcSendInfo.srcVideoPath = localDir;
        ugcSendInfo.selfCoverImage = false;
        ugcSendInfo.duration = templateModel.getSettings().getDuration();
        ugcSendInfo.timeStayInEditActivity = System.currentTimeMillis() - enterTime;
        if (LoginHelper.getCurrentUser() != null) {
            ugcSendInfo.uid = LoginHelper.getCurrentUser().getUid();
            ugcSendInfo.ticket = LoginHelper.getCurrentUser().getTicket();
        }
        ugcSendInfo.mvId = arguments.id;
        ugcSendInfo.templateModel = templateModel;
        ugcSendInfo.mFrom = "photo_mv";
        ugcSendInfo.videoPath = CachePaths.getDataDir() + File.separator + System.currentTimeMillis() + ".vcache";
        try {
            // An IOException here is only logged; the upload still goes ahead with whatever fields
            // are already set.
            ugcSendInfo.md5 = MD5Utils.fileMd5ByPath(ugcSendInfo.videoPath);
            ugcSendInfo.coverImageMd5 = MD5Utils.fileMd5ByPath(ugcSendInfo.coverImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Upload.upload(ugcSendInfo);
        if (mActivity != null) {
            // RESULT_OK tells the host's caller that the upload was handed off before the screen
            // closes.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    private void showProgress() {
        // The dialog is created once and reused; a back key in it cancels the template download.
        if (progressDialog == null) {
            progressDialog = new PublishUploadDialog(mActivity, R.style.alert_dialog_full);
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> onProgressKey(dialog, keyCode, event));
        }
        if (getActivity() != null && !getActivity().isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
            // The dialog starts at 1% so that it shows progress before the first callback arrives.
            progressDialog.setProgress(1);
            progressDialog.setTitleText("1%");
        }
    }

    private boolean onProgressKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The download is cancelled by downloadUrl, the same key onDestroy uses. Returning
            // false leaves the key to the dialog's default handling.
            DownloadManager.getInstance().cancel(arguments.downloadUrl);
            dismissProgress();
            if (mActivity != null) {
                mActivity.finish();
            }
        }
        return false;
    }

    private void dismissProgress() {
        // Dismissal is deferred through AppContext.post, in the same way as progress updates.
        AppContext.post(() -> dismissProgressInternal());
    }

    private void dismissProgressInternal() {
        if (progressDialog != null && progressDialog.isShowing() && mActivity != null) {
            // isDestroyed exists from API 17; on a destroyed activity the dialog is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
                return;
            }
            progressDialog.cancel();
        }

    }

    private void updateProgress(int progress) {
        AppContext.post(() -> setProgress(progress));
    }

    private void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
            progressDialog.setTitleText(progress + "%");
        }
    }

    private void updateCounts() {
        // The count is rebuilt from scratch each time, so replacing one slot several times still
        // counts once.
        pictureChangedCount = 0;
        for (TemplatePicture picture : pictures) {
            if (picture.isChanged) {
                ++pictureChangedCount;
            }
        }
        pictureTotalCount = pictures.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Only a player stopped by onPause is restarted. Above Android N the restart waits 500 ms;
        // otherwise it runs at once.
        if (playerView != null && playerView.isStopped()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                AppContext.postDelayed(() -> resumePlayer(), 500L);
            } else {
                playPreview(localDir);
            }
        }

        if (arguments != null) {
            MvAnalytics.reportRecordingEnter(arguments.id, arguments.name);
        }
    }

    private void resumePlayer() {
        playPreview(localDir);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (playerView != null) {
            // The released player is rebuilt by playPreview when the fragment resumes.
            playerView.releasePlayer();
        }
        if (arguments != null) {
            MvAnalytics.reportRecordingExit(arguments.id, arguments.name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the code LocalPicSelectActivity.start uses, and its data carries the
        // cropped path under output.
        if (data != null && requestCode == 1000) {
            String path = data.getStringExtra("output");
            if (CommonUtils.isEmpty(path)) {
                return;
            }

            TemplatePicture picture = pictures.get(pickIndex);
            if (picture != null) {
                picture.isChanged = true;
                picture.localPath = path;
                adapter.notifyDataSetChanged();

                if (path.contains("file://")) {
                    path = path.replace("file://", "");
                }
                templateModel.replacePicture(path, pickIndex);
                updateCounts();
                saveButton.setSelected(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.release();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (arguments != null) {
            // A download still running when the fragment is destroyed is cancelled by its URL.
            DownloadManager.getInstance().cancel(arguments.downloadUrl);
        }
        EventBus.getDefault().unregister(this);
    }

}
