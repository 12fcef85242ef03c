/*
 * Presenter that connects a WaStatusView to a StatusFileLoader for the "whatsapp_status" source
 * and runs the float-ball permission flow. Loaded lists go to the view, and the view's grant and
 * deny callbacks start or reload the loader. A FloatPermissionCheckEvent sends the user to
 * usage-access settings, or to overlay settings once usage access is held. onStartImpl checks the
 * outcome when the user returns and tracks each step. onCreateImpl and onDestroyImpl register and
 * unregister with the EventBus, so they must come in pairs.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.content.Context;
import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.floatball.FloatBallHelper;
import com.uc.vmlite.floatball.FloatBallTracker;
import com.uc.vmlite.floatball.OverlayPermissionHelper;
import com.uc.vmlite.entity.event.FloatPermissionCheckEvent;
import com.uc.vmlite.permission.PermissionUtils;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaStatusFloatPresenter extends LifecyclePresenter implements StatusListListener, StatusItemCallback {
    private Context context;
    private boolean loaded;
    private WaStatusView statusView;
    private StatusFileLoader statusLoader;
    /**
     * True while the overlay settings screen has been opened and its result is still unchecked.
     */
    private boolean floatPending;
    /**
     * True once the usage-access settings screen has been opened, until usage access is found
     * granted.
     */
    private boolean floatShown;
    private long floatShownTime;

    public WaStatusFloatPresenter(Context context, WaStatusView statusView) {
        this.context = context;
        this.statusView = statusView;
        // Constructing the loader starts loading at once when storage permission is already held.
        statusLoader = new StatusFileLoader(getStatusType());
        statusLoader.setListener(this);
        this.statusView.setCallback(this);
    }

    private String getStatusType() {
        return "whatsapp_status";
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroyImpl() {
        // Detaching both sides keeps results posted after destruction from reaching this presenter
        // or the view.
        statusLoader.setListener(null);
        statusView.setCallback(null);
        EventBus.getDefault().unregister(this);
    }

    public WaStatusView getStatusView() {
        return statusView;
    }


    @Override
    public void onStatusListLoaded(List<UGCVideo> list) {
        loaded = true;
        statusView.setItems(list);
        // The guide is shown only when at least one status is listed.
        if (!list.isEmpty()) {
            statusView.showGuide();
        }
    }

    @Override
    public void onStatusDenied() {
        // Only reloads; this does nothing until the loader has finished its first start.
        statusLoader.scheduleLoad();
    }

    @Override
    public void onStatusGranted() {
        statusLoader.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatPermissionCheckEventEvent(FloatPermissionCheckEvent event) {
        // Old Android versions and a disabled float ball end the check; permissions are requested
        // only when the ball cannot be shown yet.
        if (FloatBallHelper.isKitKatOrLower()) {
            return;
        }

        if (!FloatBallHelper.isFloatBallEnabled()) {
            return;
        }

        if (!FloatBallHelper.canShowFloatBall()) {
            handleFloatPermission();
        }
    }

    /**
     * Runs when the user comes back, possibly from a settings screen. floatShown means the
     * usage-access screen was opened, and it is cleared once usage access has been granted.
     * A result counts only after more than 500 ms away.
     */
    @Override
    protected void onStartImpl() {
        if (floatShown) {
            if (FloatBallHelper.hasUsageStatsPermission(context)) {
                if (!OverlayPermissionHelper.canDrawOverlays(context)) {
                    OverlayPermissionHelper.openOverlaySettings(context);
                    floatPending = true;
                    floatShown = false;
                    FloatBallTracker.trackAlertWindowRequest();
                } else {
                    floatShown = false;
                    // The ball is shown after a 2000 ms delay once both permissions are held.
                    FloatBallHelper.scheduleShow(context, 2000L);
                }

                FloatBallTracker.trackUsageStatsShown();
            } else if (System.currentTimeMillis() - floatShownTime > 500) {
                FloatBallTracker.trackUsageStatsResult();
            }
        } else if (floatPending) {
            if (OverlayPermissionHelper.canDrawOverlays(context)) {
                FloatBallTracker.trackAlertWindowShown();
                FloatBallHelper.scheduleShow(context, 2000L);
            } else {
                FloatBallTracker.trackAlertWindowResult();
            }

            // Cleared whatever the outcome, so the overlay result is checked on one return only.
            floatPending = false;
        }
    }

    @Override
    protected void onStopImpl() {

    }

    private void handleFloatPermission() {
        // Usage access is asked for first; overlay permission is asked for only when usage access
        // is already held, and nothing happens when both are.
        if (!FloatBallHelper.hasUsageStatsPermission(context)) {
            FloatBallHelper.openUsageAccessSettings(context);
            FloatBallHelper.showPermissionGuide(context);
            floatShown = true;
            floatShownTime = System.currentTimeMillis();
            FloatBallTracker.trackUsageStatsRequest();
        } else if (!OverlayPermissionHelper.canDrawOverlays(context)) {
            OverlayPermissionHelper.openOverlaySettings(context);
            floatPending = true;
            FloatBallTracker.trackAlertWindowRequest();
        }
    }

    /**
     * Without storage permission nothing happens; otherwise the first call runs start with its
     * copy and cleanup, and later calls only reload.
     */
    public void checkStatusLoad() {
        if (!PermissionUtils.hasStoragePermission()) {
            return;
        }

        if (!statusLoader.isLoaded()) {
            onStatusGranted();
        } else {
            onStatusDenied();
        }
    }
}
