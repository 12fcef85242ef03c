/*
 * Builds the recording screen and keeps the MV presenter and the album presenter in step with the
 * activity lifecycle and the selected tab. The MV page is created at once as the base content. The
 * album presenter's view is added hidden, and the presenter itself is created only when the album
 * tab is first chosen with permission granted. Tab clicks arrive through tabListener and page
 * requests through switchCallback. switchCallback is also registered with OperateRegistry under
 * key 1, on first layout and again 600 ms after scheduleOperate.
 */
package com.uc.vmlite.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.business.localvideos.LocalVideoPresenter;
import com.uc.vmlite.mv.RecordMVPresenter;
import com.uc.vmlite.operate.registry.OperateRegistry;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.elverix.base.app.AppContext;

public class RecordController extends LifecyclePresenter {

    private Activity activity;

    RecordController(Activity activity) {
        this.activity = activity;
    }

    private MainRecordView recordView;
    private LocalVideoPresenter localVideos;
    private RecordMVPresenter mvPage;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // inflate view
        recordView = new MainRecordView(activity);
        mvPage = new RecordMVPresenter(activity);
        // The MV page's view becomes the base content, while the album view goes hidden into the
        // mode layer above it.
        recordView.setContentView(mvPage.getView());
        localVideos = new LocalVideoPresenter(activity);
        recordView.addModeView(0, localVideos.getAlbumView());
        mvPage.onCreate(savedInstanceState);
        activity.setContentView(recordView);

        // regist callbacks
        recordView.setCallback(tabListener);
        localVideos.setRecorder(switchCallback);
        mvPage.setRecordListener(switchCallback);

        addLayoutListener();
    }

    @Override
    protected void onStartImpl() {
        mvPage.onStart();
        // The album presenter is started or stopped with the activity only while it exists and
        // album mode is showing, so a hidden album page stays idle.
        if (isAlbumTabActive()) {
            localVideos.onStart();
        }
    }

    @Override
    protected void onStopImpl() {
        mvPage.onStop();
        if (isAlbumTabActive()) {
            localVideos.onStop();
        }
    }

    @Override
    protected void onDestroyImpl() {
        mvPage.onDestroy();
        // The album presenter is destroyed only if a tab switch ever created it.
        if (isLocalVideosActive()) {
            localVideos.onDestroy();
        }
    }

    /**
     * In album mode, back asks for the MV tab. Otherwise it closes the MV page.
     */
    void handleBack() {
        if (isAlbumTabActive()) {
            localVideos.requestMvTab();
        } else {
            mvPage.close();
        }
    }

    /**
     * Both pages may receive the same result; each is called only once it has been created.
     */
    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLocalVideosActive()) {
            localVideos.handleActivityResult(requestCode, resultCode);
        }
        if (isMvActive()) {
            mvPage.handleActivityResult(requestCode, resultCode);
        }
    }

    void scheduleOperate(Intent intent) {
        // Registers switchCallback with OperateRegistry after a 600 ms delay posted through
        // AppContext.
        AppContext.postDelayed(() -> registerOperate(), 600);
    }

    private MainRecordView.ModeListener tabListener = new MainRecordView.ModeListener() {
        @Override
        public void onAlbumSelected() {
            // Album access is gated by a permission request. On grant, the album is shown, created
            // on first use, and started after the MV page is stopped. On rationale or denial, the
            // tab bar moves back to MV (index 1) with animation.
            PermissionUtils.requestWithSettingsFallback(activity,
                    new ComponentCallback() {
                        @Override
                        public void onGranted() {
                            recordView.showAlbum();
                            if (!localVideos.isActive()) {
                                localVideos.onCreate(null);
                            }
                            if (mvPage.isVisible()) {
                                mvPage.onStop();
                            }
                            localVideos.onStart();
                        }

                        @Override
                        public void onShowRationale() {
                            recordView.selectTab(1, true);
                        }

                        @Override
                        public void onDenied() {
                            recordView.selectTab(1, true);
                        }
                    });
        }

        @Override
        public void onMvSelected() {
            recordView.showMv();
            // Mirrors onGranted: show the view, create the page if needed, stop the album, then
            // start MV.
            if (!mvPage.isCreated()) {
                mvPage.onCreate(null);
            }
            // The album is stopped only if it is started.
            if (localVideos.isStarted()) {
                localVideos.onStop();
            }
            mvPage.onStart();
        }
    };

    private RecordCallback switchCallback = new RecordCallback() {
        @Override
        public void onTabRequested(int tab) {
            // Tab selection requested by a page is not animated, while an MV request is.
            recordView.selectTab(tab, false);
        }

        @Override
        public void onMvRequested() {
            recordView.selectTab(1, true);
        }
    };

    private void registerOperate() {
        OperateRegistry.register(1, switchCallback);
    }

    private void addLayoutListener() {
        if (activity == null)
            return;

        Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        // Runs on the first layout of the decor view and then removes itself, so this registration
        // happens once per controller.
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                OperateRegistry.register(1, switchCallback);
                decorView.removeOnLayoutChangeListener(this);
            }
        });
    }

    private boolean isLocalVideosActive() {
        return localVideos != null && localVideos.isActive();
    }

    private boolean isMvActive() {
        return mvPage != null && mvPage.isCreated();
    }

    /**
     * recordView.isAlbumMode is consulted only once the album presenter is known to exist.
     */
    private boolean isAlbumTabActive() {
        return isLocalVideosActive() && recordView.isAlbumMode();
    }
}
