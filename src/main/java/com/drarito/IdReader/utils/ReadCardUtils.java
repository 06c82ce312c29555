/*
 * Reads an ID card over either a Bluetooth LE transport or an NFC-B tag by starting a
 * MonsterReaderThread, which hands the transport controller, the server address and port, and a
 * JSON device description to a native reader. The native side answers through mOnGetDataListener,
 * which either parses the byte buffer into an IdCard or turns it into a device-id string, then
 * forwards the result to the caller's OnReadCardListener. iReadType picks between those two paths
 * and is read by both the thread and the callback. A BleController must be set, through
 * setBleDataTransferListener or bluetoothReadCard, before sendCmd(byte[], AuthInfo) can reach the
 * device.
 */
package com.drarito.IdReader.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;

import com.drarito.IdReader.BLEDataTransferListener;
import com.drarito.IdReader.OnFaceVerifyListener;
import com.drarito.IdReader.OnGetDataListener;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.ble.entity.AuthInfo;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.controller.BleController;
import com.drarito.IdReader.controller.NfcController;
import com.drarito.IdReader.controller.SppController;
import com.drarito.IdReader.domain.IdCard;

import java.util.UUID;

public class ReadCardUtils{
	private static final String TAG = "ReadCardUtils";
	/**
	 * Starts at -999 and is set to 0 only after parseCardInfo has built a card.
	 */
	private int mResult = -999;
	private Context mContext = null;
	private MonsterReaderThread mMonsterReaderThread;
	private OnReadCardListener mOnReadCardListener;
	private OnFaceVerifyListener mOnFaceVerifyListener;
	private BLEDataTransferListener bleDataTransferListener;
	/**
	 * Static, so every instance shares one controller, and setting a listener on any instance
	 * replaces the controller the others use.
	 */
	private static BleController bleController;
	private int isBreakRead;
	/**0:IDCard  1:DeviceID**/
	private int iReadType=0;
	/**
	 * Sent to the server as the "buf_flg" field, written as the quoted text true or false.
	 */
	private boolean bBufFlg = false;

	/**
	 * Passed to the native reader. On result 0 the data is routed by iReadType: 0 parses the
	 * buffer into an IdCard and 1 builds a String with the platform charset. Any other result goes
	 * to the read listener, if one is set, with a null card or an empty string.
	 */
	private OnGetDataListener mOnGetDataListener = new OnGetDataListener() {
		@Override
		public void onGetData(int result, byte[] data) {
			if(result == 0) {
				if(iReadType==0) {
					parseCardInfo(data);
				}else if(iReadType==1){
					mOnReadCardListener.onFinish(result, new String(data));
				}
			} else {
				if (mOnReadCardListener != null) {
					if(iReadType==0) {
						mOnReadCardListener.onFinish(result, (IdCard) null);
					}else if(iReadType==1){
						mOnReadCardListener.onFinish(result, "");
					}
				}
			}
		}
	};

	static {
		// Runs once when the class loads, so every native method below, static ones included, has
		// its implementation before first use.
		System.loadLibrary("holy-monster");
	}

	public ReadCardUtils(Context context){
		this.mContext = context;

	}

	public void setBleDataTransferListener(BLEDataTransferListener bleDataTransferListener) {
		this.bleDataTransferListener = bleDataTransferListener;
		// Builds a new controller on each call, replacing the shared static one.
		this.bleController=new BleController(bleDataTransferListener);
	}

	public void SetBufFlg(boolean bflg){
		bBufFlg = bflg;
	}

	/**
	 * 蓝牙读卡
	 * @param mOnReadCardListener
	 * @param readType 设备类型
	 * @throws Exception
	 */
	public void bluetoothReadCard(String transactionId, BLEDataTransferListener bleDataTransferListener, OnReadCardListener mOnReadCardListener, int readType) throws Exception{
		// The passed transport is used when it is not the one already set.
		if (bleDataTransferListener != null && bleDataTransferListener != this.bleDataTransferListener) {
			setBleDataTransferListener(bleDataTransferListener);
		}
		// The thread takes the static controller at construction. If none was ever set, it is
		// null, and run() then starts no read and no callback arrives.
		mMonsterReaderThread = new MonsterReaderThread(transactionId,bleController, readType,mOnGetDataListener);
    	// Assigned before start() so the listener is already in place when the thread's callback
    	// fires.
    	this.mOnReadCardListener = mOnReadCardListener;
    	mMonsterReaderThread.start();
	}
	
