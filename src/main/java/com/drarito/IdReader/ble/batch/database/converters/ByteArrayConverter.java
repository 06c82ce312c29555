/*
 * Stores byte arrays in a BLOB column and writes them as hex text for JSON; reading accepts raw
 * bytes, or hex given as a String or a char array.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import com.drarito.IdReader.ble.batch.HexUtil;

class ByteArrayConverter extends BaseConverter {

    public DBType getDBType() {
        return DBType.BLOB;
    }

    public String toJsonString(Object javaValue) {
        if (javaValue == null) return null;
        return HexUtil.encodeHexStr((byte[]) javaValue, false);
    }

    @Override
    public byte[] toJavaValue(Object sqlValue) {
        // Any other input type, null included, leaves bs null, so null is returned.
        byte[] bs = null;
        if (sqlValue instanceof byte[]) {
            bs = (byte[]) sqlValue;
        } else if (sqlValue instanceof String) {
            String str = (String) sqlValue;
            bs = HexUtil.decodeHex(str.toCharArray());
        } else if (sqlValue instanceof char[]) {
            bs = HexUtil.decodeHex((char[]) sqlValue);
        }
        return bs;
    }
}
