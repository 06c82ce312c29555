/*
 * Stores float arrays in a TEXT column as bracketed, comma-separated text, and reads them back
 * from a float array, from that text parsed by JsonString, or from a list of numbers.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.JsonString;

import java.util.List;

class FloatArrayTypeListConvert extends BaseConverter {

    public FloatArrayTypeListConvert() {
    }

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        StringBuilder sb = new StringBuilder(128);
        sb.append("[");
        for (float v : (float[]) javaValue) {
            // A length above 1 means an element follows "[", so {1.5f, 2f} gives "[1.5,2.0]" and
            // an empty array gives "[]".
            if (sb.length() > 1) sb.append(",");
            sb.append(v);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public float[] toJavaValue(Object sqlValue) {
        if (sqlValue instanceof float[]) return (float[]) sqlValue;

        if (sqlValue instanceof String) {
            String strVal = (String) sqlValue;
            // Each parsed entry is unboxed as Float, so the parser must yield a Float for every
            // entry or the loop throws ClassCastException.
            List<Float> arr = (List<Float>) JsonString.objectWithString(strVal);
            float[] tmp = new float[arr.size()];
            int index = 0;
            for (Float v : arr) {
                tmp[index++] = v;
            }
            return tmp;
        }

        if (sqlValue instanceof List<?>) {
            List<?> listValue = (List<?>) sqlValue;
            float[] tmp = new float[listValue.size()];
            int index = 0;
            for (Object v : listValue) {
                // Any Number is narrowed through floatValue, so a double loses precision.
                tmp[index++] = ((Number) v).floatValue();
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
