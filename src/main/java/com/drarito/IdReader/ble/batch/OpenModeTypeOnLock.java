/*
 * Lock-side codes for each open mode, the same data lengths keyed by those codes, and the
 * conversion from database codes back to lock codes.
 */
package com.drarito.IdReader.ble.batch;

public class OpenModeTypeOnLock {
    public static final int Password = 1;
    public static final int ICCard = 2;
    public static final int IDCard = 3;
    public static final int Fringer = 4;
    public static final int App = 5;

    /**
     * Returns the same lengths as OpenModeTypeInDB.getDataLength for the matching mode, for
     * example 6 for Password with a temporary password and 9 without. App and unknown codes give
     * 0.
     */
    public static final int getDataLength(int type,boolean hasTempPsw){
        if(hasTempPsw){
            switch (type){
                case  Password:
                    return 6;
                case Fringer:
                    return 2;
                case  ICCard:
                    return 4;
                case  IDCard:
                    return 32;
            }
            return 0;
        }

        switch (type){
            case Password:
                return 9;
            case Fringer:
                return 2;
            case ICCard:
                return 8;
            case IDCard:
                return 35;
        }
        return 0;
    }


    // maps a database open mode type to its lock-side value; anything else becomes App
    public static final int parseTypeOnLock(int typeBeforeParse){
        // Only the four named database codes map back. 50, 60 and 70 all become 5, so 60, which
        // came from lock code 6, returns as 5 rather than 6.
        return typeBeforeParse==OpenModeTypeInDB.Password?OpenModeTypeOnLock.Password:
                typeBeforeParse==OpenModeTypeInDB.ICCard?OpenModeTypeOnLock.ICCard:
                typeBeforeParse==OpenModeTypeInDB.IDCard?OpenModeTypeOnLock.IDCard:
                typeBeforeParse==OpenModeTypeInDB.Fringer?OpenModeTypeOnLock.Fringer:
                OpenModeTypeOnLock.App;
    }

}
