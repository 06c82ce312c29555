/*
 * Holds one batch packet of lock authorization entries and converts it between bytes and fields.
 * initWithBytes reads a header (remaining-package count, two 4-byte times, an alert ID in the new
 * layout, a user count), then hands the rest of the buffer to LockAuthInfoEntity one entry at a
 * time; toBytes writes the same layout back. isOldVersion and supportMultiValid must be set before
 * either call, since they pick the header size and are passed to each entry.
 */
package com.drarito.IdReader.ble.batch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockAuthInfoBatchEntity {
    /**
     * initWithBytes sets this to 0x1E without reading byte 0, and toBytes writes 0x1E regardless
     * of this field.
     */
    private int cmdCode;

    private int remainPackageCount;

    /**
     * Seconds, as the debug log multiplies it by 1000 to build a Date.
     */
    private long timestamp;

    /**
     * The parse loop stops after this many entries or at the end of data, whichever comes first.
     */
    private int userCount;

    List<LockAuthInfoEntity> list;

    private boolean isOldVersion;

    private boolean supportMultiValid;

    public boolean isSupportMultiValid() {
        return supportMultiValid;
    }

    public void setSupportMultiValid(boolean supportMultiValid) {
        this.supportMultiValid = supportMultiValid;
    }

    public boolean getIsOldVersion() {
        return isOldVersion;
    }

    public void setOldVersion(boolean oldVersion) {
        isOldVersion = oldVersion;
    }

    /**
     * Seconds; toBytes replaces values below 1000 with the system clock and writes the field only
     * when it is above 1000.
     */
    private long currentTime;

    /**
     * Zero means unset, so toBytes adopts the first entry's value.
     */
    private byte alertID;

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public byte getAlertID() {
        return alertID;
    }

    public void setAlertID(byte alertID) {
        this.alertID = alertID;
    }

    public int getRemainPackageCount() {
        return remainPackageCount;
    }

    public void setRemainPackageCount(int remainPackageCount) {
        this.remainPackageCount = remainPackageCount;
    }

    public int getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(int cmdCode) {
        this.cmdCode = cmdCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public List<LockAuthInfoEntity> getList() {
        return list;
    }

    public void setList(List<LockAuthInfoEntity> list) {
        this.list = list;
    }

    public LockAuthInfoBatchEntity(){
        isOldVersion = false;
        alertID = 0X00;
    }

    public LockAuthInfoBatchEntity(boolean isOldVersion){
        this.isOldVersion = isOldVersion;

    }

    /**
     * Returns the offset just past the last parsed entry, or 0 when the header (12 bytes, 11 in
     * the old version) is incomplete. Set isOldVersion and supportMultiValid before calling,
     * because both change the layout.
     */
    public int initWithBytes(byte[] data){
        // Header: command, remaining count, two 4-byte times and user count make 11 bytes; the new
        // layout adds one alert byte.
        int minLength = isOldVersion ? 11 : 12;
        if (data.length<minLength) {
            LogHelper.error("initWithBytes Failure.data length must be at least " + minLength + ".");
            return 0;
        }
        int pos = 0;
        this.cmdCode = 0x1E;
        this.remainPackageCount = data[pos+1] & 0xFF;
        byte[] dateBytes = new byte[8];
        for(int i=0;i<dateBytes.length;i++){
            dateBytes[i] = 0x00;
        }
        // Bytes 2 to 5 go into the last four slots of an 8-byte buffer, so ByteUtil.getLong sees
        // four leading zero bytes.
        System.arraycopy(data,2,dateBytes,4,4);
        this.currentTime = ByteUtil.getLong(dateBytes);

        dateBytes = new byte[8];
        for(int i=0;i<dateBytes.length;i++){
            dateBytes[i] = 0x00;
        }
        System.arraycopy(data,6,dateBytes,4,4);
        this.timestamp = ByteUtil.getLong(dateBytes);

        if(LogHelper.isDebug())
            LogHelper.debug("<-timestamp:" + this.timestamp+" date:"+ DateHelper.stringFromDate(new Date(this.timestamp*1000),"yyyy-MM-dd HH:mm:ss"));
        pos +=10;

        // the old version has no alertID byte before the user count
        if(!isOldVersion) {
            alertID = data[pos];
            pos +=1;
        }

        // Masked so counts 128 to 255 stay positive; in the new layout this is offset 11 and the
        // first entry starts at 12.
        this.userCount = data[pos] & 0xFF;
        pos +=1;

        List<LockAuthInfoEntity> list = new ArrayList<>();
        for(int i =0;pos<data.length;) {
            if (i<userCount){
                LockAuthInfoEntity entity = new LockAuthInfoEntity();
                entity.setOldVersion(isOldVersion);
                entity.setAlertID(alertID);
                // The entity parses from pos and returns how many bytes it consumed, which moves
                // pos to the next entry.
                pos += entity.initWithBytes(data,pos,supportMultiValid);
                list.add(entity);
                i++;
            }else break;
        }
        this.list = list;
        if(list.size()>0) {
            // The first entry's alert ID replaces the one read from the header.
            alertID = this.list.get(0).getAlertID();
        }
        return pos;
    }

    public byte[] toBytes(){
        int pos =0;
        int len;
        if(isOldVersion)
            len = 7;
        else
            len = 8;
        // without an alertID, take the first entry's and apply it to all entries
        if(this.list!= null && this.list.size()>0 && this.alertID == (byte)0x00){
            byte temp = this.alertID;
            this.alertID = this.list.get(0).getAlertID();
            if(temp != this.alertID){
                for (LockAuthInfoEntity entity:this.list) {
                    entity.setAlertID(this.alertID);
                }
            }
        }

        // A currentTime of exactly 1000 is neither replaced nor written, so the packet is four
        // bytes shorter.
        if(this.currentTime<1000){
            this.currentTime = System.currentTimeMillis()/1000;
        }

        if(this.currentTime > 1000){
            len += 4;
        }
        if(this.list!= null){
            for (LockAuthInfoEntity e: this.list) {
                len += e.getBytesLength(supportMultiValid);
            }

        }

        // For example, new layout with currentTime set and two 10-byte entries: 8 + 4 + 20 = 32
        // bytes.
        byte[] data = new byte[len];
        data[pos] = 0x1E;
        pos +=1;
        data[pos] = (byte)this.remainPackageCount;
        pos +=1;
        byte[] dateBytes ;

        if(this.currentTime > 1000){

            dateBytes = ByteUtil.getBytes(this.currentTime);
            // Only the bytes after the first four from ByteUtil.getBytes are copied, giving the
            // 4-byte field initWithBytes reads back.
            System.arraycopy(dateBytes,4,data,pos,dateBytes.length-4);
            pos +=4;
        }

        dateBytes = ByteUtil.getBytes(this.timestamp);
        System.arraycopy(dateBytes,4,data,pos,dateBytes.length-4);

        pos +=4;

        if(!isOldVersion) {
            data[pos] = this.alertID;
            pos +=1;
        }

        if(this.list!= null){
            // Only the low 8 bits of the size are kept, so 256 entries would be written as 0.
            data[pos] = (byte) this.list.size();
        }else {
            data[pos] = 0x00;
        }
        pos +=1;
        if(this.list!= null){
            for (LockAuthInfoEntity e: this.list) {
                // Each entry writes its own bytes with the same supportMultiValid flag that sized
                // it above.
                byte[] d = e.toBytes(supportMultiValid);
                System.arraycopy(d,0,data,pos,d.length);
                pos +=d.length;
            }

        }
        return data;
    }

}
