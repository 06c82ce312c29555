/*
 * Shows a form for adding a house with a district, address, room count and optional description,
 * and submits it to the remote API. Two constructors build the API service from the shared
 * Retrofit factory; the third takes an existing one. On save, the handler checks the fields,
 * parses the room count and sends the request asynchronously. On a success response it shows a
 * toast, posts a refresh event over EventBus so listening screens can reload their house lists,
 * and closes the dialog. On any other outcome it shows a message and the dialog stays open for
 * another try.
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
import com.welvavik.samrtlockb.bean.qingda.LessorDepartmentList;
import com.welvavik.samrtlockb.event.RefreshQingdaHousesEvent;
import com.welvavik.samrtlockb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class QingdaHouseAddDialog extends Dialog {

    private View view;
    private Button btnSave;
    private EditText etDistrict;
    private EditText etAddress;
    private EditText etRoomNumber;
    private EditText etDescription;

    private LessorDepartmentList departmentList;

    private QingdaApiService mQingdaApiService;
    private Handler mHandler = new Handler();

    public QingdaHouseAddDialog(@NonNull Context context) {
        super(context);
        mQingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        init();
    }

    public QingdaHouseAddDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mQingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        init();
    }

    /**
     * Uses the given service instead of creating one, so the caller controls which API client
     * handles the request.
     */
    public QingdaHouseAddDialog(@NonNull Context context, QingdaApiService qingdaApiService, int themeResId) {
        super(context, themeResId);
        this.mQingdaApiService = qingdaApiService;
        init();
    }


    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.dialog_qingda_house_add, null);
        setContentView(view);

        btnSave = view.findViewById(R.id.house_btn_save);
        etDistrict = view.findViewById(R.id.house_et_district);
        etAddress = view.findViewById(R.id.house_et_address);
        etRoomNumber = view.findViewById(R.id.house_et_room_number);
        etDescription = view.findViewById(R.id.house_et_description);

    }

    private void initListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String district = etDistrict.getText().toString();
                String address = etAddress.getText().toString();
                String roomNumberS = etRoomNumber.getText().toString();
                String description = etDescription.getText().toString();

                // The checks run in order district, address, room count, and stop at the first
                // failure; the description is never checked, so an empty one is sent as is.
                if (TextUtils.isEmpty(district)) {
                    ToastUtils.showShort("小区名称不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort("房屋地址不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(roomNumberS)) {
                    ToastUtils.showShort("房间数不能为空!");
                    return;
                }
                int roomNumber;
                try {
                    // A non-numeric value such as "abc", or one beyond int range such as
                    // "99999999999", falls into the catch. A negative value such as "-2" parses
                    // and is sent as it is.
                    roomNumber = Integer.parseInt(roomNumberS);
                } catch (Exception e) {
                    ToastUtils.showShort("房间数错误!");
                    return;
                }
                mQingdaApiService.addDepartments(district, address, roomNumber, description).enqueue(new QingdaPostCallback() {
                    @Override
                    public void successCallback(QingdaResultApi body) {
                        // Success means a non-null body with code 0. A non-zero code shows the
                        // server's message, while a null body returns with no toast at all.
                        if (body == null || body.getCode() != 0) {
                            if (body != null) {
                                ToastUtils.showShort(body.getMessage());
                            }
                            return;
                        }
                        ToastUtils.showShort("添加成功");
                        // The refresh event is posted before the dialog is dismissed, so
                        // subscribers learn of the new house even though the dialog closes right
                        // after.
                        EventBus.getDefault().post(new RefreshQingdaHousesEvent());
                        dismiss();
                    }

                    @Override
                    public void failCallback(String msg) {
                        ToastUtils.showShort(msg);
                    }
                });

            }
        });
    }


    private void initData() {

    }
}
