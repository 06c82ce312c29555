/*
 * Maps Java booleans to a SMALLINT column as 1 or 0, and reads them back from strings, numbers or
 * Boolean objects.
 */
package com.drarito.IdReader.ble.batch.database.converters;

class BooleanConverter implements IColumnConverter {

    public BooleanConverter() {
    }

    @Override
    public Integer toSqlValue(Object javaValue) {
        // javaValue must be a non-null Boolean: the cast and unboxing throw for anything else.
        return ((Boolean) javaValue) ? 1 : 0;
    }

    @Override
    public Boolean toJavaValue(Object sqlValue) {
        if (sqlValue instanceof String) {
            String tmp = (String) sqlValue;
            // Only "false" in any case, "0" and the empty string read as false, so a string such
            // as "no" or "00" reads as true.
            if (tmp.equalsIgnoreCase("false") || tmp.equals("0") || tmp.length() == 0)
                return false;
            return true;
        } else if (sqlValue instanceof Number) {
            // The number is truncated by intValue first, so 0.5 reads as false.
            return ((Number) sqlValue).intValue() == 0 ? false : true;
        }
        return ((Boolean) sqlValue).booleanValue();
    }

    @Override
    public DBType getDBType() {
        return DBType.SMALLINT;
    }

    @Override
    public String toJsonString(Object sqlValue) {
        // Otherwise gives "1" or "0", the same form stored in the column.
        if (sqlValue == null) return null;
        return this.toSqlValue(sqlValue).toString();
    }
}
