package com.welvavik.samrtlockb.bean;

/**
 * A list row that tells BaseMultiAdapter which item layout it uses.
 */
public interface MultiItemEntity {
    int getItemType();
}
