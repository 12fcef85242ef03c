/*
 * Maps one cached push message between a Java object and a database row whose column names come
 * from PushCacheDao.Properties. fromCursor fills the fields from the current cursor row, and
 * toContentValues builds the values for an insert or update. Both methods pair each field with the
 * same column, so a record written with toContentValues and read back with fromCursor keeps every
 * value. The constructors and setters only store what they are given, with no checks.
 */
package com.uc.base.push.provider.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.uc.base.push.provider.PushRecordBase;
import com.uc.vmlite.db.dao.PushCacheDao;

public class PushCacheRecord extends PushRecordBase {
	/**
	 * Boxed Long, so it can be null, for example on a record built with the no-argument
	 * constructor that has not been stored yet.
	 */
	private Long rowId;
	private String msgId;
	private String title;
	private int type;
	private String content;
	private String url;
	private String extra;
	private String icon;
	private int status;
	
    private String tag;
	private String channel;
	private String sound;
	private String ext;
	private String payload;
	private String pushTime;
	
	/**
	 * Takes every field in declaration order; passing the arguments in a different order silently
	 * stores values in the wrong fields, since most are Strings.
	 */
	public PushCacheRecord(Long rowId, String msgId, String title, int type, String content,
			String url, String extra, String icon, int status, String tag,
			String channel, String sound, String ext, String payload,
			String pushTime) {
		super();
		this.rowId = rowId;
		this.msgId = msgId;
		this.title = title;
		this.type = type;
		this.content = content;
		this.url = url;
		this.extra=extra;
		this.icon = icon;
		this.status = status;
		this.tag = tag;
		this.channel = channel;
		this.sound = sound;
		this.ext = ext;
		this.payload = payload;
		this.pushTime = pushTime;
	}

	/**
	 * Leaves every field at its Java default (null or 0) so fromCursor can fill it in afterwards.
	 */
	public PushCacheRecord() {
		super();
	}

	/**
	 * The cursor must already be on a row and must contain each of the fifteen column names.
	 * getColumnIndex returns -1 for a missing name, and the getter is then called with that index.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		setRowId(cursor.getLong(cursor.getColumnIndex(PushCacheDao.Properties.id.columnName)));
		// Field and column names differ on most lines; the pairing here must stay identical to the
		// one in toContentValues, or values move between fields on a round trip.
		setMsgId(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.title.columnName)));
		setTitle(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.desc.columnName)));
		// type and status are read with getInt, the other non-id fields with getString, matching
		// the types toContentValues puts.
		setType(cursor.getInt(cursor.getColumnIndex(PushCacheDao.Properties.bizType.columnName)));
		setContent(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.landing.columnName)));
		setUrl(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.payload.columnName)));
		setExtra(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.seqNum.columnName)));
		setIcon(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.createTime.columnName)));
		setStatus(cursor.getInt(cursor.getColumnIndex(PushCacheDao.Properties.status.columnName)));
		setTag(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.eraseId.columnName)));
		setChannel(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.source.columnName)));
		setSound(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.extraInfo.columnName)));
		setExt(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.bizId.columnName)));
		setPayload(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.batchId.columnName)));
		setPushTime(cursor.getString(cursor.getColumnIndex(PushCacheDao.Properties.tag.columnName)));
	}

	/**
	 * Puts all fifteen columns on each call, including id, so a null field is written as a null
	 * value rather than left out.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// A null rowId is stored under the id key as null, not skipped.
		cv.put(PushCacheDao.Properties.id.columnName, this.getRowId());
		cv.put(PushCacheDao.Properties.title.columnName, this.getMsgId());
		cv.put(PushCacheDao.Properties.desc.columnName, this.getTitle());
		// The int getters are autoboxed to Integer for ContentValues.put.
		cv.put(PushCacheDao.Properties.bizType.columnName, this.getType());
		cv.put(PushCacheDao.Properties.landing.columnName, this.getContent());
		cv.put(PushCacheDao.Properties.payload.columnName, this.getUrl());
		cv.put(PushCacheDao.Properties.seqNum.columnName, this.getExtra());
		cv.put(PushCacheDao.Properties.createTime.columnName, this.getIcon());
		cv.put(PushCacheDao.Properties.status.columnName, this.getStatus());
		cv.put(PushCacheDao.Properties.eraseId.columnName, this.getTag());
		cv.put(PushCacheDao.Properties.source.columnName, this.getChannel());
		cv.put(PushCacheDao.Properties.extraInfo.columnName, this.getSound());
		cv.put(PushCacheDao.Properties.bizId.columnName, this.getExt());
		cv.put(PushCacheDao.Properties.batchId.columnName, this.getPayload());
		cv.put(PushCacheDao.Properties.tag.columnName, this.getPushTime());
		return cv;
	}

	public Long getRowId() {
		return rowId;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getChannel() {
		return channel;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getSound() {
		return sound;
	}
	
	public void setSound(String sound) {
		this.sound = sound;
	}
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getPushTime() {
		return pushTime;
	}
	
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
}
