/*
 * Stores double arrays in a TEXT column as bracketed, comma-separated text. Reads them back from a
 * double array, from that text parsed by JsonString, from a float array or from a list of numbers.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.JsonString;

import java.util.List;

class DoubleArrayTypeListConvert extends BaseConverter {

    public DoubleArrayTypeListConvert() {
    }

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        StringBuilder sb = new StringBuilder(128);
        sb.append("[");
        for (double v : (double[]) javaValue) {
            // Before the first element the builder holds only "[", so a length above 1 means an
            // element is already written and a comma is needed. {1.5, 2.0} gives "[1.5,2.0]" and
            // an empty array gives "[]".
            if (sb.length() > 1) sb.append(",");
            sb.append(v);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public double[] toJavaValue(Object sqlValue) {
        if (sqlValue instanceof double[]) return (double[]) sqlValue;

        if (sqlValue instanceof String) {
            String strVal = (String) sqlValue;
            // The parse result is cast to a list and each entry is unboxed as Double, so every
            // entry the parser yields must be a Double or the loop throws ClassCastException.
            List<Double> arr = (List<Double>) JsonString.objectWithString(strVal);
            double[] tmp = new double[arr.size()];
            int index = 0;
            for (Double v : arr) {
                tmp[index++] = v;
            }
            return tmp;
        }
        if (sqlValue instanceof float[]) {
            float[] listValue = (float[]) sqlValue;
            double[] tmp = new double[listValue.length];
            int index = 0;
            for (float v : listValue) {
                // Each float widens to double without loss.
                tmp[index++] = v;
            }
            return tmp;
        }
        if (sqlValue instanceof List<?>) {
            List<?> listValue = (List<?>) sqlValue;
            double[] tmp = new double[listValue.size()];
            int index = 0;
            for (Object v : listValue) {
                // Any Number subclass is accepted through doubleValue.
                tmp[index++] = ((Number) v).doubleValue();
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
        // Gives the same bracketed text that is stored in the column, or null for null.
        return (String) this.toSqlValue(sqlValue);
    }

}
