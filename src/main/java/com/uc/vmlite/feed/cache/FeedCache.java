/*
 * Keeps in-memory lists of feed items per string key and tells that key's weakly held listeners
 * about each change. setItems, appendItems, insertItem and removeItem edit a list and link each
 * item to live data shared by every copy with the same id. They then notify the listeners, and
 * addListener replays the current list straight away. restoreFromDb fills a key from the database
 * only while it is still unset. Whenever an activity pauses, the "UGCVideoFeed" list is written
 * back.
 */
package com.uc.vmlite.feed.cache;

import android.app.Activity;
import android.text.TextUtils;

import com.uc.vmlite.db.dao.FeedCacheManager;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoLiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedCache {

	private static volatile FeedCache instance;
	private final List<CacheEntry> entries = new ArrayList<>();
	/**
	 * Maps a video id to the live data object that every copy of that video shares. Entries are
	 * held weakly so unused ones can be reclaimed.
	 */
	private final Map<String, WeakReference<UGCVideoLiveData>> itemRefs = new HashMap<>();
	private final HashMap<String, List<UGCVideo>> items = new HashMap<>();
	private final HashMap<String, List<WeakReference<FeedListener>>> listeners = new HashMap<>();
	private final HashMap<String, Integer> offsets = new HashMap<>();
	/**
	 * Exception-only listeners, held strongly and notified for any key that has a listener list.
	 */
	private final List<ExceptionListener> observers = new ArrayList<>();

	private FeedCache () {
		init();
	}

	private void init(){
		registerCaches();
	}

	public static FeedCache getInstance() {
		if (instance == null) {
			synchronized (FeedCache.class) {
				if (instance == null) {
					instance = new FeedCache();
					// Registered only in the creation branch, so it is added once.
					ActivityLifecycleHub.getInstance().addCallback(new AppLifecycleListener());
				}
			}
		}
		return instance;
	}

	private void registerCaches() {
		// Seven days: 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int.
		CacheEntry entry = new CacheEntry("UGCVideoFeed", 1000*60*60*24*7);
		entries.add(entry);
	}

	public void restoreFromDb() {
		for (final CacheEntry entry : entries) {
			FeedCacheManager.getInstance().loadCache(entry.key, entry.maxAgeMillis, new FeedCacheManager.LoadCallback<UGCVideo>() {
				@Override
				public void onResult(List<UGCVideo> items) {
					// A list already present for the key, such as one set by a load that finished
					// first, is kept rather than replaced by stored data.
					if(FeedCache.this.items.get(entry.key) == null && items != null){
						setItems(entry.key, items);
					}
				}
			});
		}
	}

	/**
	 * Cleared weak references are skipped but left in the list; the other notify methods behave
	 * the same way.
	 */
	private void notifyLoaded(String key, List<UGCVideo> items) {
		List<WeakReference<FeedListener>> refs = listeners.get(key);
		if (refs == null) {
			return;
		}
		for (WeakReference<FeedListener> ref : refs) {
			FeedListener listener = ref.get();
			if (listener == null) {
				continue;
			}
			listener.onItemsLoaded(items);
		}
	}

	private void notifyItemRemoved(String key, UGCVideo item) {
		List<WeakReference<FeedListener>> refs = listeners.get(key);
		if (refs == null) {
			return;
		}
		for (WeakReference<FeedListener> ref : refs) {
			FeedListener listener = ref.get();
			if (listener == null) {
				continue;
			}
			listener.onItemRemoved(item);
		}
	}

	private void notifyMoreLoaded(String key, List<UGCVideo> items) {
		List<WeakReference<FeedListener>> refs = listeners.get(key);
		if (refs == null) {
			return;
		}
		for (WeakReference<FeedListener> ref : refs) {
			FeedListener listener = ref.get();
			if (listener == null) {
				continue;
			}
			listener.onMoreItemsLoaded(items);
		}
	}

	private void notifyItemInserted(String key, int index, UGCVideo item) {
		List<WeakReference<FeedListener>> refs = listeners.get(key);
		if (refs == null) {
			return;
		}
		for (WeakReference<FeedListener> ref : refs) {
			FeedListener listener = ref.get();
			if (listener == null) {
				continue;
			}
			listener.onItemInserted(index, item);
		}
	}

	/**
	 * Matches by id with TextUtils.equals and removes only the first match. It returns the stored
	 * instance, which may be a different object from the argument.
	 */
	private UGCVideo findAndRemove(UGCVideo itemToRemove, List<UGCVideo> items) {
		if (itemToRemove == null || items == null) {
			return null;
		}
		Iterator<UGCVideo> iterator = items.iterator();
		while (iterator.hasNext()) {
			UGCVideo item = iterator.next();
			if (item != null && TextUtils.equals(item.getId(), itemToRemove.getId())) {
				iterator.remove();
				return item;
			}
		}
		return null;
	}

	private void bindItems(List<UGCVideo> items) {
		if (items == null) {
			return;
		}
		for (UGCVideo item : items) {
			if (item == null) {
				continue;
			}
			bindItem(item);
		}
	}

	/**
	 * The first copy seen for an id registers its live data. Later copies adopt that same object
	 * and push their like, like count and download count values into it, so every holder sees the newest
	 * values.
	 */
	private void bindItem(UGCVideo item) {
		WeakReference<UGCVideoLiveData> ref = itemRefs.get(item.getId());
		if (ref == null || ref.get() == null) {
			itemRefs.put(item.getId(), new WeakReference<>(item.liveData));
		} else {
			item.liveData = ref.get();
			item.liveData.liked.setValue(item.isLikedStatus());
			item.liveData.likeCount.setValue(item.getLikeCount());
			item.liveData.downloadCount.setValue(item.getDownloadCount());
		}
	}

	/**
	 * Saves only the "UGCVideoFeed" key, and only items not flagged new whose source is "video".
	 */
	private void persistVideos() {
		for (CacheEntry entry : entries) {
			List<UGCVideo> items = this.items.get(entry.key);
            if(items == null){
                continue;
            }

            if("UGCVideoFeed".equals(entry.key)) {
				List<UGCVideo> videos = new ArrayList<>();
				for (UGCVideo item : items) {
					if (!item.flagNew && "video".equals(item.source)) {
						videos.add(item);
					}
				}
				FeedCacheManager.getInstance().saveObject(entry.key, videos);
			}
		}
	}

	public void setOffset(String key, int offset) {
		offsets.put(key, offset);
	}

	/**
	 * Unknown keys read as 0.
	 */
	public int getOffset(String key) {
		Integer offset = offsets.get(key);
		return offset != null ? offset : 0;
	}

	public UGCVideo findItem(String key, String id) {
		if(key == null || id == null) return null;
		List<UGCVideo> list = items.get(key);
		if (list == null) {
			return null;
		}
		for (UGCVideo item : list) {
			if (item != null && TextUtils.equals(item.getId(), id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the cache's own list, not a copy, or null for an unknown key.
	 */
	public List<UGCVideo> getItems(String key) {
		return items.get(key);
	}

	/**
	 * Returns true only when the listener was not already registered under this key, compared by
	 * identity. Either way, the listener at once gets onItemsLoaded with the key's current list if
	 * one exists, even an empty one.
	 */
	public boolean addListener(String key, FeedListener listener) {
		if (TextUtils.isEmpty(key) || listener == null) {
			return false;
		}

		boolean result = false;
		boolean found = false;
		List<WeakReference<FeedListener>> refs = listeners.get(key);
		if (refs != null) {
			for (WeakReference<FeedListener> ref : refs) {
				if (ref.get() != null && ref.get() == listener) {
					found = true;
					break;
				}
			}
		} else {
			refs = new ArrayList<>();
			listeners.put(key, refs);
		}

		if (!found) {
			refs.add(new WeakReference<FeedListener>(listener));
			result = true;
		}

		if (items.containsKey(key)) {
			listener.onItemsLoaded(items.get(key));
		}

		return result;
	}

	/**
	 * Removes the listener from every key, compared by identity.
	 */
	public void removeListener(FeedListener listener) {
		if (listener == null) {
			return;
		}

		Set<Map.Entry<String, List<WeakReference<FeedListener>>>> entries = listeners.entrySet();
		for (Map.Entry<String, List<WeakReference<FeedListener>>> entry : entries) {
			List<WeakReference<FeedListener>> value = entry.getValue();
			if(value == null){
				return;
			}

			Iterator<WeakReference<FeedListener>> iterator = value.iterator();
			while (iterator.hasNext()) {
				WeakReference<FeedListener> ref = iterator.next();
				if (ref.get() == listener) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Duplicates are detected with equals.
	 */
	public void addObserver(ExceptionListener observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * Reuses the key's existing list object, so anyone holding it from an earlier onItemsLoaded
	 * sees the new contents. A null argument leaves the key with an empty list.
	 */
	public void setItems(String key, List<UGCVideo> items) {
		List<UGCVideo> list = this.items.get(key);
		if (list == null) {
			list = new ArrayList<>();
			this.items.put(key, list);
		} else {
			list.clear();
		}
		if (items != null) {
			list.addAll(items);
		}
		bindItems(list);
		notifyLoaded(key, list);
	}

	/**
	 * The items argument must not be null, since addAll is called on it directly. Only the
	 * appended items are bound and passed to onMoreItemsLoaded.
	 */
	public void appendItems(String key, List<UGCVideo> items) {
		List<UGCVideo> list = this.items.get(key);
		if (list == null) {
			list = new ArrayList<>();
			this.items.put(key, list);
		}
		list.addAll(items);
		bindItems(items);
		notifyMoreLoaded(key, items);
	}

	/**
	 * Ignores a null item, an item with an empty id and an empty key. If the key has no list yet,
	 * position is ignored and a one-item list is created and announced through onMoreItemsLoaded.
	 * Otherwise position may run from 0 to the list size, so 0 to 5 for five items, and anything
	 * outside that is dropped.
	 */
	public void insertItem(String key, int position, UGCVideo item) {
		if (item == null || TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(key)) {
			return;
		}
		List<UGCVideo> items = this.items.get(key);
		if (items == null) {
			items = new ArrayList<>();
			items.add(item);
			this.items.put(key, items);
			bindItem(item);
			notifyMoreLoaded(key, items);
		} else {
			if (position < 0 || position > items.size()) {
				return;
			}
			items.add(position, item);
			bindItem(item);
			notifyItemInserted(key, position, item);
		}
	}

	/**
	 * Removes the id from every key and drops its shared live data. Each removal is announced
	 * through onItemRemoved with the removed instance.
	 */
	public void removeItem(UGCVideo itemToRemove) {
		if (itemToRemove == null || TextUtils.isEmpty(itemToRemove.getId())) {
			return;
		}
		// Dropping the shared live data first means a later copy with this id starts fresh live
		// data in bindItem.
		itemRefs.remove(itemToRemove.getId());
		Set<Map.Entry<String, List<UGCVideo>>> entries = items.entrySet();
		for (Map.Entry<String, List<UGCVideo>> entry : entries) {
            List<UGCVideo> value = entry.getValue();
            if (value == null) continue;
			UGCVideo removed = findAndRemove(itemToRemove, value);
			if (removed != null) {
				notifyItemRemoved(entry.getKey(), removed);
			}
		}
	}

	/**
	 * Key listeners are notified first, then every observer. If the key has no listener list at
	 * all, observers are not notified either.
	 */
	public void notifyException(String key, Exception ex) {
		List<WeakReference<FeedListener>> refs = listeners.get(key);
		if (refs == null) {
			return;
		}
		for (WeakReference<FeedListener> ref : refs) {
			FeedListener listener = ref.get();
			if (listener == null) {
				continue;
			}
			listener.onException(ex);
		}
		for (ExceptionListener observer : observers) {
			observer.onException(ex);
		}
	}

	/**
	 * Listeners and observers stay registered; only items, live-data links and offsets are
	 * dropped.
	 */
	public void clear() {
		itemRefs.clear();
		items.clear();
		offsets.clear();
	}

    /**
     * Names a stored key and the maximum age passed to FeedCacheManager when loading it.
     */
    private class CacheEntry {
		String key;
		long maxAgeMillis;

		public CacheEntry(String key, long maxAgeMillis) {
			this.key = key;
			this.maxAgeMillis = maxAgeMillis;
		}
	}

	private static class AppLifecycleListener implements ActivityLifecycleHub.ActivityCallback {

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Reads the static instance, which is already assigned because this listener is only
			// created after it.
			instance.persistVideos();
		}

	}

	public interface ExceptionListener {

		public void onException(Exception ex);

	}

	public interface FeedListener extends ExceptionListener {

		public void onItemsLoaded(List<UGCVideo> items);

		public void onItemRemoved(UGCVideo item);

		public void onMoreItemsLoaded(List<UGCVideo> items);

		public void onItemInserted(int position, UGCVideo item);
	}

}
