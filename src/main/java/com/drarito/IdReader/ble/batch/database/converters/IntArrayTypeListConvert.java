/*
 * Stores int arrays in a TEXT column as bracketed, comma-separated text, and reads them back from
 * an int array, from that text parsed by JsonString, or from a list of numbers.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.JsonString;

import java.util.List;

class IntArrayTypeListConvert extends BaseConverter {

    public IntArrayTypeListConvert() {
    }

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        StringBuilder sb = new StringBuilder(128);
        sb.append("[");
        for (int v : (int[]) javaValue) {
            // A length above 1 means an element follows "[", so {3, -4} gives "[3,-4]" and an
            // empty array gives "[]".
            if (sb.length() > 1) sb.append(",");
            sb.append(v);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int[] toJavaValue(Object sqlValue) {
        if (sqlValue instanceof int[]) return (int[]) sqlValue;

        if (sqlValue instanceof String) {
            String strVal = (String) sqlValue;
            // Each parsed entry is unboxed as Integer, so the parser must yield an Integer for
            // every entry or the loop throws ClassCastException.
            List<Integer> arr = (List<Integer>) JsonString.objectWithString(strVal);
            int[] tmp = new int[arr.size()];
            int index = 0;
            for (Integer v : arr) {
                tmp[index++] = v;
            }
            return tmp;
        }
        if (sqlValue instanceof List<?>) {
            List<?> listValue = (List<?>) sqlValue;
            int[] tmp = new int[listValue.size()];
            int index = 0;
            for (Object v : listValue) {
                // intValue truncates fractional numbers, so 2.7 becomes 2.
                tmp[index++] = ((Number) v).intValue();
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
        // toSqlValue returns only null or a String, so this cast holds.
        return (String) this.toSqlValue(sqlValue);
    }

}
