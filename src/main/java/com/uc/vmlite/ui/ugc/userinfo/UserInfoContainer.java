/*
 * Page that shows either a LoginPresenter or a UserInfoPresenter in one shared FrameLayout, chosen
 * by whether params holds a user id. It subscribes to EventBus UserEvent: message 1 switches to
 * the user presenter for that uid, and message 2 switches back to the login presenter. Lifecycle
 * hooks and the profile enter, exit, pause and resume calls go to whichever presenter is current.
 * It registers with EventBus in the constructor and unregisters in onDestroyImpl.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.ui.ugc.userinfo.presenter.LoginPresenter;
import com.uc.vmlite.ui.ugc.userinfo.presenter.Presenter;
import com.uc.vmlite.ui.ugc.userinfo.presenter.UserInfoPresenter;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.TitleBarPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoContainer extends UserInfoPage implements TitleBarPresenter.Listener {

    private Context context;
    private UserInfoListener listener;
    /**
     * otherPresenter is built once and reused; ownPresenter is destroyed and rebuilt on each
     * switch to a user.
     */
    private LoginPresenter otherPresenter;
    private UserInfoPresenter ownPresenter;

    private UserInfoParams params;
    private FrameLayout container;
    /**
     * Always assigned in initPage, so it is non-null once the constructor returns; the calls that
     * skip a null check rely on this.
     */
    private Presenter currentPresenter;

    public interface UserInfoListener {
        void onHintShown();

        void onClose();
    }

    public UserInfoContainer(Context context, UserInfoParams params, UserInfoListener listener) {
        this.context = context;
        this.params = params;
        this.listener = listener;
        initPage();
        // Stays subscribed until onDestroyImpl, so user events are handled even while stopped.
        EventBus.getDefault().register(this);
    }

    private void initPage() {
        container = new FrameLayout(context);
        // A null or empty userId selects the login presenter.
        if (!hasUserId()) {
            currentPresenter = getOtherPresenter();
            currentPresenter.attachView(container);
        } else {
            currentPresenter = getOwnPresenter();
            currentPresenter.attachView(container);
        }
    }

    private Presenter getOtherPresenter() {
        if (otherPresenter == null) {
            otherPresenter = new LoginPresenter(context, params, this);
        }
        return otherPresenter;
    }

    private Presenter getOwnPresenter() {
        if (ownPresenter == null) {
            ownPresenter = new UserInfoPresenter(context, params, this, listener);
        }
        return ownPresenter;
    }

    private boolean hasUserId() {
        return !TextUtils.isEmpty(params.userId);
    }

    /**
     * Dropping the reference makes the next getOwnPresenter build a presenter from the current
     * params.
     */
    private void releaseOwnPresenter() {
        if (ownPresenter != null) {
            ownPresenter.onDestroy();
        }
        ownPresenter = null;
    }

    @Override
    public View createView() {
        return container;
    }

    @Override
    public void onBack() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void enterProfile() {
        if (currentPresenter != null) {
            currentPresenter.onProfileEnter();
        }
    }

    public void exitProfile() {
        if (currentPresenter != null) {
            currentPresenter.onProfileExit();
        }
    }

    public void pausePresenter() {
        currentPresenter.onPause();
    }

    /**
     * Writes the enter type into params first, then resumes the current presenter.
     */
    public void updateEnterType(String enterType) {
        params.enterType = enterType;
        currentPresenter.onResume();
    }

    /**
     * userId is set before getOwnPresenter so the new presenter is built from params holding it;
     * the old one is destroyed first.
     */
    private void switchToUser(String uid, String loginFrom) {
        params.userId = uid;
        releaseOwnPresenter();
        currentPresenter = getOwnPresenter();
        if (UserInfoUtils.isCurrentUser(uid)) {
            ownPresenter.cancelLoads();
        }

        // For a "me" login the new presenter is resumed and the page then closes through the
        // listener; the view is attached after that.
        if ("me".equals(loginFrom)) {
            currentPresenter.onResume();
            onBack();
        }
        currentPresenter.attachView(container);
    }

    private void switchToGuest() {
        // Clearing the id makes hasUserId false; the user presenter is not released here and is
        // only replaced on the next switch to a user.
        params.userId = "";
        currentPresenter = getOtherPresenter();
        currentPresenter.attachView(container);
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        currentPresenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        currentPresenter.onStart();
    }

    @Override
    protected void onStopImpl() {
        super.onStopImpl();
        currentPresenter.onStop();
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        currentPresenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        // Any other message value is ignored.
        if (event.getUserMsg() == 1) {
            switchToUser(event.getUser().getUid(), event.getLoginFrom());
        } else if (event.getUserMsg() == 2) {
            switchToGuest();
        }
    }
}
