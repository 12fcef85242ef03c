/*
 * Keeps operation resources per code in memory and picks one A/B variant per resource. Resources
 * come from the encrypted cache file or from registered handlers, and a lookup with no resource
 * answers -1 with null. File reads and writes run in order on one background thread, and their
 * results are posted back to the main looper, so the resource map is concurrent. Remote
 * configuration updates only codes, force flags and A/B groups, then clears memory so that the
 * next load re-parses the cached file. Code lists are persisted to preferences as backtick-joined
 * strings.
 */
package com.uc.vmlite.operate;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.operate.abtest.AbTestItem;
import com.uc.vmlite.operate.abtest.AbTestManager;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OperateModel {

    /**
     * Shared between the worker thread, which refills it in parseCache, and callers on other
     * threads, hence the concurrent map.
     */
    private Map<String, OperateResource> resources = new ConcurrentHashMap<>();
    /**
     * Keyed by resource code; the handler decides which OperateRange subclass is built and bound
     * for that code's items.
     */
    private Map<String, OperateItemHandler> handlers = new HashMap<>();
    private Handler workerHandler, mainHandler;
    private AbTestManager abTest = new AbTestManager();

    OperateModel() {
        // A single looper thread, so posted file jobs run one after another in posting order.
        HandlerThread thread = new HandlerThread("OperateModel", 5);
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    void registerHandler(String code, OperateItemHandler handler) {
        handlers.put(code, handler);
    }

    // code : 所需资源的id
    void loadResource(String code, OperateCallback callback) {
        // A resource already in memory is dispatched at once on the caller's thread; otherwise the
        // callback arrives later on the main thread.
        if (getResource(code) == null) {
            loadFromFile(code, callback);
        } else {
            dispatchResource(code, callback);
        }
    }

    // 远端数据应用到模块的数据源以及AB分组
    void applyRemoteData(JSONArray jsonRemote) {
        // Remote entries carry only code and force flag here, and items are parsed later from the
        // cached file. Order matters: updateGroups and dispatchUpdates both read the previously
        // saved remote codes, so saveRemoteCodes must follow them. Clearing comes last so the next
        // load re-reads the file.
        List<OperateResource> remoteList = parseResourceList(jsonRemote);
        // 更新AB分组信息
        abTest.updateGroups(remoteList, getRemoteCodes());
        // 通知业务模块更新
        dispatchUpdates(remoteList);
        // 保存remote的code列表
        saveRemoteCodes(remoteList);
        // 移除内存中旧数据
        clearResources();
    }

    // 保存远端的json配置到文件
    void saveCache(final String jsonData) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Encryption also runs off the caller thread; the file is overwritten with the
                // whole new array.
                String encryptData = AesCipher.encrypt(jsonData);
                OperateFileStore.writeFile(BaseApplication.getAppContext(), "operate.json", encryptData);
            }
        });
    }

    void trackEvent(final String code, final Map<String, Object> statsMap) {
        OperateResource resource = getResource(code);
        if (resource == null) { // 资源没有生成前上报，需要把一些注册的数据统计也加进来
            // Stores every non-null resource a handler builds, replacing any entry already held
            // for that code.
            collectFromHandlers();
            resource = getResource(code);
        }

        if (resource != null) {
            // A multi-item resource gets its variant chosen before the event is reported with it.
            chooseVariant(code, resource);
            abTest.reportEvent(code, resource, statsMap);
        } else { // 文件缓存数据还没加载
            // Runs on the main thread after dispatchResource, which has already chosen a variant
            // if the resource was loaded and is inside its time range.
            loadFromFile(code, new OperateCallback() {
                @Override
                public void onResult(int selectedIndex, Object item) {
                    OperateResource resource = getResource(code);
                    if (resource != null) {
                        abTest.reportEvent(code, resource, statsMap);
                    } else { // 没有此资源的数据
                        abTest.reportNoResource(code);
                    }
                }
            });
        }
    }

    String getAbTestSummary() {
        // Local codes come first; a code present in both lists appears twice.
        List<String> all = new ArrayList<>();
        all.addAll(getLocalCodes());
        all.addAll(getRemoteCodes());
        return abTest.getSummary(all);
    }

    private void parseCache(String jsonData) {
        // Cleared first, so a malformed cache leaves no resources. An entry that throws stops the
        // loop, and the entries parsed before it are kept.
        resources.clear();
        try {
            JSONArray jsonArr = new JSONArray(jsonData);
            if (jsonArr.length() == 0) return;
            for (int i = 0; i < jsonArr.length(); ++i) {
                JSONObject jsonItem = jsonArr.getJSONObject(i);
                String resCode = jsonItem.optString("res_code");
                if (TextUtils.isEmpty(resCode)) continue;
                OperateResource resource = new OperateResource();
                applyMeta(jsonItem, resource);
                parseItems(resCode, jsonItem, resource);
                putResource(resCode, resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyMeta(JSONObject jsonItem, OperateResource resource) {
        // AB实验是否强制生成变体
        resource.forceGen = jsonItem.optBoolean("abtest_force_gen");
        // A forced resource starts unselected so that chooseVariant picks a variant again.
        if (resource.forceGen) resource.selectedIndex = -1;
        // Missing times read as 0, and isInTimeRange(0, 0) is false, so such a resource is never
        // dispatched.
        resource.startTime = jsonItem.optInt("start_time");
        resource.endTime = jsonItem.optInt("end_time");
    }

    private void parseItems(String code, JSONObject jsonItem, OperateResource resource) throws JSONException {
        JSONArray itemArray = jsonItem.optJSONArray("item");
        if (itemArray != null) {
            for (int m = 0; m < itemArray.length(); ++m) {
                JSONObject item = itemArray.getJSONObject(m);
                OperateItemHandler handler = handlers.get(code);
                // Without a registered handler, items stay plain OperateRange objects holding only
                // range data.
                OperateRange operateItem = handler != null ? handler.createItem() : new OperateRange();
                // AB实验的范围
                String range = item.optString("range");
                if (!TextUtils.isEmpty(range)) {
                    // Example: "10,59" gives rangeMin 10 and rangeMax 59. A value without a comma,
                    // or with a non-number, throws and aborts parseCache's loop.
                    String[] temp = range.split(",");
                    operateItem.rangeMin = Integer.parseInt(temp[0]);
                    operateItem.rangeMax = Integer.parseInt(temp[1]);
                }
                // Runs after range parsing, so the handler receives an item whose bounds are
                // already set.
                if (handler != null) handler.bindItem(operateItem, item);
                resource.items.add(operateItem);
            }
        }
    }

    private OperateResource getResource(String code) {
        return resources.get(code);
    }

    private void collectFromHandlers() {
        List<String> localCodes = new ArrayList<>();
        for (String code : handlers.keySet()) {
            OperateResource resource = handlers.get(code).fetchResource();
            if (resource != null) {
                putResource(code, resource);
                localCodes.add(code);
            }
        }
        // A pass that finds nothing keeps the previously saved local list instead of erasing it.
        if (!localCodes.isEmpty()) saveLocalCodes(localCodes);
    }

    private void putResource(String code, OperateResource resource) {
        resources.put(code, resource);
    }

    private void clearResources() {
        resources.clear();
    }

    private void loadFromFile(final String code, final OperateCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the worker thread because an earlier queued load may already have
                // filled the map.
                if (getResource(code) != null) {
                    mainHandler.post(() -> dispatchResource(code, callback));
                    return;
                }
                String fileData = OperateFileStore.readFile(BaseApplication.getAppContext(), "operate.json");
                if (!TextUtils.isEmpty(fileData)) {
                    String decryptData = AesCipher.decrypt(fileData);
                    LogUtils.Logger.debug("OperateModel", decryptData);
                    // parseCache replaces every resource, not only the one for this code.
                    parseCache(decryptData);
                }
                // Posted even when the file is empty or unreadable, so a non-null callback still
                // fires, with -1 and null in that case.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResource(code, callback);
                    }
                });
            }
        });
    }

    // 获取AB实验对应范围的数据
    private void dispatchResource(String code, OperateCallback callback) {
        if (callback == null) return;
        OperateResource resource = resources.get(code);
        // Example: with start 100 and end 200, a time of 150 passes. At 200, or with both times
        // unset, the answer is -1 and null.
        if (resource == null || resource.items.isEmpty() || !isInTimeRange(resource.startTime, resource.endTime)) {
            callback.onResult(-1, null);
            return;
        }
        // 选择AB实验的变体
        chooseVariant(code, resource);

        // With one item, or when no variant gets chosen, the index stays -1 and the first item is
        // delivered.
        callback.onResult(resource.selectedIndex, resource.selectedIndex != -1 ? resource.items.get(resource.selectedIndex) : resource.items.get(0));
    }

    private void chooseVariant(String code, OperateResource resource) {
        // The choice is stored on the resource, so later calls reuse it until the map is cleared
        // or re-parsed.
        if (resource != null && resource.items.size() > 1 && resource.selectedIndex == -1) {
            List<AbTestItem> abItems = toAbTestItems(resource.items);
            resource.selectedIndex = abTest.chooseIndex(code, abItems);
        }
    }

    private List<AbTestItem> toAbTestItems(List<OperateRange> items) {
        List<AbTestItem> abTestItems = new ArrayList<>();
        for (OperateRange item : items) {
            AbTestItem abTestItem = new AbTestItem();
            abTestItem.rangeMin = item.rangeMin;
            abTestItem.rangeMax = item.rangeMax;
            abTestItems.add(abTestItem);
        }
        return abTestItems;
    }

    private List<OperateResource> parseResourceList(JSONArray jsonArr) {
        List<OperateResource> list = new ArrayList<>();
        if (jsonArr == null || jsonArr.length() <= 0) return list;
        for (int i = 0; i < jsonArr.length(); ++i) {
            // A bad entry is logged and skipped without dropping the others.
            try {
                JSONObject jsonObject = jsonArr.getJSONObject(i);
                String resCode = jsonObject.optString("res_code");
                if (TextUtils.isEmpty(resCode)) continue;
                boolean force = jsonObject.optBoolean("abtest_force_gen");
                OperateResource resource = new OperateResource();
                resource.resCode = resCode;
                resource.forceGen = force;
                list.add(resource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void saveLocalCodes(List<String> localCodes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < localCodes.size(); ++i) {
            sb.append(localCodes.get(i));
            // Example: [a, b, c] becomes "a`b`c", which readCodeList splits back apart.
            if (i != localCodes.size() - 1) sb.append("`");
        }
        PrefUtils.commitString("operate_local_res_code_list", sb.toString());
    }

    private void saveRemoteCodes(List<OperateResource> resCodes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resCodes.size(); ++i) {
            sb.append(resCodes.get(i).resCode);
            if (i != resCodes.size() - 1) sb.append("`");
        }
        PrefUtils.commitString("operate_res_code_list", sb.toString());
    }

    private List<String> getLocalCodes() {
        return readCodeList("operate_local_res_code_list");
    }

    private List<String> getRemoteCodes() {
        return readCodeList("operate_res_code_list");
    }

    private List<String> readCodeList(String key) {
        List<String> codeList = new ArrayList<>();
        String codes = PrefUtils.getString(key, "");
        if (!TextUtils.isEmpty(codes)) {
            // An empty stored value yields an empty list rather than a list holding one empty
            // code.
            codeList.addAll(Arrays.asList(codes.split("`")));
        }
        return codeList;
    }

    private boolean isInTimeRange(long start, long end) {
        // Counts seconds since the epoch; both bounds are exclusive.
        long now = (int) (System.currentTimeMillis() / 1000);
        return now > start && now < end;
    }

    private void dispatchUpdates(List<OperateResource> remoteList) {
        Set<String> updateSet = new HashSet<>();
        // 需要更新UI的code：1.远端多生成的code， 2.需要强制生成的code
        List<String> remoteCodes = new ArrayList<>(remoteList.size());
        for (int i = 0; i < remoteList.size(); ++i) {
            remoteCodes.add(remoteList.get(i).resCode);
            if (remoteList.get(i).forceGen) {
                updateSet.add(remoteList.get(i).resCode);
            }
        }
        // Read before saveRemoteCodes runs, so this is the list from the previous fetch.
        List<String> oldRemoteCodes = getRemoteCodes();
        // ①取上次远端数据和现在远端数据的交集（remoteCodes.interact(oldRemoteCodes)）
        oldRemoteCodes.retainAll(remoteCodes);
        // ②求出当前远端数据多生成的资源代码（remoteCodes.differ(oldRemoteCodes)）
        remoteCodes.removeAll(oldRemoteCodes);
        // 需要更新的code，不考虑分组是否变化，只要是最新下发的code，都通知更新
        updateSet.addAll(remoteCodes);
        // Example: old [a, b] and new [b, c] with c not forced give the intersection [b] and the
        // difference [c]. Only c's handler is notified, plus the handler of any forced code.
        for (String code : updateSet) {
            OperateItemHandler handler = handlers.get(code);
            // Codes without a registered handler are skipped silently.
            if (handler != null) handler.notifyUpdate();
        }
    }
}
