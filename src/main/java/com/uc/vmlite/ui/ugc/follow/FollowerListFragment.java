/*
 * Follower list: a BaseFollowFragment whose loadData fetches pages of 20 through HotListRequest
 * and feeds them into the shared list and adapter. Results either replace or extend the list, then
 * go through onDataLoaded or onLoadError. The request is posted to the front of the handler queue,
 * ahead of the analytics post.
 */
package com.uc.vmlite.ui.ugc.follow;

import android.view.View;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.HotListRequest;

import java.util.List;

public class FollowerListFragment extends BaseFollowFragment {

    @Override
    protected void bindEmptyView(final View view) {
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.ugc_me_follower_empty);
    }

    @Override
    public int getTitleRes() {
        return R.string.ugc_me_follower;
    }

    @Override
    public String getSceneName() {
        return "me_follower_list";
    }

    @Override
    protected void loadData(final int requestType, final String way) {
        // Stops when updateLoadingState refuses, which happens for a load-more after the last
        // page.
        if (!updateLoadingState(requestType)) {
            return;
        }
        // Set before the request so that retry, refresh and loadMore hold off while it runs; both
        // callbacks clear it.
        requesting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                trackRequest(requestType, way);
            }
        });
        // Stored in the request field so that onDestroyView can cancel it.
        request = HotListRequest.create(requestType, nextPage, 20, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                // Cleared before the destroyed check, so the flag does not stay set after a late
                // callback.
                requesting = false;
                if (destroyed) {
                    return;
                }
                if (result != null) {
                    try {
                        int requestTag = result.requestTag;
                        List data = (List) result.data;
                        // nextPage holds the next page number. A value of 0 stops further
                        // load-more calls.
                        nextPage = result.nextPage;
                        // A requestTag of 0 or 1 replaces the whole list; any other value appends
                        // this page.
                        if (requestTag == 0 || requestTag == 1) {
                            followList.clear();
                            if (data != null) {
                                followList.addAll(data);
                            }
                            adapter.setData(followList);
                        } else if (data != null) {
                            followList.addAll(data);
                            adapter.appendData(data);
                        }
                        int newCount = data != null ? data.size() : 0;
                        // Reports with result.requestTag rather than requestType, so the footer
                        // handling follows the tag carried by the result.
                        onDataLoaded(requestTag, newCount);
                    }catch (Exception e) {
                        // A result that fails to process counts as an empty page of the original
                        // type rather than an error, so no toast appears.
                        onDataLoaded(requestType, 0);
                    }
                } else {
                    // A null result is handled like a network error.
                    onLoadError(requestType);
                }
            }

            @Override
            public void onError(Exception e) {
                requesting = false;
                if (destroyed) {
                    return;
                }
                onLoadError(requestType);
            }
        });
        // postAtFrontOfQueue puts this execution ahead of the tracking runnable posted above.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (request != null) {
                    request.execute();
                }
            }
        });
    }

}
