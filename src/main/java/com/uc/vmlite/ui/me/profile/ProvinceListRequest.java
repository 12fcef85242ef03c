/*
 * Builds the province-and-city request for one country and parses the reply into a
 * ProvinceCityList. The data object maps each province name to an array of its cities. Parsing
 * produces a province list and a parallel list of city lists, so entry i of cityArrayList holds
 * the cities of province i.
 */
package com.uc.vmlite.ui.me.profile;

import android.text.TextUtils;

import com.uc.vmlite.entity.City;
import com.uc.vmlite.entity.Province;
import com.uc.vmlite.entity.ProvinceCityList;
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

public class ProvinceListRequest extends BaseRequest {

    public ProvinceListRequest(Config config) {
        super(config);
    }

    public static ProvinceListRequest create(int position, String countryId, Callback2 callback) {
        BaseRequest2 request = BaseRequest2.create();
        // The country id travels as the "countryid" query parameter.
        request.addQueryParam("countryid", countryId);
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.provinceCityPath))
                .setCachePolicy(CachePolicy.CACHE_FIRST_NETWORK_AFTER.withCacheTime(720))
                .setParams(request)
                .setRequestTag(position)
                .setMode(2)
                .setCallback(callback);
        return new ProvinceListRequest(config);
    }

    @Override
    protected Result parse(String data) throws JSONException {
        return parseProvinceCityList(data);
    }

    public static Result<ProvinceCityList> parseProvinceCityList(String data) throws JSONException {
        Result<ProvinceCityList> result = new Result<>();
        JSONObject json = new JSONObject(data);
        if (!"1".equals(json.optString("status"))) {
            result.statusCode = 0;
            // On failure the message is errmsg when that key exists and "" otherwise, so it is
            // never null here; the loader turns "" into a null message.
            result.message = json.has("errmsg") ? json.optString("errmsg") : "";
            return result;
        }
        result.statusCode = 1;
        data = json.optString("data");
        ProvinceCityList list = new ProvinceCityList();
        List<Province> provinces = new ArrayList<>();
        ArrayList<ArrayList<City>> cities = new ArrayList<>();
        // A missing or empty data field still succeeds, with both lists empty.
        if (!TextUtils.isEmpty(data)) {
            JSONObject map = new JSONObject(data);
            Iterator<String> iterator = map.keys();
            String index;
            while (iterator.hasNext()) {
                // Keys are visited in the order JSONObject.keys() yields them, and each key
                // becomes the province name; the province gets no id.
                index = iterator.next();
                Province province = new Province();
                province.name = index;
                ArrayList<City> cityList = new ArrayList<>();
                // getJSONArray throws JSONException when a value is not an array, which aborts the
                // whole parse.
                JSONArray cs = map.getJSONArray(index);
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject obj = cs.getJSONObject(i);
                    City city = new City();
                    city.id = obj.optString("id");
                    city.name = obj.optString("name");
                    cityList.add(city);
                }
                province.cityList = cityList;
                provinces.add(province);
                // The same cityList object goes on the province and into the parallel list;
                // {"Kerala":[{"id":"1","name":"Kochi"}]} gives provinceList [Kerala] and
                // cityArrayList [[Kochi]].
                cities.add(cityList);
            }
        }
        list.provinceList = provinces;
        list.cityArrayList = cities;
        result.data = list;
        return result;
    }
}
