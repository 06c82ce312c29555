/*
 * Stores enum constants in an INTEGER column as decimal text and turns numbers or names back into
 * constants of a given enum class. On first use, every path runs getMethodForAll to cache
 * reflective handles to values(), getValue() and ordinal(). The number used is getValue() when the
 * enum declares one, and ordinal() otherwise. Reflection failures are printed and end in a
 * fallback: ordinal() when writing, null when reading.
 */
package com.drarito.IdReader.ble.batch.database.converters;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class EnumConverter<T> extends BaseConverter {
    /**
     * The enum class handled. The Method fields below start null and are filled by
     * getMethodForAll; a null getMethod is the sign that the lookup has not yet run.
     */
    Class<T> clazz;
    Method getMethod;
    Method getValueMethod;
    Method getOrdinalMethod;
    Method initWithNameMethod;

    /**
     * With no class given, getEnumObject returns null for every input.
     */
    public EnumConverter() {
        clazz = null;
        getMethod = null;
        getValueMethod = null;
        getOrdinalMethod = null;
        initWithNameMethod = null;
    }

    public EnumConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object toSqlValue(Object javaValue) {
        if (javaValue == null) return null;

        try {
            if (getMethod == null) this.getMethodForAll();
            // getValue takes precedence over ordinal. The result goes through toString and
            // Integer.parseInt, so getValue returning 7 gives "7"; a non-integer result throws
            // NumberFormatException, which is not among the caught exceptions.
            if (getValueMethod != null)
                return String.format("%d", Integer.parseInt(getValueMethod.invoke(javaValue).toString()));
            else if (getOrdinalMethod != null)
                return String.format("%d", Integer.parseInt(getOrdinalMethod.invoke(javaValue).toString()));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when the reflective calls fail, or when neither method was found: the constant's
        // own ordinal is used.
        return String.format("%d", ((Enum) javaValue).ordinal());
    }

    @Override
    public Object toJavaValue(Object sqlValue) {
        if (sqlValue instanceof String) {
            String tmpStr = (String) sqlValue;
            // Integer text, negative numbers included, is matched by number. Anything else is
            // matched by constant name.
            if (tmpStr.matches("^\\s*-?\\d+\\s*$"))
                return getEnumObject(Integer.parseInt(tmpStr.trim()));
            else
                return getEnumObject(tmpStr);
        } else if (sqlValue instanceof Number) {
            // Non-integer numbers are truncated by intValue, so 2.9 matches 2.
            return getEnumObject(((Number) sqlValue).intValue());
        }
        // Any other type, null or an enum constant included, is returned as it came.
        return sqlValue;
    }

    public Object getEnumObject(String name) {
        if (clazz == null || name == null) return null;

        try {
            if (getMethod == null) this.getMethodForAll();
            if (getMethod != null) {
                for (Object en : (Object[]) getMethod.invoke(clazz)) {
                    // Matches on toString() ignoring case, which is the constant name unless the
                    // enum overrides toString. The first match wins, and no match gives null.
                    if (en.toString().equalsIgnoreCase(name))
                        return en;
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getEnumObject(int value) {
        if (clazz == null) return null;

        try {
            if (getMethod == null) this.getMethodForAll();
            if (getMethod != null) {
                for (Object en : (Object[]) getMethod.invoke(clazz)) {
                    int tmpValue = 0;
                    if (getValueMethod != null) {
                        // The cast unboxes the invoked result, so getValue must return int or
                        // Integer.
                        tmpValue = (int) getValueMethod.invoke(en);
                    } else if (getOrdinalMethod != null) {
                        tmpValue = (int) getOrdinalMethod.invoke(en);
                    }

                    // With ordinals and constants A, B, C, a value of 2 returns C. If two
                    // constants share a getValue result, the first in declaration order wins.
                    if (tmpValue == value)
                        return en;
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Looks up values(), ordinal(), getValue() and valueOf() on the enum class by reflection
    private void getMethodForAll() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getDeclaredMethods lists the compiler-generated values() and valueOf(String) of an enum,
        // but not the ordinal() inherited from java.lang.Enum. Names are compared ignoring case,
        // and only the first method found for each name is kept.
        for (Method m : clazz.getDeclaredMethods()) {
            if (getMethod == null && m.getName().equalsIgnoreCase("values"))
                getMethod = m;
            else if (getOrdinalMethod == null && m.getName().equalsIgnoreCase("ordinal"))
                getOrdinalMethod = m;
            else if (getValueMethod == null && m.getName().equalsIgnoreCase("getvalue"))
                getValueMethod = m;
            else if (initWithNameMethod == null && m.getName().equalsIgnoreCase("valueof"))
                initWithNameMethod = m;

            System.out.println(m.getName());
        }

        // ordinal() is declared in java.lang.Enum, so it is found here through getMethod, which
        // also searches inherited public methods.
        if (getValueMethod == null && getOrdinalMethod == null)
            getOrdinalMethod = clazz.getMethod("ordinal");
    }

    @Override
    public DBType getDBType() {
        // The column is typed INTEGER, while toSqlValue hands over decimal text such as "3".
        return DBType.INTEGER;
    }

    @Override
    public String toJsonString(Object sqlValue) {
        // toSqlValue returns only null or a String, so this cast holds.
        return (String) this.toSqlValue(sqlValue);
    }

}
