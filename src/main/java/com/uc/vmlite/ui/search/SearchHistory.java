/*
 * Keeps the process-wide list of recent search keywords, newest first and capped at ten entries.
 * The list is persisted to preferences as a JSON array under "search_history_list": loadHistory
 * restores it and saveHistory writes it back. getHistory hands callers the live list itself rather
 * than a copy.
 */
package com.uc.vmlite.ui.search;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    
    public SearchHistory() {
        history = new ArrayList<>();
    }
    
    public static SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }
    
    /**
     * A keyword already present is ignored rather than moved to the front. New keys go to index 0,
     * and reaching 11 entries drops the oldest, so ten entries plus one new key still gives ten.
     */
    void addHistory(String key) {
        if(history.contains(key)) {
            return;
        }
        history.add(0, key);
        int size = history.size();
        if (size >= 11) {
            history.remove(size - 1);
        }
        
    }
    
    public void removeHistory(int position) {
        if(history.size() - 1 >= position) {
            history.remove(position);
        }
    }
    
    public List<String> getHistory() {
        return history;
    }
    
    /**
     * An empty list is stored as an empty string, which loadHistory treats as nothing saved.
     */
    void saveHistory() {
        Gson converter = new Gson();
        if (!StringUtils.isEmpty(history)) {
            String json = converter.toJson(history);
            PrefUtils.commitString("search_history_list", json);
        } else {
            PrefUtils.commitString("search_history_list", "");
        }
    }
    
    void loadHistory() {
        Gson converter = new Gson();
        String str = PrefUtils.getString("search_history_list", "");
        if(StringUtils.isEmpty(str)) {
            return;
        }
        // The in-memory list is replaced only when the stored array parses to a non-empty list;
        // otherwise the current entries stay.
        List<String> historys = converter.fromJson(str, new TypeToken<List<String>>(){}.getType());
        if(!StringUtils.isEmpty(historys)) {
            history.clear();
            history.addAll(historys);
        }
    }


    private List<String> history;
    private static SearchHistory instance = null;
}
