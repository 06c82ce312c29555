/*
 * Stores char arrays in a TEXT column as one String made of their chars, and rebuilds char arrays
 * from a char array, a String or a list of Character values.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import java.util.List;

class CharArrayTypeListConvert extends BaseConverter {

    public CharArrayTypeListConvert() {
    }


    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;
        // A String is already in column form and is passed through unchanged.
        if (javaValue instanceof String) return javaValue;
        return new String((char[]) javaValue);
    }

    @Override
    public char[] toJavaValue(Object sqlValue) {
        if (sqlValue instanceof char[]) return (char[]) sqlValue;

        if (sqlValue instanceof String) {
            String strVal = (String) sqlValue;
            char[] tmp = new char[strVal.length()];
            strVal.getChars(0, strVal.length(), tmp, 0);
            return tmp;
        }
        if (sqlValue instanceof List<?>) {
            List<?> listValue = (List<?>) sqlValue;
            char[] tmp = new char[listValue.size()];
            int index = 0;
            for (Object v : listValue) {
                // Each element is cast to Character: a list of 'a' and 'b' gives {'a','b'}, and an
                // element of any other type throws ClassCastException.
                tmp[index++] = (Character) v;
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
