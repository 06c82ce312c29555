/*
 * Shows a dialog listing the lessor's departments fetched from the Qingda API service, and starts
 * a bind flow when a row is tapped. The constructor registers with EventBus, builds the views,
 * wires the listeners and makes the first fetch; each RefreshQingdaHousesEvent fetches again. A
 * successful response replaces departmentList, which the adapter reads for its row count and rows.
 * The adapter refresh is posted through mHandler and also toggles the empty image. Tapping a row
 * opens the capture screen and dismisses the dialog, and dismissing unregisters it from EventBus.
 */
package com.welvavik.samrtlockb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.HomeActivity;
import com.welvavik.samrtlockb.api.qingda.QingdaApiService;
import com.welvavik.samrtlockb.api.qingda.QingdaPostCallback;
import com.welvavik.samrtlockb.api.qingda.QingdaResultApi;
import com.welvavik.samrtlockb.api.qingda.QingdaRetrofitFactory;
import com.welvavik.samrtlockb.bean.qingda.LessorDepartmentList;
import com.welvavik.samrtlockb.event.RefreshQingdaHousesEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QingdaHouseListDialog extends Dialog {

    private View view;
    private Button btnAdd;
    private ListView listView;
    /**
     * Built from the shared Retrofit factory or supplied by the caller; the add-house dialog is
     * handed this same instance.
     */
    private QingdaApiService mQingdaApiService;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * posted adapter refreshes run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Null until the first successful response; the adapter treats null as zero rows and shows the
     * empty image.
     */
    private LessorDepartmentList departmentList;
    private ImageView ivEmpty;

    public QingdaHouseListDialog(@NonNull Context context) {
        super(context);
        mQingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        init();

    }

    public QingdaHouseListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mQingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        init();
    }

    public QingdaHouseListDialog(@NonNull Context context, QingdaApiService mQingdaApiService, int themeResId) {
        super(context, themeResId);
        this.mQingdaApiService = mQingdaApiService;
        init();
    }

    /**
     * initView must come first: initListener needs btnAdd, and the fetch callback touches the
     * adapter and ivEmpty.
     */
    private void init() {

        EventBus.getDefault().register(this);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.dialog_qingda_house_list, null);
        setContentView(view);

        btnAdd = view.findViewById(R.id.house_btn_add);
        listView = view.findViewById(R.id.house_list_view);
        ivEmpty = view.findViewById(R.id.house_list_empty_view);

        // The adapter is attached before any data exists; getCount returns 0 until departmentList
        // is set.
        listView.setAdapter(departmentAdapter);
    }

    private void initData() {
        mQingdaApiService.getLessorDepartments().enqueue(new QingdaPostCallback<LessorDepartmentList>() {
            @Override
            public void successCallback(QingdaResultApi<LessorDepartmentList> result) {

                // Code 0 means success; any other code toasts the server message and leaves the
                // previous list in place.
                if (result.getCode() == 0) {
                    departmentList = result.getData();

                    mHandler.post(() -> departmentAdapter.notifyDataSetChanged());

                } else {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failCallback(String error) {
                // On a request failure the error text is toasted and departmentList is left
                // unchanged.
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the default EventBus thread mode; it simply issues a fresh request through initData.
     */
    @Subscribe
    public void onEventMainThread(RefreshQingdaHousesEvent event) {
        initData();
    }

    private BaseAdapter departmentAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The row count is the server-reported total, and getView reads getContents() by
            // position for each index below that total.
            return departmentList == null ? 0 : departmentList.getTotal();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            // A layout and holder are created only when no recycled view is given; a recycled view
            // brings its holder back through its tag.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_dialog_house_list, null);
                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every bind resets the texts and the click listener, so a recycled row always points
            // at the department for its current position.
            holder.update(departmentList.getContents().get(i));
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // With a total of 0 or no list the empty image shows; with a total of 3 it is hidden.
            if (departmentList == null || departmentList.getTotal() == 0){
                ivEmpty.setVisibility(View.VISIBLE);
            }else {
                ivEmpty.setVisibility(View.GONE);
            }

        }

        class ViewHolder {

            private final View mView;
            private final TextView tvDistrict;
            private final TextView tvRoomNumber;
            private final TextView tvAddress;

            public ViewHolder(View itemView) {
                mView = itemView;
                tvDistrict = itemView.findViewById(R.id.house_tv_district);
                tvRoomNumber = itemView.findViewById(R.id.house_tv_room_number);
                tvAddress = itemView.findViewById(R.id.house_tv_address);
            }

            public void update(LessorDepartmentList.ContentsBean bean) {

                tvDistrict.setText("小区名：" + bean.getCommunityName());
                tvRoomNumber.setText("房间数：" + bean.getCurRoomNum());
                tvAddress.setText("房屋地址：" + bean.getAddress());

                // The listener is replaced on each bind and captures this row's bean, so the
                // departmentId sent is the one currently shown.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("bind", true);
                        bundle.putInt("departmentId", bean.getDepartmentId());
                        // The bundle carries "bind" = true and the clicked departmentId to the
                        // capture screen, with HomeActivity's scan request code.
                        Navigation.showCapture(bundle, HomeActivity.captureCode);
                        // Dismissing also fires the dismiss listener below, which unregisters the
                        // dialog from EventBus.
                        dismiss();
                    }
                });
            }
        }

    };

    private void initListener() {

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new QingdaHouseAddDialog(getContext(), mQingdaApiService, R.style.HouseListDialog).show();
            }
        });

        // Pairs with the registration in init, so refresh events stop reaching this dialog once it
        // is dismissed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().unregister(QingdaHouseListDialog.this);
            }
        });
    }
}
