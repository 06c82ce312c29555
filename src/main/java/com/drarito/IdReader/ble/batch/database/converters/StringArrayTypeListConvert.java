/*
 * Stores String arrays in a TEXT column as bracketed, comma-separated text, each element written
 * by ObjectToJson. Reads them back from a String array, from that text parsed by JsonString, or
 * from a list of strings.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.JsonString;
import com.drarito.IdReader.ble.batch.ObjectToJson;

import java.util.List;

class StringArrayTypeListConvert extends BaseConverter {

    public StringArrayTypeListConvert() {
    }

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        StringBuilder sb = new StringBuilder(128);
        sb.append("[");
        for (String v : (String[]) javaValue) {
            // A length above 1 means an element follows "[", so the comma goes only between
            // elements, and an empty array gives "[]".
            if (sb.length() > 1) sb.append(",");
            // Whatever appendString writes for an element must be read back as a String by
            // JsonString.objectWithString in toJavaValue.
            ObjectToJson.appendString(v, sb);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public String[] toJavaValue(Object sqlValue) {
        if (sqlValue instanceof String[]) return (String[]) sqlValue;

        if (sqlValue instanceof String) {
            String strVal = (String) sqlValue;
            // Each parsed entry is cast to String, so the parser must yield strings for every
            // entry.
            List<String> arr = (List<String>) JsonString.objectWithString(strVal);
            String[] tmp = new String[arr.size()];
            int index = 0;
            for (String v : arr) {
                tmp[index++] = v;
            }
            return tmp;
        }
        if (sqlValue instanceof List<?>) {
            List<?> listValue = (List<?>) sqlValue;
            String[] tmp = new String[listValue.size()];
            int index = 0;
            for (Object v : listValue) {
                // A null element stays null, and a non-String element throws ClassCastException.
                tmp[index++] = (String) v;
            }
            return tmp;
        }
        // Any other type, null included, gives null.
        return null;
    }


    @Override
    public DBType getDBType() {
        return DBType.TEXT;
    }

    @Override
    public String toJsonString(Object sqlValue) {
        // Gives the same text that is stored in the column, or null for null.
        return (String) this.toSqlValue(sqlValue);
    }

}
