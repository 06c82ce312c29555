/*
 * Serializes an object graph to JSON text. JSONRepresentationEx returns bare text for strings,
 * numbers, dates, byte or char arrays and enums. Everything else goes to appendValue, which
 * dispatches on type and recurses through appendMap, appendDictionary, appendArray and
 * appendEntity into one shared StringBuilder. Each append method returns false as soon as a nested
 * value cannot be written, and that failure travels back up so the whole result becomes an empty
 * string. Nesting is bounded by the static depth counter: stringWithObject resets it before each
 * serialization, and the container methods raise it on entry and lower it on success.
 */
package com.drarito.IdReader.ble.batch;

import com.drarito.IdReader.ble.batch.database.converters.ColumnConverterFactory;
import com.drarito.IdReader.ble.batch.database.converters.IColumnConverter;
import com.drarito.IdReader.ble.batch.database.table.Column;
import com.drarito.IdReader.ble.batch.database.table.TableFactory;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class ObjectToJson {
    /**
     * Largest number of nested containers allowed. With 10, an eleventh nested map, list,
     * dictionary or entity fails the whole call; zero or a negative value turns the check off.
     */
    static public int maxDepth = 10;

    /**
     * Current nesting level. It is static, so every call of this class shares the one counter.
     */
    static private int depth = 0;

    /**
     * Default for the flag that drops null, empty-string and integer-zero entries, used by the
     * one- and two-argument overloads.
     */
    public static boolean optimizedNullValues = true;

    /**
     * Uses the default null handling and passes true in the third position, which lowercases every
     * String key in maps, dictionaries and entities.
     */
    static public String JSONRepresentationEx(Object obj)
    {
        return JSONRepresentationEx(obj, optimizedNullValues, true);
    }

    /**
     * ignoreEmpty is passed on in the third position, which stringWithObject uses to decide
     * whether keys are lowercased.
     */
    static public String JSONRepresentationEx(Object obj, boolean ignoreEmpty)
    {
        return JSONRepresentationEx(obj, optimizedNullValues, ignoreEmpty);
    }


    /**
     * Scalar types are turned into bare text without JSON quotes, so a String comes back unchanged
     * and only other objects go through the JSON writer. The second flag reaches stringWithObject
     * as ignoreNull and the third as lowerCaseKey.
     */
    static public String JSONRepresentationEx(Object obj, boolean optimizedNullValues, boolean ignoreEmpty)
    {
        if (obj == null)
        {
            // A null object gives an empty string, the same result as a failed serialization.
            return "";
        }
        try
        {
            if (obj instanceof String)
                return (String) obj;
            if (obj instanceof Number)
               return obj.toString();

            if ( obj instanceof java.util.Date) {
                // Dates are formatted through DateHelper with a fixed 24-hour, year-first pattern,
                // and no quotes are added.
                return DateHelper.stringFromDate((java.util.Date) obj, "yyyy-MM-dd HH:mm:ss");
            }

            if ( obj instanceof byte[])
            {
                return HexUtil.encodeHexStr((byte[])obj);
            }
            if ( obj instanceof  char[])
            {
                // A char array is read as hex digits, decoded to bytes and encoded back to hex, so
                // the result is the hex form of the decoded bytes.
                return HexUtil.encodeHexStr(HexUtil.decodeHex((char[])obj));
            }

            if ( obj.getClass().isEnum()) {
               // Enums are written as the string form of the SQL value their column converter
               // gives, not as the constant name.
               return ColumnConverterFactory.getColumnConvertForEnum(obj.getClass()).toSqlValue(obj).toString();
            }
            if(obj instanceof Byte || obj.getClass().isAssignableFrom(byte.class))
            {
                return String.format("%d",((Number)obj).intValue());
            }
            // Everything not handled above, such as maps, lists and entities, goes to the
            // recursive writer.
            String str = stringWithObject(obj, optimizedNullValues, ignoreEmpty);

            if (null == str) {
                LogHelper.e("Object2String", "JSONRepresentationEx failed. ");
            }
            return str;
        }
        catch (Exception e)
        {
            // Any exception from formatting, conversion or the writer is logged and turned into an
            // empty string.
            LogHelper.e("Object2String", "JSONRepresentationEx failed. " + e.getLocalizedMessage(),e);
            return "";
        }
    }

    static private String stringWithObject(Object obj, boolean ignoreNull, boolean lowerCaseKey)
    {
        // Reset the shared nesting counter so that a previous call which stopped early cannot push
        // this one over maxDepth.
        depth = 0;
        StringBuilder str = new StringBuilder(128);
        // Text built so far is discarded when any nested value fails, and the caller gets an empty
        // string.
        if (appendValue(obj, str, ignoreNull, lowerCaseKey))
        {
            return str.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Writes one value of any type and returns false when it, or any part of it, cannot be
     * written. Partial text is left in the builder for the caller to discard.
     */
    static private boolean appendValue(Object value, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        if ( value == null) {
            // A null value becomes the JSON literal null.
            str.append("null");
            return  true;
        }
        if (value instanceof Map<?, ?>)
        {
            if (appendMap((Map<?, ?>) value, str, ignoreNull, lowerCaseKey) == false)
            {
                return false;
            }
        }
        else if (value instanceof List<?>)
        {
            if (appendArray((List<?>)value, str, ignoreNull, lowerCaseKey) == false)
            {
                return false;
            }
        }
        else if (value instanceof HCEntity)
        {
            if (appendEntity((HCEntity)value, str, ignoreNull, lowerCaseKey) == false)
            {
                return false;
            }
        }
        else if (value instanceof String)
        {
            if (appendString((String)value, str) == false)
            {
                return false;
            }
        }
        else
        {
            // Remember where this value's text begins, so the reflective fallbacks below can tell
            // whether an earlier attempt already wrote something.
            int start = str.length();
            // A converter found for the value's class takes precedence over every branch below.
            IColumnConverter converter = ColumnConverterFactory.getColumnConvertForEnum(value.getClass());
            if ( converter != null) {

                // Converter output for dates and arrays is wrapped in quotes and escaped. For
                // other types it is appended raw, so it must already be valid JSON.
                if ( value instanceof Date ||
                        value instanceof java.sql.Date ||
                        value instanceof byte[] ||
                        value instanceof char[] )
                {
                    appendString(converter.toJsonString(value), str);
                }
                else {
                    str.append(converter.toJsonString(value));
                }
            }
             else if (value instanceof Dictionary<?, ?>) {
                if (appendDictionary((Dictionary<?, ?>) value, str, ignoreNull, lowerCaseKey) == false) {
                    return false;
                }
            }
             else if (value instanceof byte[]) {
                 try
                 {
                     // A byte array without a converter becomes a quoted hex string.
                     String buff = HexUtil.byteArrToHexStr((byte[])(value));
                     LogHelper.info(" parse bytes:" + buff);
                     if (appendString(buff ,str) == false)
                         return false;
                 }
                 catch (Exception e)
                 {
                     LogHelper.e("JSON", "appendValue: " + e.getLocalizedMessage(), e);
                     return false;
                 }
            }
            else if (value instanceof char[]) {
                 try
                 {
                     // A char array is decoded from hex to bytes and written as a quoted hex
                     // string of those bytes.
                     String buff = HexUtil.byteArrToHexStr(HexUtil.decodeHex((char[])(value)));
                     LogHelper.info(" parse chars:" + buff);
                     if (appendString(buff ,str) == false)
                         return false;
                 }
                 catch (Exception e)
                 {
                     LogHelper.e("JSON", "appendValue: " + e.getLocalizedMessage(), e);
                     return false;
                 }
             }
             else if (value instanceof URL) {
                if (appendString(((URL) value).toString(), str) == false)
                    return false;
            }
            else if (invokeMethods(value, "toJson", str, ignoreNull,lowerCaseKey) == true) {
                 return true;
             }
             else if (str.length() == start && invokeMethods(value, "toDictionary", str, ignoreNull, lowerCaseKey) == true) {
                 return true;
             }
             else if (str.length() == start && invokeMethods(value, "JSONRepresentationEx", str, ignoreNull, lowerCaseKey) == true) {
                 return true;
             }
             else if (str.length() > start) {
                 // a method's container failed after part of it was written: the output is aborted
                 return false;
             }
                 // all fail use toString to process value.
             else
            {
                // Fallback: log the type, then write its toString text in quotes. Only an
                // exception from toString fails the value.
                LogHelper.e("JSON", "JSON serialisation not supported for " + value.getClass().getSimpleName());
                try {
                    if (appendString(value.toString(), str) == false)
                        return false;
                } catch (Exception e) {
                    LogHelper.e("JSON", "appendValue: " + e.getLocalizedMessage(), e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Calls the public no-argument method of the given name on obj and writes its result. Returns
     * false when the method does not exist, throws, or returns something that cannot be written.
     */
    static private boolean invokeMethods(Object obj, String method, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        if (obj == null) {
            str.append("null");
            return  true;
        }
        Method m;
        try {
            // getMethod finds only public methods, including inherited ones. A missing method
            // throws and lands in the catch, which returns false.
            m = obj.getClass().getMethod(method);
            if (m != null)
            {
                Object value = m.invoke(obj);
                if ( value == null) {
                    str.append("null");
                    return true;
                }
                // A String result is quoted, and a map, dictionary, list or entity is serialized
                // recursively. Anything else is appended through toString without quotes, so a
                // returned Integer 5 appears as the number 5.
                if (value instanceof String)
                {
                    appendString((String) value, str);
                    return true;
                }
                else if (value instanceof Map<?, ?>)
                {
                    return appendMap((Map<?, ?>) value, str, ignoreNull, lowerCaseKey);
                }
                else if (value instanceof Dictionary<?, ?>)
                {
                    return appendDictionary((Dictionary<?, ?>) value, str, ignoreNull, lowerCaseKey);
                }
                else if (value instanceof List<?>)
                {
                    return appendArray((List<?>) value, str, ignoreNull, lowerCaseKey);
                }
                else if (value instanceof HCEntity)
                {
                    return appendEntity((HCEntity)value, str, ignoreNull, lowerCaseKey);
                }
                else
                {
                    str.append(value.toString());
                    return true;
                }

            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Writes a Class array as a JSON array, sending each element through appendValue like any
     * other value.
     */
    static public boolean appendArray(Class<?>[] value, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        // Raise the nesting level on entry. It is lowered only after the closing bracket, so a
        // failing element leaves it raised until stringWithObject resets it.
        if ((maxDepth > 0) && (++depth > maxDepth))
        {
            LogHelper.e("JSON", "appendDictionary: too deep");
            return false;
        }
        if ( value == null) {
            str.append( "null");
            return true;
        }
        str.append( "[");
        // needComma puts a comma before every element except the first, so three elements give
        // [a,b,c].
        boolean needComma = false;
        for (Class<?> classValue : value)
        {
            if (needComma)
            {
                str.append(",");
            }
            else
            {
                needComma = true;
            }
            str.append(indent());
            if (appendValue(classValue, str, ignoreNull, lowerCaseKey) == false)
            {
                return false;
            }
        }
        depth--;
        str.append(indent());
        str.append("]");
        return true;
    }


    /**
     * Writes a list as a JSON array in iteration order, with null elements becoming null. The
     * first element that fails stops the array and fails the caller.
     */
    static private boolean appendArray(List<?> value, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        if ((maxDepth > 0) && (++depth > maxDepth))
        {
            LogHelper.e("JSON", "appendDictionary: too deep");
            return false;
        }
        if ( null == value) {
            str.append( "null");
            return true;
        }
        str.append( "[");
        boolean needComma = false;
        for (Object objValue : value)
        {
            if (needComma)
            {
                str.append(",");
            }
            else
            {
                needComma = true;
            }
            str.append(indent());
            if (appendValue(objValue, str, ignoreNull, lowerCaseKey) == false)
             {
                 return false;
             }
        }
        depth--;
        str.append(indent());
        str.append("]");
        return true;
    }

    /**
     * Writes a map as a JSON object in key-set order.
     */
    static private boolean appendMap(Map<?, ?> value, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        if ((maxDepth > 0) && (++depth > maxDepth))
        {
            LogHelper.e("JSON", "appendDictionary: too deep");
            return false;
        }
        if ( null == value) {
            str.append( "null");
            return true;
        }
        str.append( "{");
        boolean needComma = false;
        Object obj;
        for (Object key: value.keySet())
        {
            obj = value.get(key);
            // With ignoreNull, entries holding null, an empty string or integer zero are skipped
            // entirely. For example, {"A":0,"B":"x"} with lowercasing becomes {"b":"x"}.
            if (ignoreNull)
            {
                if ((obj == null) ||
                        ((obj instanceof String) && (((String) obj).length() == 0)))
                {
                    continue;
                }
                if ((obj instanceof Integer) || obj.getClass().isAssignableFrom(int.class))
                {
                    if ((Integer) obj == 0)
                    {
                        continue;
                    }
                }
            }
            // The comma flag is set only once an entry is actually written, so skipped entries
            // never leave a leading or doubled comma.
            if (needComma)
            {
                str.append(",");
            }
            else
            {
                needComma = true;
            }
            str.append(indent());
            if (key instanceof String)
            {
                // Lowercasing can make two distinct keys, such as "Id" and "ID", appear twice
                // under the same name in the output.
                String keyStr = lowerCaseKey ? ((String)key).toLowerCase() : (String)key;
                if (appendString(keyStr, str) == false)
                {
                    return false;
                }
            }
            else
            {
                // A non-String key is written as the text of its toString.
                appendString(String.valueOf(key), str);
            }
            str.append(":");
            if (appendValue(obj, str, ignoreNull, lowerCaseKey) == false)
            {
                LogHelper.e("JSON", "appendDictionary: Unsupported value for key:" + key);
                return false;
            }
        }
        depth--;
        // With no entries the result is just {}.
        if ( value.size() > 0) {
            str.append(indent());
        }
        str.append("}");
        return true;
    }

    /**
     * Dictionary version of appendMap, with the same skipping and key rules, walking the keys
     * through an Enumeration.
     */
    static private boolean appendDictionary(Dictionary<?, ?> value, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        if ((maxDepth > 0) && (++depth > maxDepth))
        {
            LogHelper.e("JSON", "appendDictionary: too deep");
            return false;
        }
        if ( null == value) {
            str.append( "null");
            return true;
        }
        str.append( "{");
        boolean needComma = false;
        Object key;
        Object obj;
        Enumeration<?> enumeration = value.keys();
        // a null key ends the loop once the enumeration is exhausted
        for (key = enumeration.hasMoreElements() ? enumeration.nextElement() : null; key != null;
             key = enumeration.hasMoreElements() ? enumeration.nextElement() : null)
        {
            obj = value.get(key);
            if (ignoreNull)
            {
                if ((obj == null) ||
                        ((obj instanceof String) && (((String) obj).length() == 0)))
                {
                    continue;
                }
                if ((obj instanceof Integer) || obj.getClass().isAssignableFrom(int.class))
                {
                    if ((Integer) obj == 0)
                    {
                        continue;
                    }
                }
            }
            if (needComma)
            {
                str.append(",");
            }
            else
            {
                needComma = true;
            }
            str.append(indent());
            if (key instanceof String)
            {
                String keyStr =  ((lowerCaseKey) ? ((String)key).toLowerCase() : (String)key);
                if (appendString(keyStr, str) == false)
                {
                    return false;
                }
            }
            else
            {
                // A non-String key is written as the text of its toString.
                appendString(String.valueOf(key), str);
            }
            str.append(":");
            if (appendValue(obj, str, ignoreNull, lowerCaseKey) == false)
             {
                 LogHelper.e("JSON", "appendDictionary: Unsupported value for key:" + key);
                 return false;
             }
            // Leave the loop right after the last key instead of relying on the null sentinel in
            // the loop update.
            if (!enumeration.hasMoreElements())
            {
                break;
            }
        }
        depth--;
        if ( value.size() > 0) {
            str.append(indent());
        }
        str.append("}");
        return true;
    }

    /**
     * Writes an entity as a JSON object whose members are the JSON fields of the table that
     * TableFactory gives for its class, in the order getJsonFields returns them.
     */
    static private boolean appendEntity(HCEntity entity, StringBuilder str, boolean ignoreNull, boolean lowerCaseKey)
    {
        if ((maxDepth > 0) && (++depth > maxDepth))
        {
            LogHelper.e("JSON", "appendDictionary: too deep");
            return false;
        }
        if ( null == entity) {
            str.append( "null");
            return true;
        }
        str.append( "{");
        boolean needComma = false;
        List<Column> columns = TableFactory.getTable(entity.getClass()).getJsonFields();
        for (Column column : columns)
        {
            // Keys come from each column's JSON name, lowercased when requested, not from the Java
            // field name.
            String keyStr = column.getJsonName();
            if (lowerCaseKey)
            {
                keyStr = keyStr.toLowerCase();
            }
            Object obj;
            try
            {
                 // The value is read reflectively from the column's field, and an access failure
                 // aborts the whole entity.
                 obj = column.getColumnField().get(entity);
            }
            catch (Exception e)
            {
                LogHelper.e("JSON", "appendEntity: " + e.getLocalizedMessage(), e);
                return false;
            }
            if (ignoreNull)
            {
                if ( obj == null ||
                        ((obj instanceof String) && (((String) obj).length() == 0))) {
                    continue;
                }
                if ((obj instanceof Integer) || obj.getClass().isAssignableFrom(int.class))
                {
                    if ((Integer) obj == 0)
                    {
                        continue;
                    }
                }
            }
            if (needComma)
            {
                str.append(",");
            }
            else
            {
                needComma = true;
            }
            str.append(indent());
            if (appendString(keyStr, str) == false)
            {
                return false;
            }
            str.append(":");


            try
            {
                if (appendValue(obj, str, ignoreNull, lowerCaseKey) == false)
                {
                    LogHelper.e("JSON", "appendDictionary: Unsupported value for key:" + keyStr);
                    return false;
                }
            }
            catch (Exception e)
            {
                LogHelper.e("JSON", "appendEntity: " + e.getLocalizedMessage(), e);
                return false;
            }
        }
        depth--;
        if ( columns.size() > 0) {
            str.append(indent());
        }
        str.append("}");
        return true;
    }

    public final static char[] kEscapeChars = {'\\','"'};

    /**
     * Writes value as a quoted JSON string, escaping backslash, quote and control characters, and
     * always returns true. A null value throws NullPointerException at length.
     */
    static public boolean appendString(String value, StringBuilder str)
    {
        str.append("\"");
        int length = value.length();
        for (int i=0; i<length; i++)
        {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    str.append("\\\\");
                    break;
                case '"':
                    str.append("\\\"");
                    break;
                case '\b':
                    str.append("\\b");
                    break;
                case '\f':
                    str.append("\\f");
                    break;
                case '\n':
                    str.append("\\n");
                    break;
                case '\r':
                    str.append("\\r");
                    break;
                case '\t':
                    str.append("\\t");
                    break;
                default:
                    if (ch<0x0020)
                    {
                        str.append(String.format("\\u%04x", (int)ch));
                    }
                    else
                    {
                        str.append(ch);
                    }
                    break;
            }
        }
        str.append("\"");
        return true;
    }

    /**
     * Returns no text, so the output is compact. Each call site marks a place where line breaks or
     * indentation would go.
     */
    static private String indent()
    {
        return "";
    }

}
