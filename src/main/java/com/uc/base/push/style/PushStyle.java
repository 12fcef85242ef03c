/*
 * Describes how a push notification is displayed (style name, show type, picture and size, text
 * sizes and colours, button labels, and a second group of fix-prefixed settings) and converts it
 * to and from a flat JSONObject with one key per field. toJson and fromJson use the same key for
 * each field, and the field initial values match the fallbacks in fromJson, so a missing key gives
 * the same result as a new PushStyle. Neither method throws: null input gives an empty object or a
 * default style, and any exception during conversion returns whatever was filled in so far.
 */
package com.uc.base.push.style;

import java.io.Serializable;

import org.json.JSONObject;

public class PushStyle implements Serializable {
	/**
	 * Five older style names, separate from the string constants below.
	 */
	public enum LegacyStyle {
		text, singlepic, middlepic, fullpic, singlepictitle
	}

	private static final long serialVersionUID = -6360793819313519423L;

	/**
	 * Values carried in name; they are compared as plain strings, so each must match exactly,
	 * including trailing digits.
	 */
	public static final String CUSTOM_TEXT = "customText";
	public static final String CUSTOM_SINGLE_PIC = "customSinglePic";
	public static final String CUSTOM_SINGLE_PIC_TITLE = "customSinglePicTitle";
	public static final String CUSTOM_FULL_FLOAT = "customFullFloat2";
	public static final String CUSTOM_MIDDLE_FLOAT = "customMiddleFloat2";
	public static final String CUSTOM_FULL_PIC = "customFullPic3";
	public static final String CUSTOM_FULL_PIC2 = "customFullPic2";
	public static final String CUSTOM_MIDDLE_PIC = "customMiddlePic";
	public static final String CUSTOM_MIDDLE_PIC2 = "customMiddlePic2";
	public static final String CUSTOM_MIDDLE_LOCAL_PIC = "customMiddleLocalPic";
	public static final String SYSTEM_DEFAULT = "systemText";
	public static final String SYSTEM_PIC = "systemPic";
    public static final String NOEXP_FIX_PIC = "noExpFixPic";
    public static final String NOEXP_FLEX_PIC = "noExpFlexPic";
    
	/**
	 * Codes for showType, numbered 1 to 5; new styles and missing keys use SHOW_TYPE_ALL (4).
	 */
	public static final int SHOW_TYPE_DEFAULT = 1;

	public static final int SHOW_TYPE_SOUND = 2;

	public static final int SHOW_TYPE_VIBRATE = 3;

	public static final int SHOW_TYPE_ALL = 4;

	public static final int SHOW_TYPE_LIGHT = 5;

	public String name = "";
	public int showType = SHOW_TYPE_ALL;
	public boolean showFloat = true;
	public int showPos = 0;
	/**
	 * The only field with a null initial value; fromJson sets it to "" when the key is absent.
	 */
	public String pic;

	public int width;
	public int height;

	/**
	 * Text sizes in dp, 16 for the title and 12 for the description unless JSON gives others.
	 */
	public int titleDp = 16;
	public int descDp = 12;
	public String bgColor = "";
	public String titleColor = "";
	public String descColor = "";

	public String cancel = "";
	public String confirm = "";
	public boolean showCancel = false;
	public boolean showPlay = false;

	/**
	 * The fix-prefixed fields form a second picture and button group, written and read as a block
	 * after the main fields.
	 */
	public String fixName = "";
	public String fixPic = "";
	public int fixWidth = 0;
	public int fixHeight = 0;
	public boolean fixShowButton = false;
	public boolean fixShowPlay = false;
	public String fixButtonText = "";
	
	public static JSONObject toJson(PushStyle style) {
		JSONObject json = new JSONObject();
		// A null style yields an empty object, which fromJson turns back into a default PushStyle.
		if (style == null) {
			return json;
		}
		try {
			json.put("name", style.name);
			json.put("showType", style.showType);
			json.put("showFloat", style.showFloat);
			json.put("showPos", style.showPos);
			// org.json drops the key when the value is null, so a null pic is absent from the
			// output and reads back as "".
			json.put("pic", style.pic);
			json.put("width", style.width);
			json.put("height", style.height);
			json.put("titleDp", style.titleDp);
			json.put("descDp", style.descDp);
			json.put("bgColor", style.bgColor);
			json.put("titleColor", style.titleColor);
			json.put("descColor", style.descColor);
			json.put("cancel", style.cancel);
			json.put("confirm", style.confirm);
			json.put("showCancel", style.showCancel);
			json.put("showPlay", style.showPlay);

			json.put("fixName", style.fixName);
			json.put("fixPic", style.fixPic);
			json.put("fixWidth", style.fixWidth);
			json.put("fixHeight", style.fixHeight);
			json.put("fixShowButton", style.fixShowButton);
			json.put("fixShowPlay", style.fixShowPlay);
			json.put("fixButtonText", style.fixButtonText);
		} catch (Throwable t) {
		}
		return json;
	}

	/**
	 * Never returns null; a missing or wrongly typed key gives that field's fallback, for example
	 * no titleDp key gives 16.
	 */
	public static PushStyle fromJson(JSONObject jsonObj) {
		PushStyle style = new PushStyle();
		if (jsonObj == null) {
			return style;
		}
		try {
			style.name = jsonObj.optString("name", "");
			style.showType = jsonObj.optInt("showType", SHOW_TYPE_ALL);
			style.showFloat = jsonObj.optBoolean("showFloat", true);
			style.showPos = jsonObj.optInt("showPos", 0);
			style.pic = jsonObj.optString("pic", "");
			style.width = jsonObj.optInt("width", 0);
			style.height = jsonObj.optInt("height", 0);
			style.titleDp = jsonObj.optInt("titleDp", 16);
			style.descDp = jsonObj.optInt("descDp", 12);
			style.bgColor = jsonObj.optString("bgColor", "");
			style.titleColor = jsonObj.optString("titleColor", "");
			style.descColor = jsonObj.optString("descColor", "");
			style.cancel = jsonObj.optString("cancel", "");
			style.confirm = jsonObj.optString("confirm", "");
			style.showCancel = jsonObj.optBoolean("showCancel", false);
			style.showPlay = jsonObj.optBoolean("showPlay", false);

			style.fixName = jsonObj.optString("fixName", "");
			style.fixPic = jsonObj.optString("fixPic", "");
			style.fixWidth = jsonObj.optInt("fixWidth", 0);
			style.fixHeight = jsonObj.optInt("fixHeight", 0);
			style.fixShowButton = jsonObj.optBoolean("fixShowButton", false);
			style.fixShowPlay = jsonObj.optBoolean("fixShowPlay", false);
			style.fixButtonText = jsonObj.optString("fixButtonText", "");
		} catch (Throwable t) {
		}
		return style;
	}
}
