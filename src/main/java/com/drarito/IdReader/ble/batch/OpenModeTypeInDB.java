/*
 * Database codes for each open mode, their expected data lengths, and the conversion from
 * lock-side codes 1 to 5 to these codes 10 to 50.
 */
package com.drarito.IdReader.ble.batch;

public class OpenModeTypeInDB {
    public static final int Password = 10;
    public static final int Fringer = 20;
    public static final int ICCard = 30;
    public static final int IDCard = 40;
    public static final int App = 50;

    /**
     * The length depends on hasTempPsw: Password 6 or 9, Fringer 2 either way, ICCard 4 or 8,
     * IDCard 32 or 35, the first figure being with a temporary password. App and unknown types
     * give 0.
     */
    public static final int getDataLength(int type, boolean hasTempPsw) {
        if (hasTempPsw) {
            if (type == Password) {
                return 6;
            } else if (type == Fringer) {
                return 2;
            } else if (type == ICCard) {
                return 4;
            } else if (type == IDCard) {
                return 32;
            }
            return 0;
        }
        if (type == Password) {
            return 9;
        } else if (type == Fringer) {
            return 2;
        } else if (type == ICCard) {
            return 8;
        } else if (type == IDCard) {
            return 35;

        }
        return 0;
    }

    // maps a lock-side open mode type to its database value; unknown types pass through
    public static final int parseTypeOnLock(int typeBeforeParse) {
        switch (typeBeforeParse) {
            case OpenModeTypeOnLock.Password:
                return Password;
            case OpenModeTypeOnLock.ICCard:
                return ICCard;
            case OpenModeTypeOnLock.IDCard:
                return IDCard;
            case OpenModeTypeOnLock.Fringer:
                return Fringer;
            case OpenModeTypeOnLock.App:
                return App;
            // Codes 6 and 7 have no named constant but follow the same tenfold pattern, so 6 gives
            // 60, just as 3 gives IDCard, 40.
            case 6:
                return 60;
            case 7:
                return 70;
        }
        return typeBeforeParse;
    }

}
