/*
 * Defines the lock-side open-mode codes, the data length each one uses, and a mapping from
 * OpenModeTypeInDB codes to these values.
 */
package com.welvavik.samrtlockb.author;

import com.drarito.IdReader.ble.batch.OpenModeTypeInDB;

public class OpenModeTypeOnLock {
    static public final int Password = 0x01;
    static public final int ICCard = 0x02;
    static public final int IDCard = 0x03;
    static public final int Fringer = 0x04;
    static public final int App = 0x05;

    /**
     * isBle picks the table; the non-BLE length is 3 more than the BLE one for Password, ICCard
     * and IDCard, the same count as the type byte and two reserved bytes LockAuthorCodeItem splits
     * off. App and unknown types give 0. LockAuthorCodeItem calls this with false and doubles the
     * result into a character threshold.
     */
    static public final int getDataLength(int type, boolean isBle) {
        if (isBle) {
            switch (type) {
                case Fringer:
                    return 2;
                case Password:
                    return 6;
                case ICCard:
                    return 4;
                case IDCard:
                    return 32;
                default:
                    break;
            }
        } else {
            switch (type) {
                case Fringer:
                    return 2;
                case Password:
                    return 9;
                case ICCard:
                    return 7;
                case IDCard:
                    return 35;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Any value that matches none of the four OpenModeTypeInDB constants, including an unknown
     * one, maps to App.
     */
    static public final int parseTypeOnLock(int type) {
        if (type == OpenModeTypeInDB.Password) {
            return Password;
        } else if (type == OpenModeTypeInDB.ICCard) {
            return ICCard;
        } else if (type == OpenModeTypeInDB.IDCard) {
            return IDCard;
        } else if (type == OpenModeTypeInDB.Fringer) {
            return Fringer;
        } else { return App; }
    }


}
