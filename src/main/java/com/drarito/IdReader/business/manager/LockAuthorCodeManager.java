/*
 * Holds the authorization entries for one lock open mode and keeps them in step with a
 * comma-separated text form. initWithString replaces the list by splitting text of the form
 * "order,number,code" into entries and handing each to LockAuthorCodeItem, and toString joins the
 * entries back with commas. addItem and removeItem key entries by their order and reject items
 * whose open mode differs from the list's. The find methods look entries up by order, code prefix
 * or password type. The static helpers compare dotted version strings, rewrite old-format password
 * records, fill blank codes with F characters and group password types for matching.
 */
package com.drarito.IdReader.business.manager;

import com.drarito.IdReader.ble.batch.LockAuthInfoEntity;
import com.drarito.IdReader.ble.batch.LockAuthItemInfo;
import com.drarito.IdReader.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockAuthorCodeManager {
    private static final String TAG = "LockAuthorCodeManager";
    private static final String MATCHSTRING;
    /**
     * Same value that getPasswordMatchType returns for a password type whose high four bits are
     * all set.
     */
    public static final int PASSWORD_TYPE_INPUTIDCARD = 255;
    /**
     * Lies above 255, so getPasswordMatchType passes it through unchanged; findMatchItem treats it
     * as a request to match by code prefix.
     */
    public static final int PASSWORD_TYPE_DELETE = 256;
    /**
     * Entries in the order they were parsed or added; getList returns this same list object and
     * setList replaces it with the caller's.
     */
    private ArrayList<LockAuthorCodeItem> list;
    /**
     * Open mode the list belongs to, one of the OpenModeTypeOnLock values; addItem and the
     * item-based removeItem refuse items of any other mode.
     */
    private int OpenMode;

    public LockAuthorCodeManager() {
        this.list = new ArrayList();
    }

    public ArrayList<LockAuthorCodeItem> getList() {
        return this.list;
    }

    public void setList(ArrayList<LockAuthorCodeItem> list) {
        this.list = list;
    }

    public int getOpenMode() {
        return this.OpenMode;
    }

    public void setOpenMode(int openMode) {
        this.OpenMode = openMode;
    }

    /**
     * Clears the list before parsing, so after a parse failure the list holds only the entries
     * built before the exception, which is logged rather than thrown. A null str throws from
     * toUpperCase before the try block.
     */
    public void initWithString(int mode, String str) {
        this.list.clear();
        this.OpenMode = mode;
        str = str.toUpperCase();
        // Each entry is one or two digits, a comma, digits, a comma, letters or digits, and an
        // optional trailing comma; for example "1,2,ABCD,3,1,FF" yields "1,2,ABCD," and "3,1,FF".
        Pattern pat = Pattern.compile("(\\d{1,2}\\,\\d+\\,[0-9A-Za-z]+\\,?)");
        Matcher matcher = pat.matcher(str);

        try {
            int num = 0;
            ArrayList<String> arr = new ArrayList();

            String value;
            // num advances by each match's length, so when entries sit back to back every search
            // starts right after the previous entry.
            for(; matcher.find(num); arr.add(value)) {
                value = matcher.group(1);
                num += value.length();
            }

            Iterator it = arr.iterator();

            while(it.hasNext()) {
                String string = (String)it.next();
                LockAuthorCodeItem item = new LockAuthorCodeItem();
                // Each matched string, trailing comma included, is parsed by LockAuthorCodeItem
                // with the list's open mode.
                item.initWithString(this.OpenMode, string);
                this.list.add(item);
            }
        } catch (Exception e) {
            Logger.e("LockAuthorCodeManager",  "LockAuthorCodeManager InitWithString" + e.getMessage());
        }

    }

    /**
     * Replaces the entry with the same order, or appends the item; an item whose order is zero or
     * less first gets a free order. Returns false only for a mode mismatch.
     */
    public boolean addItem(LockAuthorCodeItem item) {
        int i = 0;
        if (item.getOpenModeOnLock() != this.OpenMode) {
            return false;
        } else {
            Iterator iterator = this.list.iterator();

            while(iterator.hasNext()) {
                LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
                if (it.getOrder() == item.getOrder()) {
                    break;
                }

                ++i;
            }

            // i equals the list size when no entry had the same order.
            if (i >= 0 && i < this.list.size()) {
                this.list.set(i, item);
            } else if (item.getOrder() > 0) {
                this.list.add(item);
            } else {
                // Counts how many entries use each order from 0 to 49; orders outside that range
                // are ignored.
                int[] orderArr = new int[50];
                Iterator countIterator = this.list.iterator();

                while(countIterator.hasNext()) {
                    LockAuthorCodeItem t = (LockAuthorCodeItem)countIterator.next();
                    if (t.getOrder() >= 0 && t.getOrder() < 50) {
                        ++orderArr[t.getOrder()];
                    }
                }

                // assign the first unused order, if any
                for(i = 1; i < 50; ++i) {
                    // Example: existing orders 1, 2 and 4 give the new item order 3.
                    if (orderArr[i] == 0) {
                        item.setOrder(i);
                        break;
                    }
                }

                // If orders 1 to 49 are all taken, the item keeps its order and is still appended.
                this.list.add(item);
            }

            return true;
        }
    }

    /**
     * Removes the first entry whose order equals the item's; returns true whether or not one was
     * found, and false only when the item's open mode differs from the list's.
     */
    public boolean removeItem(LockAuthorCodeItem item) {
        int i = 0;
        if (item.getOpenModeOnLock() != this.OpenMode) {
            return false;
        } else {
            Iterator iterator = this.list.iterator();

            while(iterator.hasNext()) {
                LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
                if (it.getOrder() == item.getOrder()) {
                    break;
                }

                ++i;
            }

            if (i >= 0 && i < this.list.size()) {
                this.list.remove(i);
            }

            return true;
        }
    }

    /**
     * Same removal by order, without the open-mode check; always returns true.
     */
    public boolean removeItem(int order) {
        int i = 0;
        Iterator iterator = this.list.iterator();

        while(iterator.hasNext()) {
            LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
            if (it.getOrder() == order) {
                break;
            }

            ++i;
        }

        if (i >= 0 && i < this.list.size()) {
            this.list.remove(i);
        }

        return true;
    }

    /**
     * Joins each entry's own text form with commas; an empty list gives an empty string.
     */
    public String toString(boolean isBigPackge) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = this.list.iterator();

        while(iterator.hasNext()) {
            LockAuthorCodeItem item = (LockAuthorCodeItem)iterator.next();
            if (sb.length() > 0) {
                sb.append(',');
            }

            sb.append(item.toString(isBigPackge));
        }

        return sb.toString();
    }

    /**
     * Returns the first entry with the given open mode and type whose code is blank: null, shorter
     * than 4 characters, or starting with FFFF in any case, like the codes fillAuthEmptyValue
     * writes. In password mode both types are first grouped by getPasswordMatchType. When nothing
     * matches, or list is null or empty, a fresh LockAuthorCodeItem is returned, never null.
     */
    public static LockAuthorCodeItem findEmptyItem(List<LockAuthorCodeItem> list, int openModeOnLock, int typeOfCard, boolean isNewLockForWHC) {
        LockAuthorCodeItem item = null;
        if (list != null && list.size() != 0) {
            if (openModeOnLock == OpenModeTypeOnLock.Password) {
                typeOfCard = getPasswordMatchType(typeOfCard, isNewLockForWHC);
            }

            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
                if (it.getOpenModeOnLock() == openModeOnLock) {
                    int itemType;
                    if (openModeOnLock == OpenModeTypeOnLock.Password) {
                        itemType = getPasswordMatchType(it.getCodeType(), isNewLockForWHC);
                    } else {
                        itemType = it.getCodeType();
                    }

                    if (typeOfCard == itemType && (it.getCode() == null || it.getCode().length() < 4 || it.getCode().toUpperCase().startsWith("FFFF"))) {
                        item = it;
                        break;
                    }
                }
            }

            if (item == null) {
                item = new LockAuthorCodeItem();
            }

            return item;
        } else {
            return new LockAuthorCodeItem();
        }
    }

    /**
     * Finds the first entry whose grouped password type equals the grouped typeOfCard, or, for
     * PASSWORD_TYPE_DELETE, whose code starts with code when code has at least 12 characters. The
     * entry's open mode is not checked; returns null when nothing matches or the list is empty.
     */
    public LockAuthorCodeItem findMatchItem(int typeOfCard, String code, boolean isNewLockForWHC) {
        if (this.list != null && this.list.size() != 0) {
            LockAuthorCodeItem item = null;
            int newCardType = getPasswordMatchType(typeOfCard, isNewLockForWHC);

            int itemType;
            for(Iterator iterator = this.list.iterator(); iterator.hasNext(); item = null) {
                LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
                itemType = getPasswordMatchType(it.getPasswordType(), isNewLockForWHC);
                // && binds tighter than ||, so the code test runs only for the delete type; since
                // 256 passes getPasswordMatchType unchanged, a delete request also matches entries
                // of password type 256.
                if (itemType == newCardType || typeOfCard == PASSWORD_TYPE_DELETE && it.getCode().startsWith(code) && code.length() >= 12) {
                    item = it;
                    break;
                }
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * Returns the first entry whose code starts with code; an empty code matches the first entry.
     * Entries are expected to have non-null codes.
     */
    public LockAuthorCodeItem findMatchItem(String code) {
        if (this.list != null && this.list.size() != 0) {
            Iterator iterator = this.list.iterator();

            while(iterator.hasNext()) {
                LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
                if (it.getCode().startsWith(code)) {
                    return it;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the first entry with the given order, or null.
     */
    public LockAuthorCodeItem findMatchItemByOrder(int order) {
        if (this.list != null && this.list.size() != 0) {
            Iterator iterator = this.list.iterator();

            while(iterator.hasNext()) {
                LockAuthorCodeItem it = (LockAuthorCodeItem)iterator.next();
                if (it.getOrder() == order) {
                    return it;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * True when the strings are equal ignoring case or select is a higher dotted version than cur.
     * Up to four numeric parts are compared left to right, missing parts count as 0, and a
     * non-numeric part throws NumberFormatException. Example: cur "1.2.3" and select "1.3" give
     * [1,2,3,0] and [1,3,0,0], and 3 > 2 returns true; select "1.2" returns false.
     */
    public static boolean isNewVersion(String cur, String select) {
        boolean isNew = false;
        int[] curv = new int[]{0, 0, 0, 0};
        int[] selvec = new int[]{0, 0, 0, 0};
        if (cur != null && select != null) {
            if (cur.equalsIgnoreCase(select)) {
                return true;
            }
        }

        int index;
        String[] arr;
        if (cur != null && cur.length() > 0) {
            arr = cur.split("\\.");

            for(index = 0; index < arr.length && index < 4; ++index) {
                curv[index] = Integer.parseInt(arr[index]);
            }
        }

        if (select != null && select.length() > 0) {
            arr = select.split("\\.");

            for(index = 0; index < arr.length && index < 4; ++index) {
                selvec[index] = Integer.parseInt(arr[index]);
            }
        }

        for(index = 0; index < curv.length; ++index) {
            if (selvec[index] > curv[index]) {
                isNew = true;
                break;
            }

            if (selvec[index] < curv[index]) {
                break;
            }
        }

        return isNew;
    }

    /**
     * Rewrites the data of every password-mode item in place with the byte[] overload and returns
     * the same entity; null comes back as null.
     */
    public static LockAuthInfoEntity tempPwdRevertForOldVersion(LockAuthInfoEntity oldEntity) {
        if (oldEntity == null) {
            return oldEntity;
        } else {
            Iterator iterator = oldEntity.getItems().iterator();

            while(iterator.hasNext()) {
                LockAuthItemInfo item = (LockAuthItemInfo)iterator.next();
                if (item.getOpenMode() == OpenModeTypeOnLock.Password) {
                    item.setData(tempPwdRevertForOldVersion(item.getData()));
                }
            }

            return oldEntity;
        }
    }

    /**
     * Works on a copy; records shorter than 9 bytes come back unchanged. If byte 6 has its high
     * four bits set, bytes 6 to 8 become 0xFF, 0, 0; otherwise bits 4 to 6 of byte 6 move down to
     * bits 0 to 2 and bytes 7 and 8 are zeroed. Example: 0x25 becomes 2, while 0x05 leaves the
     * copy as it was.
     */
    public static byte[] tempPwdRevertForOldVersion(byte[] oldValue) {
        byte[] dest = new byte[oldValue.length];
        System.arraycopy(oldValue, 0, dest, 0, oldValue.length);
        byte type;
        if (oldValue.length >= 9) {
            type = oldValue[6];
            if ((oldValue[6] & 240) == 240) {
                dest[6] = -1;
                dest[7] = 0;
                dest[8] = 0;
            } else if ((type & 112) > 0) {
                dest[6] = (byte)((type & 112) >>> 4);
                dest[7] = 0;
                dest[8] = 0;
            }
        }

        return dest;
    }

    /**
     * Sets the code of a Password, ICCard, IDCard or Fringer item to an all-F value, which
     * findEmptyItem then sees as blank; other modes keep their code. Mutates and returns the same
     * item.
     */
    public static LockAuthorCodeItem fillAuthEmptyValue(LockAuthorCodeItem item) {
        if (item == null) {
            return null;
        } else {
            switch(item.getOpenModeOnLock()) {
            case OpenModeTypeOnLock.Password:
                item.setCode("FFFFFFFFFFFF");
                break;
            case OpenModeTypeOnLock.ICCard:
                item.setCode("FFFFFFFFFF");
                break;
            case OpenModeTypeOnLock.IDCard:
                item.setCode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                break;
            case OpenModeTypeOnLock.Fringer:
                item.setCode("FFFF");
            }

            return item;
        }
    }

    /**
     * Returns the same pattern that initWithString compiles.
     */
    public static String getMatchstring() {
        return "(\\d{1,2}\\,\\d+\\,[0-9A-Za-z]+\\,?)";
    }

    /**
     * Groups a password type for matching. Types above 255 pass through. New implementation: zero
     * or less passes through, a type with its high four bits set gives 255, anything else gives 1.
     * Old implementation: zero or less and 255 pass through, 1 to 254 give 1. Example: new 0xF3
     * gives 255, new 0x23 gives 1, old 0xF3 gives 1.
     */
    public static int getPasswordMatchType(int type, boolean isNewImplement) {
        if (type > 255) {
            return type;
        } else {
            if (isNewImplement) {
                if (type <= 0) {
                    return type;
                }

                if ((type & 240) == 240) {
                    return 255;
                }
            } else if (type <= 0 || type >= 255) {
                return type;
            }

            return 1;
        }
    }

    static {
        // Same pattern text as initWithString and getMatchstring.
        MATCHSTRING = "(\\d{1,2}\\,\\d+\\,[0-9A-Za-z]+\\,?)";
    }
}
