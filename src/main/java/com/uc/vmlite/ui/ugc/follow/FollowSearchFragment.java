/*
 * Shows the signed-in user's following list, paged through loadData into the inherited followList
 * and adapter, and lays a user search over it. Tapping the search bar or its input hides the main
 * list and starts a 300 ms slide-and-shrink animation, and a runnable posted after the same delay
 * calls onSearchShown, which enters search mode and brings up the keyboard. hideSearch and
 * onSearchHidden reverse the same steps. The animating and searchMode flags together let only one
 * transition run at a time, and only from the matching state. Each non-empty edit and each follow
 * event calls searchUsers, whose reply fills searchResults or shows an empty-result view inside
 * the click mask.
 */
package com.uc.vmlite.ui.ugc.follow;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.LatestListRequest;
import com.uc.vmlite.m.request.SearchRequest;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.uc.vmlite.widgets.recyclerview.decoration.HeaderSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowSearchFragment extends BaseFollowFragment {

    private TextView cancelView;
    private View emptySearchView;
    private EditText searchInput;
    private RelativeLayout searchBar;
    private FrameLayout clickMask;
    private RelativeLayout searchEditContainer;
    private RelativeLayout.LayoutParams searchEditParams;
    private ImageView searchClearButton;
    /**
     * Full width of the search edit box, read on the first showSearch before any shrinking; both
     * width animations scale from this value, so it must hold the unshrunk width.
     */
    private int searchEditWidth = 0;

    private RecyclerView searchRecyclerView;
    /**
     * searchResults is the list handed to searchAdapter; each accepted search reply clears and
     * refills it in place.
     */
    protected FollowListAdapter searchAdapter;
    protected List<UGCFollow> searchResults;

    /**
     * True only from onSearchShown to onSearchHidden; search replies that arrive while it is false
     * are dropped.
     */
    private boolean searchMode;
    /**
     * Set when either transition starts and cleared by its delayed end callback, so taps during an
     * animation are ignored.
     */
    private boolean animating;
    private float searchBarY;
    /**
     * Milliseconds used for both animators and for the delay before the end callback, which keeps
     * the state change in step with the animation's expected end.
     */
    private long animDuration = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class sets up rootView here, and initViews and initRecyclerView look up their
        // views on it, so it must run first.
        super.onCreateView(inflater, container, savedInstanceState);
        initViews(inflater);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground, including while in
        // search mode.
        KeyboardUtils.hideKeyboard(searchInput, getActivity());
    }

    @Override
    protected void bindEmptyView(View emptyView) {
        TextView tvMsg = emptyView.findViewById(R.id.tv_message);
        tvMsg.setText(R.string.ugc_me_following_empty);
    }

    @Override
    public int getTitleRes() {
        return R.string.ugc_me_following;
    }

    @Override
    public String getSceneName() {
        return "me_following_list";
    }

    private void initViews(LayoutInflater inflater) {
        cancelView = rootView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });
        // Hidden until showSearch reveals it, and hidden again in onSearchHidden.
        cancelView.setVisibility(View.GONE);

        searchInput = rootView.findViewById(R.id.etSearchInput);

        searchBar = rootView.findViewById(R.id.rlSearch);
        searchBar.setVisibility(View.VISIBLE);

        searchEditContainer = rootView.findViewById(R.id.rlSearchEdit);
        searchEditParams = (RelativeLayout.LayoutParams) searchEditContainer.getLayoutParams();

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });

        // At rest the input cannot take focus, so a tap reaches its click listener and opens
        // search instead of starting an edit; onSearchShown turns focus on once the animation
        // ends.
        searchInput.setClickable(true);
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });

        searchClearButton = rootView.findViewById(R.id.ivSearchClear);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the input does not shift when it
        // appears.
        searchClearButton.setVisibility(View.INVISIBLE);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text, including the reset in hideSearch, only hides the clear
                // button and never starts a search. Every non-empty edit sends a new search
                // request.
                if(TextUtils.isEmpty(s)) {
                    searchClearButton.setVisibility(View.INVISIBLE);
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                    searchUsers();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchRecyclerView = rootView.findViewById(R.id.mSearchRecyclerView);
        clickMask = rootView.findViewById(R.id.viewClick);
        clickMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });

        // Inflated without a parent because onSearchShown adds it to clickMask; the retry button
        // is hidden since this view offers no retry action.
        emptySearchView = inflater.inflate(R.layout.ugc_video_list_empty,null);
        ViewUtils.setChildVisibility(emptySearchView, R.id.tv_retry, View.GONE);
        TextView tvMsg = emptySearchView.findViewById(R.id.tv_message);
        tvMsg.setText(R.string.ugc_search_no_result);
    }

    private void initRecyclerView() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(layoutManager);
        // Adds a 1 dp header space to the search list.
        searchRecyclerView.addItemDecoration(new HeaderSpaceDecoration(DeviceUtils.dpToPx(1.0F, getActivity()), 0));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        searchRecyclerView.setItemAnimator(itemAnimator);
        searchRecyclerView.setHasFixedSize(true);

        searchResults = new ArrayList<>();

        searchAdapter = new FollowListAdapter(getSceneName(), source);
        searchRecyclerView.setAdapter(searchAdapter);
        // Shifts the search list up by 44 dp converted to pixels.
        searchRecyclerView.setY(-DeviceUtils.dpToPx(44.0F, getActivity()));

        searchAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                handleItemClick(view, (UGCFollow) item, position);
            }

            // Ignores the tap when the activity is gone, the item or its id is null, the id is
            // "0", or the entry is the current user. A chat source opens the chat route with the
            // user's fields, and any other source opens the profile. The keyboard is hidden only
            // after one of these navigations.
            public void handleItemClick(View view, UGCFollow item, int position) {
                if(activity == null) {
                    return;
                }
                if(item == null || item.mUserId == null || "0".equals(item.mUserId)) {
                    return;
                }
                String uid = LoginHelper.getUid();
                if(item.mUserId.equals(uid)) {
                    return;
                }
                if("chat".equals(source)) {
                    Router.findRoute("/Chat")
                            .withString("userid", item.mUserId)
                            .withString("useravatar", item.mUserAvatar)
                            .withString("username", item.mUserName)
                            .withString("follow", String.valueOf(item.mFollowFlag))
                            .withString("refer", "search")
                            .navigate();
                } else {
                    NavigationUtils.openUserInfo(activity, item.mUserId, getSceneName());
                }
                KeyboardUtils.hideKeyboard(searchInput, getActivity());
            }
        });
    }

    /**
     * Returns unless search is closed and no transition is running. Otherwise it starts both
     * animations and posts onSearchShown.
     */
    private void showSearch() {
        if(animating || searchMode) {
            return;
        }
        cancelView.setVisibility(View.VISIBLE);
        animating = true;
        // The main list disappears at once, before the bar starts moving.
        recyclerView.setVisibility(View.GONE);

        if(searchEditWidth == 0) {
            searchEditWidth = searchEditContainer.getWidth();
        }

        // Remembers where the bar rests so hideSearch can slide it back there. A resting position
        // of exactly 0 is read again on every show.
        if(searchBarY == 0) {
            searchBarY = searchBar.getY();
        }

        // Slides the bar from wherever it is now up to the header's top.
        ValueAnimator animator = ValueAnimator.ofFloat(searchBar.getY(), headerView.getTop());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                searchBar.setY((float) animation.getAnimatedValue());
            }
        });

        // Shrinks the edit box to 85% of its full width to make room for the cancel label; for
        // example, 600 px ends at (int)(600 * 0.85) = 510 px.
        ValueAnimator textAnimator = ValueAnimator.ofFloat(1f, 0.85f);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float ratio = (float) valueAnimator.getAnimatedValue();
                searchEditParams.width = (int)(searchEditWidth * ratio);
                searchEditContainer.setLayoutParams(searchEditParams);
            }
        });

        animator.setDuration(animDuration);
        animator.start();

        textAnimator.setDuration(animDuration);
        textAnimator.start();

        // A new Handler attaches to the calling thread's looper, which is the main thread for a
        // click, so onSearchShown runs there after animDuration.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSearchShown();
            }
        }, animDuration);
    }

    /**
     * Public so a caller can close search. It returns unless search is open and no transition is
     * running.
     */
    public void hideSearch() {
        if(animating || !searchMode) {
            return;
        }

        animating = true;
        // The lists swap and the text is cleared at the start, before the bar slides back.
        recyclerView.setVisibility(View.VISIBLE);
        searchRecyclerView.setVisibility(View.GONE);
        searchClearButton.setVisibility(View.GONE);
        searchInput.setText("");

        // Moves the bar from the header top back to its remembered rest position.
        ValueAnimator animator = ValueAnimator.ofFloat(headerView.getTop(), searchBarY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                searchBar.setY((float) animation.getAnimatedValue());
            }
        });

        // Grows the edit box back to full width; for example, 510 px returns to 600 px at ratio 1.
        ValueAnimator textAnimator = ValueAnimator.ofFloat(0.85f, 1f);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float ratio = (float) valueAnimator.getAnimatedValue();
                searchEditParams.width = (int)(searchEditWidth * ratio);
                searchEditContainer.setLayoutParams(searchEditParams);
            }
        });

        animator.setDuration(animDuration);
        animator.start();

        textAnimator.setDuration(animDuration);
        textAnimator.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSearchHidden();
            }
        }, animDuration);
    }

    /**
     * Becomes true only after the show delay has passed, not when the tap happens.
     */
    public boolean isSearchMode() {
        return searchMode;
    }

    private void onSearchShown() {
        animating = false;
        searchMode = true;

        // Focus has to be enabled before requestFocus can move focus to the input. The keyboard is
        // only shown while the activity is still alive.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.findFocus();
        if(getActivity() != null && !getActivity().isFinishing()) {
            KeyboardUtils.showKeyboard(searchInput, getActivity());
        }

        clickMask.setVisibility(View.VISIBLE);
        // Clears any earlier copy of emptySearchView, because a view can have only one parent. The
        // re-add is posted, and the view starts hidden until a search comes back empty.
        clickMask.removeAllViews();
        clickMask.post(new Runnable() {
            @Override
            public void run() {
                clickMask.addView(emptySearchView);
                emptySearchView.setVisibility(View.GONE);
            }
        });
    }

    private void onSearchHidden() {
        animating = false;
        searchMode = false;

        cancelView.setVisibility(View.GONE);
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        if(getActivity() != null && !getActivity().isFinishing()) {
            KeyboardUtils.hideKeyboard(searchInput, getActivity());
        }

        // Hiding the mask also hides any empty-result message inside it.
        clickMask.setVisibility(View.GONE);
        if(emptySearchView != null) {
            emptySearchView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData(final int page, final String source) {
        // updateLoadingState decides whether this page may load; when it refuses, no request is
        // built.
        if(!updateLoadingState(page)) {
            return;
        }
        requesting = true;

        // Tracking is posted to the back of the queue, while the request below is posted to the
        // front, so the request runs first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                trackRequest(page, source);
            }
        });
        // Asks for 20 items, passing both the requested page and the server-supplied nextPage
        // cursor.
        request = LatestListRequest.create(page, nextPage, 20, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                // requesting is cleared before the destroyed check, so a late reply still unblocks
                // later loads.
                requesting = false;
                if(destroyed) {
                    return;
                }

                if(result != null) {
                    try {
                        int resultCache = result.requestTag;
                        List followList = (List) result.data;
                        // The next page to ask for is read from nextPage.
                        nextPage = result.nextPage;

                        // 0 and 1 replace the list, other values append to it
                        if(resultCache == 0 || resultCache == 1) {
                            FollowSearchFragment.this.followList.clear();
                            if(followList != null) {
                                FollowSearchFragment.this.followList.addAll(followList);
                            }
                            adapter.setData(FollowSearchFragment.this.followList);
                        } else {
                            if(followList != null) {
                                FollowSearchFragment.this.followList.addAll(followList);
                                adapter.appendData(followList);
                            }
                        }

                        // Passes the item count with the reply's tag, and 0 when the data was
                        // null.
                        int dataSize = followList != null ? followList.size() : 0;
                        onDataLoaded(resultCache, dataSize);
                    } catch (Exception e) {
                        // Any exception while reading the reply counts as an empty load for the
                        // requested page, not as an error.
                        onDataLoaded(page, 0);
                    }
                } else {
                    // A null result is treated as a load error for that page.
                    onLoadError(page);
                }
            }

            @Override
            public void onError(Exception e) {
                requesting = false;
                if(destroyed) {
                    return;
                }
                onLoadError(page);
            }
        });

        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if(request != null) {
                    request.execute();
                }
            }
        });
    }

    private void searchUsers() {
        // Without a signed-in user no search is sent, and earlier results stay on screen.
        if(LoginHelper.getCurrentUser() == null) {
            return;
        }

        // Always asks for page 1 with the current text, which may be empty when this is called
        // from a follow event. It is kept apart from the request field, so that a list load queued
        // beside it still runs.
        final String query = searchInput.getText().toString();
        // The query is captured here so the reply can be compared with the input's text at the
        // time it arrives.
        final BaseRequest search = SearchRequest.create(1, query, new Callback2() {

            @Override
            public void onSuccess(Result result) {
                // A reply that comes back after search mode was left, during a transition, after
                // destroy, or for text that is no longer current is discarded without touching the lists.
                if(!searchMode || animating|| destroyed || !query.equals(searchInput.getText().toString())) {
                    return;
                }

                // A null result is ignored, leaving the previous results in place.
                if(result == null) {
                    return;
                } else {
                    List list = (List) result.data;
                    searchResults.clear();
                    if(list != null) {
                        searchResults.addAll(list);
                    }
                    searchAdapter.setData(searchResults);
                    // With no matches the list hides and the mask shows the no-result message;
                    // tapping the mask still closes search.
                    if(searchResults.isEmpty()) {
                        searchRecyclerView.setVisibility(View.GONE);
                        clickMask.setVisibility(View.VISIBLE);
                        emptySearchView.setVisibility(View.VISIBLE);
                    } else {
                        searchRecyclerView.setVisibility(View.VISIBLE);
                        clickMask.setVisibility(View.GONE);
                        emptySearchView.setVisibility(View.GONE);
                    }
                }
            }

            // Errors are ignored, so the previous results remain visible.
            @Override
            public void onError(Exception error) {
            }
        });

        // Runs ahead of messages already queued on the handler.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                search.execute();
            }
        });
    }

    /**
     * Runs on the main thread. The base handling goes first, then the current search query is sent
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        super.onUGCFollowEventMainThread(event);
        refreshOnFollowEvent(event);
    }

    private void refreshOnFollowEvent(UGCFollowEvent event) {
        // A null event triggers no search.
        if(event == null) {
            return;
        }
        searchUsers();
    }
}
