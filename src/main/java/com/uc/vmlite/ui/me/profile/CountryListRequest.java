/*
 * Builds the request for the country list and parses its JSON reply into the flat row list the
 * picker shows. The reply's data object maps each index key to an array of countries. Parsing
 * emits a header row for each key followed by one row per country, so the adapter needs no
 * grouping of its own.
 */
package com.uc.vmlite.ui.me.profile;

import android.text.TextUtils;

import com.uc.vmlite.entity.Country;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.network.BaseRequest2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListRequest extends BaseRequest {

    public CountryListRequest(Config config) {
        super(config);
    }

    public static CountryListRequest create(int position, Callback2 callback) {
        BaseRequest2 request = BaseRequest2.create();
        // Besides what BaseRequest2.create() supplies, the query adds no parameters; the caller's
        // position becomes the request tag.
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.countryListPath))
                .setCachePolicy(CachePolicy.CACHE_FIRST_NETWORK_AFTER.withCacheTime(720))
                .setParams(request)
                .setRequestTag(position)
                .setMode(2)
                .setCallback(callback);
        return new CountryListRequest(config);
    }

    @Override
    protected Result parse(String data) throws JSONException {
        return parseCountryList(data);
    }

    public static Result<List<Country>> parseCountryList(String data) throws JSONException {
        Result<List<Country>> result = new Result<>();
        JSONObject json = new JSONObject(data);
        // status must be the string "1"; a missing key gives "" from optString and counts as
        // failure, with statusCode 0 and no data.
        if (!"1".equals(json.optString("status"))) {
            result.statusCode = 0;
            return result;
        }
        result.statusCode = 1;
        data = json.optString("data");
        List<Country> list = new ArrayList<>();
        // A missing or empty data field still succeeds, with statusCode 1 and an empty list.
        if (!TextUtils.isEmpty(data)) {
            JSONObject map = new JSONObject(data);
            Iterator<String> iterator = map.keys();
            String index;
            while (iterator.hasNext()) {
                // Keys are visited in the order JSONObject.keys() yields them;
                // {"A":[{"id":"1","name":"Angola","code":"244"}]} becomes an "A" header row
                // followed by an Angola row whose index is "A".
                index = iterator.next();
                // index header item (-2) followed by its countries (-3)
                Country indexItem = new Country();
                indexItem.itemType = -2;
                indexItem.index = index;
                list.add(indexItem);
                // getJSONArray throws JSONException when a key's value is not an array, which
                // aborts the whole parse.
                JSONArray countries = map.getJSONArray(index);
                for (int i = 0; i < countries.length(); i++) {
                    JSONObject obj = countries.getJSONObject(i);
                    Country country = new Country();
                    country.itemType = -3;
                    country.index = index;
                    // optString yields "" for a missing field rather than null.
                    country.id = obj.optString("id");
                    country.name = obj.optString("name");
                    country.code = obj.optString("code");
                    list.add(country);
                }
            }
        }
        result.data = list;
        return result;
    }
}
