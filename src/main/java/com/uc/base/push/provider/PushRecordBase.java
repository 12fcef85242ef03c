package com.uc.base.push.provider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of a push cache table: CacheTable reads each row through fromCursor and writes a record
 * through toContentValues.
 */
public abstract class PushRecordBase {

    public abstract void fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues();
}
