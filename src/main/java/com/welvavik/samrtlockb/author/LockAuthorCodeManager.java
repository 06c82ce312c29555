/*
 * Keeps the list of code items for one open mode. initWithString splits a comma-joined string into
 * entries and parses each one with LockAuthorCodeItem.initWithString; addItem and removeItem edit
 * the list, getNonUseOrder picks a free order, and toString joins the items back. OpenMode, set by
 * initWithString or setOpenMode, gates addItem and removeItem(item).
 */
package com.welvavik.samrtlockb.author;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockAuthorCodeManager {

    private int OpenMode;
    /**
     * getList hands out this same list object and setList replaces it, so outside changes to it
     * are shared with the manager.
     */
    private ArrayList<LockAuthorCodeItem> list;

    public LockAuthorCodeManager() {
        list = new ArrayList<>();
    }

    public ArrayList<LockAuthorCodeItem> getList() {
        return list;
    }

    public void setList(ArrayList<LockAuthorCodeItem> list) {
        this.list = list;
    }

    public int getOpenMode() {
        return OpenMode;
    }

    public void setOpenMode(int openMode) {
        OpenMode = openMode;
    }

    public void initWithString(int lockAuthorCodeType, String lockAuthorCodeContent) {
        ArrayList<String> array = new ArrayList<>();
        list.clear();
        this.OpenMode = lockAuthorCodeType;
        // A null content throws here, before the try block.
        String newcode = lockAuthorCodeContent.toUpperCase();
        Pattern p = Pattern.compile(matchString);
        Matcher m = p.matcher(newcode);
        int index = 0;
        try {
            // index grows by each match's length, so back-to-back entries resume right after the
            // previous one: for "1,5,ABC,2,6,DEF", "1,5,ABC," is 8 chars long and the next search
            // from 8 finds "2,6,DEF".
            while (m.find(index)) {
                String lockAuthorCodeLine = m.group(1);
                index += lockAuthorCodeLine.length();
                array.add(lockAuthorCodeLine);

            }
            // Each captured entry still carries its trailing comma; the item's own pattern ignores
            // it.
            for (String lockAuthorCodeLine : array) {

                LockAuthorCodeItem ai = new LockAuthorCodeItem();
                ai.initWithString(lockAuthorCodeType, lockAuthorCodeLine);

                list.add(ai);
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    public boolean addItem(LockAuthorCodeItem item) {
        // Only the mode is checked; an item whose order is already in the list is still added.
        if (item.getOpenModeOnLock() != this.getOpenMode()) {
            return false;
        }
        list.add(item);
        return true;
    }

    public boolean removeItem(LockAuthorCodeItem item) {
        if (item.getOpenModeOnLock() != this.getOpenMode()) {
            return false;
        }
        // When no order matches, index ends equal to size and nothing is removed; true is returned
        // whenever the mode matches.
        int index = 0;
        for (LockAuthorCodeItem ai : list) {
            if (ai.getOrder() == item.getOrder()) {
                break;
            }
            index++;
        }
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
        return true;
    }

    public boolean removeItem(int order) {
        // No mode check here; only the first item with that order is removed, and true is returned
        // even when none is found.
        LockAuthorCodeItem current = null;
        for (LockAuthorCodeItem ai : list) {
            if (ai.getOrder() == order) {
                current = ai;
                break;
            }
        }
        if (current != null) {
            list.remove(current);
        }
        return true;
    }

    public int getNonUseOrder() {
        // Returns the smallest order from 1 to 9999 not in use, e.g. {1, 2, 4} gives 3; if all are
        // taken it falls back to 1.
        int order = 1;
        for (int index = 1; index < 10000; index++) {
            if (this.isExitsOrder(index) == false) {
                order = index;
                break;
            }
        }
        return order;
    }

    private boolean isExitsOrder(int order) {
        for (LockAuthorCodeItem ai : list) {
            if (ai.getOrder() == order) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param showedContent true:显示内容，false:传送给锁的内容
     */
    public String toString(boolean showedContent) {
        // Items are joined with ',', which matches the optional trailing comma in matchString, so
        // toString(false) output can be parsed again by initWithString.
        StringBuilder sb = new StringBuilder();
        for (LockAuthorCodeItem ai : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(ai.toString(showedContent));
        }
        return sb.toString();
    }

    private static final String matchString = "(\\d{1,2}\\,\\d+\\,[0-9A-Za-z]+\\,?)";

    public static String getMatchString() {
        return matchString;
    }

}
