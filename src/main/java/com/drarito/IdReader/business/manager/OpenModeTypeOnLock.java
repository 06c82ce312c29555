package com.drarito.IdReader.business.manager;

public class OpenModeTypeOnLock {
    public static final int Password = 1;
    public static final int ICCard = 2;
    public static final int IDCard = 3;
    public static final int Fringer = 4;
    public static final int App = 5;

    public OpenModeTypeOnLock() {
    }

    /**
     * Byte length of one code per open mode. App (5) and unknown modes give 0. The new scheme is
     * shorter for modes 1-3.
     */
    public static final int getDataLength(int openModeOnLock, boolean isNewImplement) {
        if (isNewImplement) {
            switch(openModeOnLock) {
            case 1:
                return 6;
            case 2:
                return 4;
            case 3:
                return 32;
            case 4:
                return 2;
            case 5:
            default:
                return 0;
            }
        } else {
            switch(openModeOnLock) {
            case 1:
                return 9;
            case 2:
                return 8;
            case 3:
                return 35;
            case 4:
                return 2;
            case 5:
            default:
                return 0;
            }
        }
    }

    public static final int parseTypeOnLock(int typeOnLock) {
        // Lock codes 10, 30, 40 and 20 map to modes 1, 2, 3 and 4. Any other value becomes 5
        // (App).
        return typeOnLock == 10 ? 1 : (typeOnLock == 30 ? 2 : (typeOnLock == 40 ? 3 : (typeOnLock == 20 ? 4 : 5)));
    }
}
