/*
 * Runs a ProvinceListRequest for one country and passes the parsed provinces and cities, or a
 * failure, to a ProvinceLoadCallback, tagged with the load position. A failure carries the
 * server's error text when there is one. cancel() drops any later callback and marks the request
 * cancelled.
 */
package com.uc.vmlite.ui.me.profile;

import android.text.TextUtils;

import com.uc.vmlite.entity.ProvinceCityList;
import com.uc.vmlite.network.BaseRequest;

public class ProvinceListLoader {

    public interface ProvinceLoadCallback {

        void onProvincesLoaded(ProvinceCityList list, int position);

        void onProvinceFailed(int position, String message);
    }

    private ProvinceLoadCallback callback;
    private int position;
    private boolean cancelled = false;
    private BaseRequest request;

    public ProvinceListLoader(ProvinceLoadCallback callback) {
        this.callback = callback;
    }

    public void load(int position, String countryId) {
        this.position = position;
        // Clears an earlier cancel so this load's results are delivered.
        cancelled = false;
        request = ProvinceListRequest.create(position, countryId, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                if (cancelled || callback == null) {
                    return;
                }
                if (result != null && result.statusCode == 1) {
                    callback.onProvincesLoaded((ProvinceCityList) result.data, ProvinceListLoader.this.position);
                } else if (result == null || TextUtils.isEmpty(result.message)) {
                    callback.onProvinceFailed(ProvinceListLoader.this.position, null);
                } else {
                    callback.onProvinceFailed(ProvinceListLoader.this.position, result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                if (cancelled || callback == null) {
                    return;
                }
                // Failures reported through onError never carry a message.
                callback.onProvinceFailed(ProvinceListLoader.this.position, null);
            }
        }).execute();
    }

    public void cancel() {
        cancelled = true;
        if (request != null) {
            request.setCancelled(true);
        }
    }
}
