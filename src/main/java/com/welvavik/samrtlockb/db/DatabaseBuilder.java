package com.welvavik.samrtlockb.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one table row to an object and back.
 */
public abstract class DatabaseBuilder<T> {

    public abstract T build(Cursor cursor);

    public abstract ContentValues deconstruct(T t);
}