   /**
    * NFC读卡
    * @param mOnReadCardListener
    * @throws Exception
    */
    public void nfcReadCard(String transactionId, Intent intent,OnReadCardListener mOnReadCardListener) throws Exception {
    	
	   // A null intent both reports -7 with an empty IdCard and throws, so the caller sees the
	   // failure twice.
	   if (intent == null) {
	       IdCard mIDCard = new IdCard();
	       if (mOnReadCardListener != null) {
	           mOnReadCardListener.onFinish(-7, mIDCard);
	       }
	       throw new Exception("intent is null !!!!");
	   }
	   String action = intent.getAction();
	   // Only a tech-discovered intent is read: its tag is opened as NfcB, and both NDEF and any
	   // other action are rejected with an exception.
	   if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
	       throw new Exception("NFC is Discovered");
       } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
    	   NfcB nfcb = null;
    	   Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    	   // NfcB.get returns null when the tag has no NfcB technology, and the controller then
    	   // wraps null.
    	   nfcb = NfcB.get(tagFromIntent);
    	   NfcController nfcController = new NfcController(nfcb);
    	   
		   mMonsterReaderThread = new MonsterReaderThread(transactionId,nfcController,mOnGetDataListener);
	       this.mOnReadCardListener = mOnReadCardListener;
	       mMonsterReaderThread.start();
       } else {
           throw new Exception("android.nfc.action.TECH_DISCOVERED isn't action");
       }
    }
	/**
	 * 解析身份证数据，并通过回调返回{@link IdCard}实例
	 * @param data
	 */
	void parseCardInfo(byte data[])  {
		IdCard mIDCard = null;
		if (mOnReadCardListener != null) {
			mIDCard = new IdCard();
			// Fixed byte layout: name 9..38, gender byte 39, ethnic 41..44, birthday 45..60,
			// address 61..130, number 131..166, issuer 167..196, then dates at 197 and 213 (16
			// each), pass id 229..246, sign count 247..250, and papers type at 257..258 after a
			// gap.
			mIDCard.setName(IdCardUtils.byteTransform(data, 9, 30));
			mIDCard.setGender(IdCardUtils.getGender(data[39]));
			mIDCard.setEthnic(IdCardUtils.getEthnic(IdCardUtils.byteTransform(data, 41, 4)));
			mIDCard.setBirthday(IdCardUtils.byteTransform(data, 45, 16));
			mIDCard.setAddress(IdCardUtils.byteTransform(data, 61, 70));
			mIDCard.setNumber(IdCardUtils.byteTransform(data, 131, 36));
			mIDCard.setIssuing(IdCardUtils.byteTransform(data, 167, 30));
			mIDCard.setIssuingDate(IdCardUtils.byteTransform(data, 197, 16));
			mIDCard.setExpiryDate(IdCardUtils.byteTransform(data, 213, 16));
			mIDCard.setPassId(IdCardUtils.byteTransform(data, 229, 18));
			mIDCard.setSignFreq(IdCardUtils.byteTransform(data, 247, 4));
			mIDCard.setPapersType(IdCardUtils.byteTransform(data, 257, 2));
			// The portrait is decoded only for buffers over 3500 bytes and runs from offset 1328
			// to the end, so a 4000-byte buffer gives 2672 portrait bytes.
			if (data.length > 3500){
				Bitmap bmp = IdCardUtils
						.stringtoBitmap(IdCardUtils.byteToString(data, 1328,
						(data.length-1328)));
			    mIDCard.setPortrait(bmp);
            } else {
                mIDCard.setPortrait(null);
            }
			// The DN needs the 32 bytes at 1296..1327, so the buffer must hold at least 1328
			// bytes, which is where the portrait region starts.
			if (data.length >= 1296 + 32) {
				mIDCard.setDn(IdCardUtils.byteArrayToHexStr(data, 1296, 32));
			}
            mResult = 0;
			this.mOnReadCardListener.onFinish(mResult, mIDCard);
		}
	}

	native byte[] sendCmd(byte[] data, BleController mBleController);
	native void startReading(String serverAddress, int serverPort, String deviceInfo, BleController mBleController, int devMode, OnGetDataListener mOnGetDataListener);
	native void startReading(String serverAddress, int serverPort, String deviceInfo, NfcController mNfcController, OnGetDataListener mOnGetDataListener);
	native void getDeviceId(SppController mSppController, OnGetDataListener mOnGetDataListener);

	/**
	 * Static natives can be called without an instance; calling one still triggers the class
	 * initializer that loads the library.
	 */
	public static native byte[] dataTeaEncrypt(byte[] src);
	public static native byte[] dataTeaDeEncrypt(byte[] src);
	
	private String getUniquePsuedoID() {
        // "35" plus seven digits, each the length mod 10 of a Build field; for example, a BOARD
        // value of 7 characters adds the digit 7.
        String m_szDevIDShort = "35" + 
                (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) +
                (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
                (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10)+
                (Build.PRODUCT.length()%10);

        String serial = null;
        try {
           // Read by reflection; any failure falls through to the fixed "userSerial" fallback
           // below.
           serial = android.os.Build.class.getField("SERIAL").get(null).toString();

           String id = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
           // A UUID string has 36 characters, so dropping the first 4 leaves 32.
           return id.substring(4, id.length());
        } catch (Exception e) {
            serial = "userSerial"; 
        }

        UUID uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        
        String name = uuid.toString();
        
        return name.substring(4,name.length());
	} 

	/**
	 * serial joins Build.SERIAL with the last 12 characters of the 32-character pseudo id
	 * (substring(20)), and mac uses its last 27 (substring(5)). A null transactionId or alias
	 * throws NullPointerException at trim().
	 */
	private String GetDeviceInfo(String transactionId,String alias) {
		StringBuffer buff = new StringBuffer();
		buff.append("{\"device\":\"" + android.os.Build.MODEL.trim() + "\",");
		buff.append("\"serial\":\"" + android.os.Build.SERIAL.trim() + "-" + getUniquePsuedoID().substring(20) + "\",");
		buff.append("\"mfrs\":\"" + android.os.Build.BRAND + "\",");
		buff.append("\"mac\":\"" + getUniquePsuedoID().substring(5) + "\",");
		buff.append("\"ip\":\"" + DeviceInfo.getLocalIpAddress() + "\",");
		buff.append("\"transId\":\"" + transactionId.trim() + "\",");
		buff.append("\"appid\":\"" + AppParams.APPID.trim() + "\",");
		buff.append("\"appkey\":\"" + AppParams.APPKEY.trim() + "\",");
		buff.append("\"alias\":\"" + alias.trim() + "\",");
		buff.append("\"buf_flg\":\"" + bBufFlg + "\",");
		buff.append("\"localdecode\":1,");
		buff.append("\"queue\":\"1\",");
		buff.append("\"newethnic\":\"1\",");
		buff.append("\"os\":\"" + android.os.Build.VERSION.RELEASE.trim() + "\"");
		buff.append("}");
		return buff.toString();
	}
	
	/**
	 * Returns null and logs when no BleController has been set; otherwise delegates to the native
	 * sendCmd with the shared controller.
	 */
	public byte[] sendCmd(byte[] data, AuthInfo authInfo) {
		if(this.bleController == null) {
			Logger.d(TAG, "bleController is null");
			return null;
		}
		return sendCmd(data, this.bleController);
	}

	private class MonsterReaderThread extends Thread {
		private String mTransactionId;
		private String mAlias = "";
		private SppController mSppController = null;//蓝牙2.0
		private BleController mBleController = null;
		private NfcController mNfcController = null;
		private OnGetDataListener mlistener = null;
		private int mDevMode = 0;
		public MonsterReaderThread(String transactionId,BleController bleController, int devMode, OnGetDataListener listener) {
			this.mBleController = bleController;
			this.mDevMode = devMode;
			this.mTransactionId = transactionId;
			this.mlistener = listener;
		}
		
		public MonsterReaderThread(String transactionId,NfcController nfcController, OnGetDataListener listener) {
           this.mNfcController = nfcController;
           this.mTransactionId = transactionId;
           this.mlistener = listener;
		}

		@Override
		public void run() {
			// Each run resets isBreakRead. For a card read the BLE controller takes precedence,
			// and the NFC controller is used only when no BLE controller is set.
			isBreakRead = 0;
			if(iReadType == 0){
				if(mBleController != null){
					startReading(AppParams.SERVER_ADDRESS, AppParams.SERVER_PORT,GetDeviceInfo(mTransactionId,mAlias), mBleController, mDevMode,mlistener);
				}else if(mNfcController != null){
					startReading(AppParams.SERVER_ADDRESS, AppParams.SERVER_PORT,GetDeviceInfo(mTransactionId,mAlias), mNfcController,mlistener);
				}
			}else if(iReadType == 1){
				getDeviceId(mSppController,mlistener);
			}
		}
	}

}
