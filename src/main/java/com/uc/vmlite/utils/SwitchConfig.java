/*
 * Holds remote on/off switches parsed from JSON and answers feature queries from them.
 * parseSwitches fills the shared static map. Each is*Enabled getter reads one key and falls back
 * to its own default when that key is absent, so queries made before any parse get defaults. Most
 * switches default to on; download_show, image_auto_play, play_adjust_volume and
 * play_whatsapp_share default to off.
 */
package com.uc.vmlite.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * app的开关配置
 */
public class SwitchConfig {
	private static final String DOWNLOAD_SHOW = "download_show";
	private static final String DOWNLOAD_NOTICE = "download_notice";
	private static final String ALIVE_SWITCH = "2.07_alive";
	private static final String PUSH_TCP = "push_tcp";
	private static final String PUSH_SHOW_NOW = "push_show_now";
	private static final String IMAGE_AUTO_PLAY = "image_auto_play";
	private static final String ALIVE_ACTIVITY = "alive_activity";
	private static final String OFFLINE_VIDEO = "offline_video";
	private static final String PLAY_ADJUST_VOLUME = "play_adjust_volume";
	private static final String PLAY_WHATSAPP_SHARE = "play_whatsapp_share";
	private static final String SP_REPLACE = "sp_replace";
	private static final String VIDEO_DynamicSpeed = "video_dynamic_speed";
	private static final String PUSH_80_BUGFIX = "push_80_bugfix";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String PUSH_SCROLL_LIST = "push_scroll_list";
	private static final String PUSH_SCREEN_ANR = "push_screen_anr";

	/**
	 * Keyed by the raw JSON key, so keys that no getter reads are stored too and appear in
	 * dumpSwitches.
	 */
	private static HashMap<String,Boolean> switchMap= new HashMap<String, Boolean>();
	/**
	 * Only a present "switch" object replaces the map. When obj lacks one, earlier switches stay;
	 * when it has one, any switch missing from it reverts to its default. A value is true only
	 * when optInt reads it as 1, so 0, 2 or non-numeric text all give false. Example:
	 * {"switch":{"push_tcp":0,"offline_video":1}} makes push_tcp false and offline_video true,
	 * leaving the rest at their defaults.
	 */
	public static void parseSwitches(JSONObject obj){
		try{
			JSONObject switchObj=obj.optJSONObject("switch");
			if(switchObj!=null){
				Iterator<String> keys=switchObj.keys();
				switchMap.clear();
				while (keys.hasNext()) {
					String key=keys.next();
					switchMap.put(key, switchObj.optInt(key, 0)==1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static boolean isDownloadNoticeEnabled(){
		Boolean b = switchMap.get(DOWNLOAD_NOTICE);
		return b!=null?b:true;
	}
	public static boolean isDownloadShowEnabled(){
		Boolean b = switchMap.get(DOWNLOAD_SHOW);
		return b!=null?b:false;
	}
	public static boolean isAliveEnabled(){
		Boolean b = switchMap.get(ALIVE_SWITCH);
		return b!=null?b:true;
	}

	public static boolean isPushTcpEnabled(){
		Boolean b = switchMap.get(PUSH_TCP);
		return b!=null?b:true;
	}

	public static boolean isPushShowNowEnabled(){
		Boolean b = switchMap.get(PUSH_SHOW_NOW);
		return b!=null?b:true;
	}

	/**
	 * 是否开启图片自动播放
     */
	public static boolean isImageAutoPlayEnabled(){
		Boolean b = switchMap.get(IMAGE_AUTO_PLAY);
		return b!=null?b:false;
	}

	public static boolean isAliveActivityEnabled(){
		Boolean b = switchMap.get(ALIVE_ACTIVITY);
		return b!=null?b:true;
	}
	public static boolean isOfflineVideoEnabled(){
		Boolean b = switchMap.get(OFFLINE_VIDEO);
		return b!=null?b:true;
	}
	public static boolean isPlayAdjustVolumeEnabled(){
		Boolean b = switchMap.get(PLAY_ADJUST_VOLUME);
		return b!=null?b:false;
	}
	public static boolean isPlayWhatsappShareEnabled(){
		Boolean b = switchMap.get(PLAY_WHATSAPP_SHARE);
		return b!=null?b:false;
	}
	public static boolean isSpReplaceEnabled(){
		Boolean b = switchMap.get(SP_REPLACE);
		return b!=null?b:true;
	}

	public static boolean isVideoDynamicSpeedEnabled(){
		Boolean b = switchMap.get(VIDEO_DynamicSpeed);
		return b!=null?b:true;
	}

	public static boolean isPush80BugfixEnabled(){
		Boolean b = switchMap.get(PUSH_80_BUGFIX);
		return b!=null?b:true;
	}

	public static boolean isAutoLoginEnabled(){
		Boolean b = switchMap.get(AUTO_LOGIN);
		return b!=null?b:true;
	}

	public static boolean isPushScrollListEnabled() {
		Boolean b = switchMap.get(PUSH_SCROLL_LIST);
		return b!=null?b:true;
	}

	/**
	 * One "key : value" line per stored switch, each ending in CRLF, in HashMap iteration order.
	 * Returns an empty string before any parse.
	 */
	public static String dumpSwitches() {
		StringBuilder sb = new StringBuilder();
		Set<String> keyset = switchMap.keySet();
		for (String key : keyset) {
			sb.append(key + " : " + String.valueOf(switchMap.get(key)));
			sb.append("\r\n");
		}
		return sb.toString();
	}

	public static boolean isPushScreenAnrEnabled() {
		Boolean b = switchMap.get(PUSH_SCREEN_ANR);
		return b!=null?b:true;
	}
}
