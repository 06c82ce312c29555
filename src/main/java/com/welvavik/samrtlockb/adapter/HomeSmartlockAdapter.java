/*
 * Turns a list of SmartLock records into rows for a multi-type list adapter. The constructor
 * registers item types 10, 20 and 30 against one lock layout and type 90 against a second layout.
 * onBindItemHolder reads each lock's item type and sends the row to bindUsingitem for the first
 * three types or to bindStopItem for type 90. Both binders look up text views by id in the holder,
 * then fill in the serial number, location, remaining unlock count, authorized users, voltage and
 * detection date.
 */
package com.welvavik.samrtlockb.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.recycleradapter.BaseMultiAdapter;
import com.welvavik.samrtlockb.adapter.recycleradapter.SuperViewHolder;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.utils.DateUtils;

import java.util.Date;

public class HomeSmartlockAdapter extends BaseMultiAdapter<SmartLock> {
    public HomeSmartlockAdapter(Context context) {
        super(context);
        // Types 10, 20 and 30 share one layout, so bindUsingitem can rely on the same view ids for
        // all three.
        addItemType(10, R.layout.layout_item_lock);
        addItemType(20, R.layout.layout_item_lock);
        addItemType(30, R.layout.layout_item_lock);
        addItemType(90, R.layout.layout_item_lock2);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // position indexes getDataList directly, so the list must stay in step with the adapter's
        // item count; an item type other than 10, 20, 30 or 90 leaves the row unbound.
        SmartLock smartLock = getDataList().get(position);
        int itemType = smartLock.getItemType();
        if(itemType == 10 || itemType == 20||itemType == 30){
            bindUsingitem(holder,smartLock);
        }else if(itemType==90){
            bindStopItem(holder,smartLock);
        }

    }

    /**
     * Fills a type-90 row from layout_item_lock2; this binder sets no state label, only location,
     * counts, voltage and detection date.
     */
    private void bindStopItem(SuperViewHolder holder, SmartLock lock) {
        TextView tv_serialNo = holder.getView(R.id.tv_serialNo);
        TextView tv_shortName = holder.getView(R.id.tv_shortName);
        TextView tv_nextDetectionTime = holder.getView(R.id.tv_nextDetectionTime);
        TextView tv_unlockTimes = holder.getView(R.id.tv_unlockTimes);
        TextView tv_useTimes = holder.getView(R.id.tv_useTimes);
        TextView tv_tomorrow = holder.getView(R.id.tv_tomorrow);
        TextView tv_lock_vol =  holder.getView(R.id.tv_lock_vol);
        tv_serialNo.setText(lock.getSerialNo());

        tv_shortName.setText(lock.getDistrict()+" "+lock.getDoorNo());
        tv_unlockTimes.setText(""+lock.getRemainTimes());
        tv_useTimes.setText(""+lock.getAuthUsers());
        tv_lock_vol.setText(""+lock.getVol());
        if(lock.getPreDetectionTime()!=null){
            tv_nextDetectionTime.setText(DateUtils.dateToShortStr(new Date(lock.getPreDetectionTime())));
        }else{
            tv_nextDetectionTime.setText("");
        }

    }

    /**
     * Fills rows of types 10, 20 and 30, using an empty string for a missing district or door
     * number and 0 for a missing count.
     */
    private void bindUsingitem(SuperViewHolder holder, SmartLock lock) {
        TextView tv_serialNo = holder.getView(R.id.tv_serialNo);
        TextView tv_shortName = holder.getView(R.id.tv_shortName);
        TextView tv_state = holder.getView(R.id.tv_state);
        TextView tv_nextDetectionTime = holder.getView(R.id.tv_nextDetectionTime);
        TextView tv_unlockTimes = holder.getView(R.id.tv_unlockTimes);
        TextView tv_useTimes = holder.getView(R.id.tv_useTimes);
        TextView tv_tomorrow = holder.getView(R.id.tv_tomorrow);
        TextView tv_lock_vol =  holder.getView(R.id.tv_lock_vol);
        tv_serialNo.setText(lock.getSerialNo());
        // The fixed placeholder appears only when both parts are null; with one present, such as
        // district "A" and a null door number, the text becomes "A " with a trailing space.
        if(lock.getDistrict()==null&&lock.getDoorNo()==null){
            tv_shortName.setText("未设置小区、门牌号");
        }else{
            tv_shortName.setText((lock.getDistrict()==null?"":lock.getDistrict())+" "+(lock.getDoorNo()==null?"":lock.getDoorNo()));
        }

        tv_lock_vol.setText(""+lock.getVol());
        tv_unlockTimes.setText((lock.getRemainTimes()==null?0:lock.getRemainTimes())+"");
        tv_useTimes.setText((lock.getAuthUsers()!=null?lock.getAuthUsers():0)+"");
        // Status values 10, 20 and 30 map to three fixed labels; any other status sets no text
        // here.
        if(lock.getStatus()==10){
            tv_state.setText("空闲");
        }else  if(lock.getStatus()==20){
            tv_state.setText("使用中");
        }else  if(lock.getStatus()==30){
            tv_state.setText("异常");
        }
        // The detection time is read as epoch milliseconds; when it is null, the field is emptied.
        if(lock.getPreDetectionTime()!=null){
            tv_nextDetectionTime.setText(DateUtils.dateToShortStr(new Date(lock.getPreDetectionTime())));
        }else{
            tv_nextDetectionTime.setText("");
        }
    }
}
