/*
 * Pages through a lock's multi-valid unlock records. The serial comes from setSerialNo, and offset
 * is shared between calls. State 1 resets it and refreshes the view, other states append, and
 * failures tell the view to end its refresh.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.UnlockRecordMultiValidContract;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidResult;

public class UnlockRecordMultiValidPresenter extends UnlockRecordMultiValidContract.Presenter {
    /**
     * Stays empty until setSerialNo is called, and every search sends whatever value it holds.
     */
    private String serialNo="";
    private int offset=0;
    private static final int limit=20;
    @Override
    public void setSerialNo(String serialNo) {
      this.serialNo=serialNo;
    }

    @Override
    public void unlockrecord_search(final int state, String status, String startDate, String endDate) {
        if(state==1){
            offset=0;
        }
        mModel.unlockrecord_search(serialNo,offset,limit,status,startDate,endDate,"", new PostCallback<UnlockRecordMultiValidContract.View>(mView) {
            @Override
            public void successCallback(Result_Api t) {
                SmartlockRecordMultiValidResult result=(SmartlockRecordMultiValidResult) t.getT();
                if(mView!=null&&result!=null){
                    if(result.getRows()!=null){
                        // offset grows by the rows returned, so pages of 20 and then 20 leave it
                        // at 40 for the next load-more.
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
    public void onAttached() {

    }
}
