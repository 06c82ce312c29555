/*
 * Fills each unlock-record row. The title pairs a name or a fixed label with the formatted unlock
 * time. The ID-card and phone lines show only for records with a user. The icon and hint come from
 * lockStatus, and the method text comes from unlockMode. The adapter registers one layout, under
 * type 0.
 */
package com.welvavik.samrtlockb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.recycleradapter.BaseMultiAdapter;
import com.welvavik.samrtlockb.adapter.recycleradapter.SuperViewHolder;
import com.welvavik.samrtlockb.bean.SmartlockRecord;
import com.welvavik.samrtlockb.utils.LojaDateUtils;
import com.drarito.IdReader.ble.param.AppParams;

/**
 * @描述：开锁记录 (one person per record; SmartlockRecodeMultiValidAdapter shows the two-person
 * records the same way)
 */
public class SmartlockRecodeAdapter extends BaseMultiAdapter<SmartlockRecord> {

    public SmartlockRecodeAdapter(Context context) {
        super(context);
        addItemType(0, R.layout.layout_item_lock_recode);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        SmartlockRecord record = mDataList.get(position);
        TextView tvNameWithTime = holder.getView(R.id.tv_nameWithTime);
        TextView tvIdcard = holder.getView(R.id.tv_idcard);
        TextView tvTel = holder.getView(R.id.tv_tel);
        TextView tvHint = holder.getView(R.id.tv_hint);
        TextView tvState = holder.getView(R.id.tv_state);
        ImageView ivUnlockStatus = holder.getView(R.id.iv_unlock_status);

        String time = LojaDateUtils.format(record.getUnlockTime(), LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT);
        // Mode 60 is tested first, so a system event keeps its label even when it carries a
        // userId. Otherwise a userId above 0 shows the real name, and 0 or below shows the
        // illegal-unlock label.
        if (record.getUnlockMode() == 60) {
            tvNameWithTime.setText("系统事件" + "  " + time);
        } else if (record.getUserId() > 0) {
            tvNameWithTime.setText(record.getRealName() + " " + time);
        } else {
            tvNameWithTime.setText("非法开锁失败" + "  " + time);
        }
        int visibility = record.getUserId() > 0 ? View.VISIBLE : View.GONE;
        // Both texts are set even when the lines are hidden. Setting them either way keeps a
        // recycled row from showing another record's data.
        tvIdcard.setText(mContext.getString(R.string.idcardMather, record.getIdentityCard()));
        tvTel.setText(mContext.getString(R.string.telMather, record.getMobile()));
        tvIdcard.setVisibility(visibility);
        tvTel.setVisibility(visibility);
        // Only lockStatus 0 gets the success icon; every other status shows the failure icon.
        ivUnlockStatus.setImageResource(record.getLockStatus() == 0 ? R.mipmap.ic_unlock_success : R.mipmap.ic_unlock_fail);
        // 56 and 64 have fixed hints, and 0 reads as unlocked. Any other status takes its name
        // from AppParams.getNameByType.
        tvHint.setText(56 == record.getLockStatus() ? "授权过期" :
                64 == record.getLockStatus() ? "认证过期" :
                        (record.getLockStatus() == 0 ? "已开锁" : AppParams.getNameByType(record.getLockStatus())));

        if (record.getUnlockMode() == 10) {
            tvState.setText("密码开锁");
        } else if (record.getUnlockMode() == 20) {
            tvState.setText("指纹开锁");
        } else if (record.getUnlockMode() == 30) {
            tvState.setText("IC卡开锁");
        } else if (record.getUnlockMode() == 40) {
            tvState.setText("身份证开锁");
        } else if (record.getUnlockMode() == 50) {
            tvState.setText("APP开锁");
        } else if (record.getUnlockMode() == 60) {
            // For system events the line shows what happened, derived from lockStatus, instead of
            // an unlock method.
            tvState.setText(systemEvent(record.getLockStatus()));
        } else {
            tvState.setText("未开锁");
        }
    }

    /**
     * Maps the lockStatus of a mode-60 record to an event label; any code not listed, e.g. 101,
     * gives "其他事件".
     */
    private static String systemEvent(int lockStatus) {
        switch (lockStatus) {
            case 100:
                return "电量不足";
            case 240:
                return "拆锁报警";
            case 102:
                return "门铃";
            case 103:
                return "内开";
            case 104:
                return "反锁打开";
            case 105:
                return "反锁关闭";
            case 106:
                return "强制唤醒";
            default:
                return "其他事件";
        }
    }
}
