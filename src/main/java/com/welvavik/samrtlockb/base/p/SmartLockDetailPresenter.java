/*
 * Drives the lock detail screen. setSerialNo stores the lock the banner and record-search requests
 * refer to. Record search pages with a shared offset that state 1 resets and other states advance.
 * Upload serializes a list of records to JSON with Gson and reports success to the view.
 */
package com.welvavik.samrtlockb.base.p;

import com.google.gson.Gson;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.SmartLockDetailContract;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.SmartlockRecordResult;
import com.welvavik.samrtlockb.bean.Smartlock_BannerResult;
import com.welvavik.samrtlockb.bean.UploadSmartlock;
import com.drarito.IdReader.utils.Logger;

import java.util.List;

public class SmartLockDetailPresenter extends SmartLockDetailContract.Presenter {
    /**
     * Starts empty, so setSerialNo must be called before smartlock_banner or unlockrecord_search,
     * or they query with an empty serial.
     */
    private String serialNo="";
    private int offset=0;
    private static final int limit=20;
    @Override
    public void smartlock_banner() {
        mModel.smartlock_banner(serialNo, new PostCallback<SmartLockDetailContract.View>(mView) {
            @Override
            public void successCallback(Result_Api t) {
                // Returns when the view has detached or the response has no payload; a banner
                // without a SmartLock is skipped as well.
                if(mView==null||t.getT()==null){
                    return;
                }
                SmartLock smartLock=((Smartlock_BannerResult)t.getT()).getBanner();
                if(smartLock!=null){
                    mView.getDetail_banner(smartLock);
                }
            }
        });
    }

    @Override
    public void setSerialNo(String serialNo) {
        this.serialNo=serialNo;
    }

    @Override
    public void unlockrecord_search(final int state, String status,String startDate,String endDate) {
        if(state==1){
            offset=0;
        }
        // The search key is always sent empty from here; only status and the date range filter the
        // records.
        mModel.unlockrecord_search(serialNo,offset,limit,status,startDate,endDate,"", new PostCallback<SmartLockDetailContract.View>(mView) {
            @Override
            public void successCallback(Result_Api t) {
                SmartlockRecordResult result=(SmartlockRecordResult)t.getT();
                if(mView!=null&&result!=null){
                    if(result.getRows()!=null){
                        // Example: rows 0 to 19 come back, so offset becomes 20 and the next
                        // load-more asks from row 20.
                        offset=offset+result.getRows().size();
                    }
                    if(state==1){
                        mView.refresh(result);
                    }else {
                        mView.loadMore(result);
                    }
                }
            }

            @Override
            public void failCallback() {
                super.failCallback();
                if(mView!=null){
                    mView.failrefresh();
                }
            }
        });
    }

    @Override
    public void unlockrecord_upload(final String serialNo, List<UploadSmartlock> uploadSmartlocks) {
       Gson gson= new Gson();
       // Gson turns the list into a JSON array string, which is sent as one request parameter.
       String uploadJson=gson.toJson(uploadSmartlocks);
        Logger.i("lockapp",uploadJson);
       mModel.unlockrecord_upload(serialNo, uploadJson, new PostCallback<SmartLockDetailContract.View>(mView,true) {
           @Override
           public void successCallback(Result_Api t) {
               if(mView!=null){
                   mView.uploadSucess();
               }
           }
       });
    }

    @Override
    public void onAttached() {

    }
}
