/*
 * Stores URLs in a TEXT column as their text, and rebuilds URL objects from strings when reading.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.LogHelper;

import java.net.URL;

public class URLConverter extends BaseConverter {

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        if (javaValue instanceof URL)
            return javaValue.toString();
        // A value that is not a URL, such as a String already in column form, is passed through
        // unchanged.
        return javaValue;
    }

    @Override
    public Object toJavaValue(Object sqlValue) {
        if (sqlValue instanceof String) {
            try {
                sqlValue = new URL((String) sqlValue);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e("JSON", "BuildURL failure:" + e.getLocalizedMessage(), e);
                // A string that cannot be parsed as a URL is logged and becomes null rather than
                // throwing.
                sqlValue = null;
            }
        }
        // A value that is not a String, null included, is returned as it came.
        return sqlValue;
    }

    @Override
    public DBType getDBType() {
        return DBType.TEXT;
    }

    @Override
    public String toJsonString(Object sqlValue) {
        // toSqlValue returns null, a String or its input unchanged, so a non-String, non-URL input
        // makes this cast throw ClassCastException.
        return (String) this.toSqlValue(sqlValue);
    }
}
