/*
 * Binds each two-person unlock record to a list row showing up to two people, their avatars and
 * photos, an unlock-status icon and a verification badge. Tapping a row whose record has a
 * verified or failed status opens a dialog of verification photos. onBindItemHolder hands each
 * record to onBindClientUser. That method resets recycled avatar state, picks the badge and click
 * action, fills texts by lockStatus and unlockMode, and calls loadAvatar for each person it shows.
 * loadAvatar and showUnlockCheckPhotoDialog make asynchronous network calls and post their view
 * work through one Handler that every row shares, as they share both Retrofit services.
 */
package com.welvavik.samrtlockb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.recycleradapter.BaseMultiAdapter;
import com.welvavik.samrtlockb.adapter.recycleradapter.SuperViewHolder;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.LockApiService;
import com.welvavik.samrtlockb.api.LockRetrofitFactory;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.response.QueryIdcardAvatarResponse;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValid;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidPhoto;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidPhotoResult;
import com.welvavik.samrtlockb.utils.AvatarUtils;
import com.welvavik.samrtlockb.utils.LojaDateUtils;
import com.welvavik.samrtlockb.utils.ToastUtils;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.utils.BitmapUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @描述：双人核验开锁记录
 */
public class SmartlockRecodeMultiValidAdapter extends BaseMultiAdapter<SmartlockRecordMultiValid> {
    /**
     * Two separate Retrofit clients: lockApiService serves only the avatar lookups in loadAvatar,
     * and service serves only the photo search behind the verification dialog.
     */
    public LockApiService lockApiService = LockRetrofitFactory.getINSTANCE().create(LockApiService.class);
    public ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);

    /**
     * Created with no arguments, so it binds to the looper of the thread that builds the adapter.
     * The network callbacks post avatar updates and dialog creation to it, so the adapter has to
     * be built on a thread with a looper, normally the main thread.
     */
    private Handler mHandler = new Handler();


    public SmartlockRecodeMultiValidAdapter(Context context) {
        super(context);
        // Only view type 0 is registered, so every record uses the same two-person layout.
        addItemType(0, R.layout.layout_item_lock_recode_multivalid);
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        final SmartlockRecordMultiValid smartlockRecord = mDataList.get(position);
        onBindClientUser(holder, smartlockRecord);
    }

    /**
     * Every view the row uses is set on each call, in a fixed order: reset avatars, badge and
     * click action, photos, texts by lockStatus, hint, then state texts by unlockMode. The last
     * step may overwrite the name lines set earlier.
     */
    public void onBindClientUser(final SuperViewHolder holder, final SmartlockRecordMultiValid smartlockRecord) {
        LinearLayout llUnlockRecord = holder.getView(R.id.ll_unlock_record_multivalid);
        TextView tvNameWithTime = holder.getView(R.id.tv_nameWithTime);
        TextView tvIdcard = holder.getView(R.id.tv_idcard);
        TextView tvTel = holder.getView(R.id.tv_tel);
        TextView tvHint = holder.getView(R.id.tv_hint);
        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        ImageView ivAvatarPhoto = holder.getView(R.id.iv_avatar_photo);

        TextView tvNameWithTime2 = holder.getView(R.id.tv_nameWithTime2);
        TextView tvIdcard2 = holder.getView(R.id.tv_idcard2);
        TextView tvTel2 = holder.getView(R.id.tv_tel2);
        TextView tvHint2 = holder.getView(R.id.tv_hint2);
        ImageView ivAvatar2 = holder.getView(R.id.iv_avatar2);
        ImageView ivAvatarPhoto2 = holder.getView(R.id.iv_avatar_photo2);

        // Rows are recycled, so both avatars are hidden on every bind and forget the id card they
        // were asked for. Only loadAvatar makes them visible again, and only once a bitmap is
        // found for the id card the view still holds, so a row never keeps the previous record's
        // face.
        ivAvatar.setVisibility(View.INVISIBLE);
        ivAvatar2.setVisibility(View.INVISIBLE);
        ivAvatar.setTag(null);
        ivAvatar2.setTag(null);

        ImageView ivUnlockStatus = holder.getView(R.id.iv_unlock_status);
        ImageView ivCheckStatus = holder.getView(R.id.iv_check_status);
        TextView tvCheckStatus = holder.getView(R.id.tv_check_status);
        // The verification badge depends on how many people the record holds. userId2 == 0 is a
        // single-person record judged by verifyStatus alone. Both ids above zero means both
        // statuses count. A record whose userId is not above zero shows no badge and opens nothing.
        if (smartlockRecord.getUserId() > 0 && smartlockRecord.getUserId2() == 0) {
            if (smartlockRecord.getVerifyStatus() == 0) {   // 暂未核验
                ivCheckStatus.setImageResource(R.mipmap.ic_verify_undo);
                tvCheckStatus.setText("暂未核验");
                tvCheckStatus.setTextColor(Color.parseColor("#ffc980"));
                // A non-null empty listener keeps the row clickable but does nothing for
                // unverified records. The no-badge branch below clears the listener with null
                // instead.
                llUnlockRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (smartlockRecord.getVerifyStatus() == 1) {    // 审核通过
                ivCheckStatus.setImageResource(R.mipmap.ic_verify_pass);
                tvCheckStatus.setText("核验成功");
                tvCheckStatus.setTextColor(Color.parseColor("#5bc980"));
                llUnlockRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnlockCheckPhotoDialog(smartlockRecord);
                    }
                });
            } else {    // 审核失败
                ivCheckStatus.setImageResource(R.mipmap.ic_verify_nopass);
                tvCheckStatus.setText("核验失败");
                tvCheckStatus.setTextColor(Color.parseColor("#f03800"));
                llUnlockRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnlockCheckPhotoDialog(smartlockRecord);
                    }
                });
            }
        } else if (smartlockRecord.getUserId() > 0 && smartlockRecord.getUserId2() > 0) {
            // With two people, the badge shows pending only when both statuses are 0 and success
            // only when both are 1. Any mix, for example 1 and 0 or 0 and 2, falls through to the
            // failure badge, which still opens the photo dialog.
            if (smartlockRecord.getVerifyStatus() == 0 && smartlockRecord.getVerifyStatus2() == 0) {   // 暂未核验
                ivCheckStatus.setImageResource(R.mipmap.ic_verify_undo);
                tvCheckStatus.setText("暂未核验");
                tvCheckStatus.setTextColor(Color.parseColor("#ffc980"));
                llUnlockRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (smartlockRecord.getVerifyStatus() == 1 && smartlockRecord.getVerifyStatus2() == 1) {    // 审核通过
                ivCheckStatus.setImageResource(R.mipmap.ic_verify_pass);
                tvCheckStatus.setText("核验成功");
                tvCheckStatus.setTextColor(Color.parseColor("#5bc980"));
                llUnlockRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnlockCheckPhotoDialog(smartlockRecord);
                    }
                });
            } else {    // 审核失败
                ivCheckStatus.setImageResource(R.mipmap.ic_verify_nopass);
                tvCheckStatus.setText("核验失败");
                tvCheckStatus.setTextColor(Color.parseColor("#f03800"));
                llUnlockRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnlockCheckPhotoDialog(smartlockRecord);
                    }
                });
            }
        } else {
            ivCheckStatus.setImageDrawable(null);
            tvCheckStatus.setText("");
            // Clearing the listener is needed because a recycled row may still hold a listener
            // bound to an earlier record.
            llUnlockRecord.setOnClickListener(null);
        }
        // A null URL cancels the recycled view's pending load and sets the default avatar
        // explicitly, so the recycled view does not keep or later get the previous row's photo.
        if (smartlockRecord.getPhotoUrl() != null) {
            // Glide ties each load to its target view, so a new load replaces any request still
            // pending for this recycled view.
            Glide.with(mContext).load(smartlockRecord.getPhotoUrl()).into(ivAvatarPhoto);
        } else {
            Glide.with(mContext).clear(ivAvatarPhoto);
            ivAvatarPhoto.setImageResource(R.mipmap.ic_user_avatar);
        }
        if (smartlockRecord.getPhotoUrl2() != null) {
            Glide.with(mContext).load(smartlockRecord.getPhotoUrl2()).into(ivAvatarPhoto2);
        } else {
            Glide.with(mContext).clear(ivAvatarPhoto2);
            ivAvatarPhoto2.setImageResource(R.mipmap.ic_user_avatar);
        }
        // 未开锁
        if (smartlockRecord.getLockStatus() == 98) {
            // Status 98 fills only the first person. The second slot shows placeholder text, and
            // its avatar stays hidden because loadAvatar is called for the first avatar alone.
            tvNameWithTime.
                    setText(smartlockRecord.getRealName() + " " + LojaDateUtils.format(smartlockRecord.getUnlockTime(),
                            LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT));
            tvIdcard.setText(mContext.getString(R.string.idcardMather, smartlockRecord.getIdentityCard()));
            tvTel.setText(mContext.getString(R.string.telMather, smartlockRecord.getMobile()));
            tvIdcard.setVisibility(View.VISIBLE);
            tvTel.setVisibility(View.VISIBLE);
            tvHint.setVisibility(View.VISIBLE);

            tvNameWithTime2.setText("无用户");
            tvIdcard2.setText(mContext.getString(R.string.idcardMather, "无"));
            tvTel2.setText(mContext.getString(R.string.telMather, "无"));
            tvIdcard2.setVisibility(View.VISIBLE);
            tvTel2.setVisibility(View.VISIBLE);
            tvHint2.setVisibility(View.VISIBLE);
            ivUnlockStatus.setImageResource(R.mipmap.ic_unlock_fail);
            loadAvatar(ivAvatar, smartlockRecord.getIdentityCard(), smartlockRecord.getRealName());
        } else if (smartlockRecord.getLockStatus() == 99) {
            // Status 99 fills both people with their own names, unlock times, id cards and phones,
            // and loads both avatars.
            tvNameWithTime.
                    setText(smartlockRecord.getRealName() + " " + LojaDateUtils.format(smartlockRecord.getUnlockTime(),
                            LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT));
            tvIdcard.setText(mContext.getString(R.string.idcardMather, smartlockRecord.getIdentityCard()));
            tvTel.setText(mContext.getString(R.string.telMather, smartlockRecord.getMobile()));
            tvIdcard.setVisibility(View.VISIBLE);
            tvTel.setVisibility(View.VISIBLE);
            tvHint.setVisibility(View.VISIBLE);

            tvNameWithTime2.
                    setText(smartlockRecord.getRealName2() + " " + LojaDateUtils.format(smartlockRecord.getUnlockTime2(),
                            LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT));
            tvIdcard2.setText(mContext.getString(R.string.idcardMather, smartlockRecord.getIdentityCard2()));
            tvTel2.setText(mContext.getString(R.string.telMather, smartlockRecord.getMobile2()));
            tvIdcard2.setVisibility(View.VISIBLE);
            tvTel2.setVisibility(View.VISIBLE);
            tvHint2.setVisibility(View.VISIBLE);

            ivUnlockStatus.setImageResource(R.mipmap.ic_unlock_success);
            loadAvatar(ivAvatar, smartlockRecord.getIdentityCard(), smartlockRecord.getRealName());
            loadAvatar(ivAvatar2, smartlockRecord.getIdentityCard2(), smartlockRecord.getRealName2());
        } else {
            // Any other status hides the id, phone and hint lines for both people and loads no
            // avatar, so both avatars stay invisible from the reset above. The photo views were
            // still filled above.
            tvNameWithTime.
                    setText("非法开锁失败" + "  " + LojaDateUtils.format(smartlockRecord.getUnlockTime(),
                            LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT));
            tvIdcard.setVisibility(View.GONE);
            tvTel.setVisibility(View.GONE);
            tvHint.setVisibility(View.GONE);

            tvNameWithTime2.setText("");
            tvIdcard2.setVisibility(View.GONE);
            tvTel2.setVisibility(View.GONE);
            tvHint2.setVisibility(View.GONE);
            ivUnlockStatus.setImageResource(R.mipmap.ic_unlock_fail);
        }

        // The hint is set after the branches for every status, so even a hidden hint carries text.
        // Statuses 56 and 64 have fixed texts and 0 shows 已开锁. Any other value, such as 98 or 99,
        // is named by AppParams.getNameByType.
        tvHint.setText(56 == smartlockRecord.getLockStatus() ? "授权过期" :
                64 == smartlockRecord.getLockStatus() ? "认证过期" :
                        (smartlockRecord.getLockStatus() == 0 ? "已开锁" : AppParams.getNameByType(smartlockRecord.getLockStatus())));

        TextView tvState = holder.getView(R.id.tv_state);
        // Mode 60 also overwrites the first name line set above with a system-event title, so this
        // block has to run after the lockStatus branches. Its state text then comes from
        // lockStatus, with unmatched values shown as 其他事件. Any mode not listed shows 未开锁.
        if (smartlockRecord.getUnlockMode() == 10) {
            tvState.setText("密码开锁");
        } else if (smartlockRecord.getUnlockMode() == 20) {
            tvState.setText("指纹开锁");
        } else if (smartlockRecord.getUnlockMode() == 30) {
            tvState.setText("IC卡开锁");
        } else if (smartlockRecord.getUnlockMode() == 40) {
            tvState.setText("身份证开锁");
        } else if (smartlockRecord.getUnlockMode() == 50) {
            tvState.setText("APP开锁");
        } else if (smartlockRecord.getUnlockMode() == 60) {
            tvNameWithTime.
                    setText("系统事件" + "  " + LojaDateUtils.format(smartlockRecord.getUnlockTime(),
                            LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT));
            if (smartlockRecord.getLockStatus() == 100) {
                tvState.setText("电量不足");
            } else if (smartlockRecord.getLockStatus() == 240) {
                tvState.setText("拆锁报警");
            } else if (smartlockRecord.getLockStatus() == 102) {
                tvState.setText("门铃");
            } else if (smartlockRecord.getLockStatus() == 103) {
                tvState.setText("内开");
            } else if (smartlockRecord.getLockStatus() == 104) {
                tvState.setText("反锁打开");
            } else if (smartlockRecord.getLockStatus() == 105) {
                tvState.setText("反锁关闭");
            } else if (smartlockRecord.getLockStatus() == 106) {
                tvState.setText("强制唤醒");
            } else {
                tvState.setText("其他事件");
            }
        } else {
            tvState.setText("未开锁");
        }

        TextView tvState2 = holder.getView(R.id.tv_state2);
        // The second person's state uses the same mapping keyed on unlockMode2. For mode 60 it
        // still reads the shared lockStatus and the first person's unlock time.
        if (smartlockRecord.getUnlockMode2() == 10) {
            tvState2.setText("密码开锁");
        } else if (smartlockRecord.getUnlockMode2() == 20) {
            tvState2.setText("指纹开锁");
        } else if (smartlockRecord.getUnlockMode2() == 30) {
            tvState2.setText("IC卡开锁");
        } else if (smartlockRecord.getUnlockMode2() == 40) {
            tvState2.setText("身份证开锁");
        } else if (smartlockRecord.getUnlockMode2() == 50) {
            tvState2.setText("APP开锁");
        } else if (smartlockRecord.getUnlockMode2() == 60) {
            tvNameWithTime2.
                    setText("系统事件" + "  " + LojaDateUtils.format(smartlockRecord.getUnlockTime(),
                            LojaDateUtils.YYYY_MM_DD_HH_MM_SS_FORMAT));
            if (smartlockRecord.getLockStatus() == 100) {
                tvState2.setText("电量不足");
            } else if (smartlockRecord.getLockStatus() == 240) {
                tvState2.setText("拆锁报警");
            } else if (smartlockRecord.getLockStatus() == 102) {
                tvState2.setText("门铃");
            } else if (smartlockRecord.getLockStatus() == 103) {
                tvState2.setText("内开");
            } else if (smartlockRecord.getLockStatus() == 104) {
                tvState2.setText("反锁打开");
            } else if (smartlockRecord.getLockStatus() == 105) {
                tvState2.setText("反锁关闭");
            } else if (smartlockRecord.getLockStatus() == 106) {
                tvState2.setText("强制唤醒");
            } else {
                tvState2.setText("其他事件");
            }
        } else {
            tvState2.setText("未开锁");
        }
    }

    private void showUnlockCheckPhotoDialog(SmartlockRecordMultiValid smartlockRecord) {
        // Searches the photos by record id. A null response or body, a status other than SUCCESS,
        // a missing result or a transport failure each ends with a retry toast and no dialog.
        service.unlockrecord_multivalid_photo_search(smartlockRecord.getId()).enqueue(new Callback<Result_Api<SmartlockRecordMultiValidPhotoResult>>() {
            @Override
            public void onResponse(Call<Result_Api<SmartlockRecordMultiValidPhotoResult>> call, final Response<Result_Api<SmartlockRecordMultiValidPhotoResult>> response) {
                if (response == null || response.body() == null) {
                    ToastUtils.showShort("加载失败，请重试 ");
                    return;
                }
                if ("SUCCESS".equals(response.body().getStatus())) {
                    if (response.body().getT() != null) {
                        // The dialog is built inside the posted runnable on the Handler's thread,
                        // and the photo list is read from the response there.
                        mHandler.post(() -> {
                            List<SmartlockRecordMultiValidPhoto> photos = response.body().getT().getRows();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            // Inflated without a parent because the dialog supplies its own
                            // container through setView.
                            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_unlock_record_multivalid_photo, null);
                            builder.setTitle("");
                            builder.setView(dialogView);
                            ListView lvUnlockPhoto = dialogView.findViewById(R.id.lv_unlock_photo);
                            ImageView ivUnlockPhotoEmpty = dialogView.findViewById(R.id.iv_unlock_photo_empty);

                            // A null or empty list hides the ListView and shows the empty-state
                            // image instead.
                            if (photos != null && photos.size() > 0) {
                                // Only getCount and getView carry data here. getItem and getItemId
                                // return fixed placeholders, and each row loads its photo by
                                // position from the list captured when the dialog was built.
                                BaseAdapter adapter = new BaseAdapter() {
                                    @Override
                                    public int getCount() {
                                        return photos == null ? 0 : photos.size();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return null;
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        return 0;
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View itemView = View.inflate(mContext, R.layout.layout_item_unlock_record_photo, null);
                                        ImageView ivItemUnlockRecordPhoto = itemView.findViewById(R.id.iv_item_unlock_record_photo);
                                        Glide.with(mContext).load(photos.get(position).getPhotoUrl()).into(ivItemUnlockRecordPhoto);
                                        return itemView;
                                    }
                                };
                                lvUnlockPhoto.setAdapter(adapter);
                            } else {
                                lvUnlockPhoto.setVisibility(View.GONE);
                                ivUnlockPhotoEmpty.setVisibility(View.VISIBLE);
                            }
                            builder.show();
                        });
                    } else {
                        ToastUtils.showShort("加载失败，请重试 ");
                    }
                } else {
                    ToastUtils.showShort("加载失败，请重试 ");
                }
            }

            @Override
            public void onFailure(Call<Result_Api<SmartlockRecordMultiValidPhotoResult>> call, Throwable t) {
                ToastUtils.showShort("加载失败，请重试");
            }
        });
    }

    /**
     * Avatars are cached by id card through AvatarUtils. On a miss, the remote query result is
     * cached only when the call succeeds and the code is "0000", and applied only if the view was
     * not rebound to another id card meanwhile. Any other outcome leaves the avatar invisible, as
     * set in onBindClientUser.
     */
    private void loadAvatar(ImageView avatarView, String idcard, String name) {
        // The tag is set before the cache lookup so the asynchronous callback can compare against
        // it. A later bind either clears the tag or replaces it with another id card.
        avatarView.setTag(idcard);
        Bitmap avatarBitmap = AvatarUtils.getAvatar(idcard);
        if (avatarBitmap == null) {
            lockApiService.queryIdCardAvatar(name, idcard, "1").enqueue(new Callback<QueryIdcardAvatarResponse>() {
                @Override
                public void onResponse(Call<QueryIdcardAvatarResponse> call, Response<QueryIdcardAvatarResponse> response) {
                    // The body's data is decoded from base64 into a bitmap in this callback,
                    // before the view work is posted to the Handler.
                    if (response.isSuccessful() && "0000".equals(response.body().getCode())) {
                        final Bitmap bitmap = BitmapUtils.base64ToBitmap(response.body().getData());
                        mHandler.post(() -> {
                            // With a null id card the bitmap is never shown.
                            if (idcard != null && idcard.equals(avatarView.getTag())) {
                                avatarView.setImageBitmap(bitmap);
                                avatarView.setVisibility(View.VISIBLE);
                            }
                            // The bitmap is cached even when the view has since been rebound, so
                            // the next bind of that id card is served from the cache without
                            // another request.
                            AvatarUtils.addAvatar(idcard, bitmap);
                        });
                    }
                }

                @Override
                public void onFailure(Call<QueryIdcardAvatarResponse> call, Throwable t) {
                }
            });
        } else {
            // On a cache hit the avatar is shown at once and no request is made.
            avatarView.setImageBitmap(avatarBitmap);
            avatarView.setVisibility(View.VISIBLE);
        }
    }
}
