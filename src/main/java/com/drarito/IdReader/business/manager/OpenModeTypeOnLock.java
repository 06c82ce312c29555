/*
 * Integer codes for the ways a lock can be opened, with the data length each mode uses in two
 * formats and a mapping from database codes to these modes.
 */
package com.drarito.IdReader.business.manager;

import com.drarito.IdReader.ble.batch.OpenModeTypeInDB;

public class OpenModeTypeOnLock {
    public static final int Password = 1;
    public static final int ICCard = 2;
    public static final int IDCard = 3;
    public static final int Fringer = 4;
    public static final int App = 5;

    public OpenModeTypeOnLock() {
    }

    /**
     * Data length of one record for the mode in the new or old format; App and unknown modes give
     * 0. The old password length of 9 is the shortest record that tempPwdRevertForOldVersion
     * rewrites.
     */
    public static final int getDataLength(int openModeOnLock, boolean isNewImplement) {
        if (isNewImplement) {
            switch(openModeOnLock) {
            case Password:
                return 6;
            case ICCard:
                return 4;
            case IDCard:
                return 32;
            case Fringer:
                return 2;
            case App:
            default:
                return 0;
            }
        } else {
            switch(openModeOnLock) {
            case Password:
                return 9;
            case ICCard:
                return 8;
            case IDCard:
                return 35;
            case Fringer:
                return 2;
            case App:
            default:
                return 0;
            }
        }
    }

    public static final int parseTypeOnLock(int typeInDB) {
        // Database codes 10, 30, 40 and 20 map to modes 1, 2, 3 and 4. Any other value becomes 5
        // (App).
        return typeInDB == OpenModeTypeInDB.Password ? Password : (typeInDB == OpenModeTypeInDB.ICCard ? ICCard : (typeInDB == OpenModeTypeInDB.IDCard ? IDCard : (typeInDB == OpenModeTypeInDB.Fringer ? Fringer : App)));
    }
}
