/*
 * Collects a room name and description and sends an add-room request through the Qingda service
 * for a department and device set by the caller. The caller constructs the dialog, then sets the
 * department id, device id and an optional QingdaRoomAddListener; these fields are read only when
 * save is tapped. Save checks the room name and enqueues the request, reporting success or failure
 * to the listener without dismissing itself. Back and outside taps are disabled, so the cancel
 * button, which reports a failure and dismisses, is the dialog's own way out.
 */
package com.welvavik.samrtlockb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.api.qingda.QingdaApiService;
import com.welvavik.samrtlockb.api.qingda.QingdaPostCallback;
import com.welvavik.samrtlockb.api.qingda.QingdaResultApi;
import com.welvavik.samrtlockb.api.qingda.QingdaRetrofitFactory;
import com.welvavik.samrtlockb.bean.qingda.AddRoom;
import com.welvavik.samrtlockb.bean.qingda.LessorDepartmentList;
import com.welvavik.samrtlockb.listener.QingdaRoomAddListener;
import com.welvavik.samrtlockb.utils.ToastUtils;

public class QingdaRoomAddDialog extends Dialog {

    private View view;
    private Button btnSave;
    private EditText etDeviceId;
    private EditText etRoomName;
    private EditText etDescription;
    private Button btnCancel;
    private QingdaApiService mQingdaApiService;
    private Handler mHandler = new Handler();
    private LessorDepartmentList departmentList;
    /**
     * Stays 0 until setDepartmentId is called and is sent unchanged in the request.
     */
    private int departmentId;
    private QingdaRoomAddListener qingdaRoomAddListener;
    /**
     * The request sends this field, not the text in etDeviceId, so editing that box does not
     * change what is sent.
     */
    private String deviceId;

    public QingdaRoomAddDialog(@NonNull Context context) {
        super(context);
        mQingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        init();
    }

    public QingdaRoomAddDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mQingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        init();
    }

    public QingdaRoomAddDialog(@NonNull Context context, QingdaApiService mQingdaApiService, int themeResId) {
        super(context, themeResId);
        this.mQingdaApiService = mQingdaApiService;
        init();
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;

        // Views are inflated in the constructor, so a call after construction also shows the id in
        // the device field.
        if(etDeviceId != null) {
            etDeviceId.setText(deviceId);
        }
    }

    public void setQingdaRoomAddListener(QingdaRoomAddListener qingdaRoomAddListener) {
        this.qingdaRoomAddListener = qingdaRoomAddListener;
    }

    private void init() {

        // Turning off both cancel paths means the listener always hears about the outcome through
        // save or the cancel button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.dialog_qingda_room_add, null);
        setContentView(view);

        btnSave = view.findViewById(R.id.room_btn_save);
        etDeviceId = view.findViewById(R.id.room_et_device_id);
        etRoomName = view.findViewById(R.id.room_et_name);
        etDescription = view.findViewById(R.id.room_et_description);
        btnCancel = view.findViewById(R.id.room_btn_cancel);
    }

    private void initData() {

    }

    private void initListener() {

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String room = etRoomName.getText().toString();
                String description = etDescription.getText().toString();

                // An empty room name shows a toast and sends no request; the description may be
                // empty.
                if (TextUtils.isEmpty(room)) {
                    ToastUtils.showShort("房间名不能为空");
                    return;
                }

                // The same fixed device manufacturer is sent with every add.
                String deviceManufacturer = "drarito";

                // Arguments go in this order: department id, device id, room name, description and
                // manufacturer.
                mQingdaApiService.addRoom(departmentId, deviceId, room, description, deviceManufacturer).enqueue(new QingdaPostCallback<AddRoom>() {
                    @Override
                    public void successCallback(QingdaResultApi<AddRoom> result) {

                        // Success needs a non-null result with code 0; with no listener set, every
                        // outcome passes silently.
                        if (result != null && result.getCode() == 0) {

                            if(qingdaRoomAddListener != null) {
                                qingdaRoomAddListener.success();
                            }else {
                                if(qingdaRoomAddListener != null) {
                                    qingdaRoomAddListener.fail(result == null ? "网络错误" : result.getMessage());
                                }
                            }

                        } else {
                            // A null result or a nonzero code is reported with the fixed
                            // network-error text, not the server message.
                            if(qingdaRoomAddListener != null) {
                                qingdaRoomAddListener.fail("网络错误");
                            }
                        }
                    }

                    @Override
                    public void failCallback(String error) {

                        // A request failure passes the callback's error string straight to the
                        // listener.
                        if(qingdaRoomAddListener != null) {
                            qingdaRoomAddListener.fail(error);
                        }

                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling is reported through fail with a fixed message before the dialog
                // closes.
                if(qingdaRoomAddListener != null) {
                    qingdaRoomAddListener.fail("取消绑定");
                }

                dismiss();
            }
        });
    }
}
