/*
 * Stores long arrays in a TEXT column as bracketed, comma-separated text. Reads them back from a
 * long array, from that text parsed by JsonString, from an int array or from a list of numbers.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.JsonString;

import java.util.List;

class LongArrayTypeListConvert extends BaseConverter {

    public LongArrayTypeListConvert() {
    }

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        StringBuilder sb = new StringBuilder(128);
        sb.append("[");
        for (long v : (long[]) javaValue) {
            // A length above 1 means an element follows "[", so {5, 6} gives "[5,6]" and an empty
            // array gives "[]".
            if (sb.length() > 1) sb.append(",");
            sb.append(v);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public long[] toJavaValue(Object sqlValue) {
        if (sqlValue instanceof long[]) return (long[]) sqlValue;

        if (sqlValue instanceof String) {
            String strVal = (String) sqlValue;
            // Each parsed entry is unboxed as Long, so the parser must yield a Long for every
            // entry; an Integer entry throws ClassCastException.
            List<Long> arr = (List<Long>) JsonString.objectWithString(strVal);
            long[] tmp = new long[arr.size()];
            int index = 0;
            for (Long v : arr) {
                tmp[index++] = v;
            }
            return tmp;
        }
        if (sqlValue instanceof int[]) {
            int[] listValue = (int[]) sqlValue;
            long[] tmp = new long[listValue.length];
            int i = 0;
            for (int v : listValue) {
                // Each int widens to long without loss.
                tmp[i++] = v;
            }
            return tmp;
        }
        if (sqlValue instanceof List<?>) {
            List<?> listValue = (List<?>) sqlValue;
            long[] tmp = new long[listValue.size()];
            int index = 0;
            for (Object v : listValue) {
                // Any Number is accepted through longValue, which truncates fractions.
                tmp[index++] = ((Number) v).longValue();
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
