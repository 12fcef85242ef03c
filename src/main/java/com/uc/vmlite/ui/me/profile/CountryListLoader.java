/*
 * Runs a CountryListRequest and forwards its outcome to a CountryLoadCallback, tagging success and
 * failure with the position passed to load. cancel() suppresses any later callback and marks the
 * current request cancelled.
 */
package com.uc.vmlite.ui.me.profile;

import com.uc.vmlite.entity.Country;
import com.uc.vmlite.network.BaseRequest;

import java.util.List;

public class CountryListLoader {

    public interface CountryLoadCallback {

        void onCountriesLoaded(List<Country> countries, int position);

        void onCountriesFailed(int position);
    }

    private CountryLoadCallback callback;
    private int position;
    private boolean cancelled = false;
    private BaseRequest request;

    public CountryListLoader(CountryLoadCallback callback) {
        this.callback = callback;
    }

    public void load(int position) {
        this.position = position;
        // Clears an earlier cancel so this load's results are delivered.
        cancelled = false;
        request = CountryListRequest.create(position, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                if (cancelled || callback == null) {
                    return;
                }
                // Only statusCode 1 counts as success; a null result or any other code is reported
                // as a failure.
                if (result != null && result.statusCode == 1) {
                    // The position reported is the field's value when the response arrives, which
                    // a later load call overwrites.
                    callback.onCountriesLoaded((List<Country>) result.data, CountryListLoader.this.position);
                } else {
                    callback.onCountriesFailed(CountryListLoader.this.position);
                }
            }

            @Override
            public void onError(Exception e) {
                if (cancelled || callback == null) {
                    return;
                }
                callback.onCountriesFailed(CountryListLoader.this.position);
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
