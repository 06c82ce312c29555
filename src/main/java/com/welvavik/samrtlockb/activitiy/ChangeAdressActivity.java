/*
 * Edits a lock's address. It reads serialNo from the launching intent and checks that both text
 * fields are filled. It then sends the district and the door number, joined by one space, to the
 * presenter. When the presenter reports success, the screen returns the address to its caller and
 * closes.
 */
package com.welvavik.samrtlockb.activitiy;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.AddressModle;
import com.welvavik.samrtlockb.base.p.AddressPresenter;
import com.welvavik.samrtlockb.base.v.AddressContract;
import com.welvavik.samrtlockb.utils.StatusBarUtil;

/**
 * 修改门锁地址（小区、门牌号），保存后把新地址以"address"返回给门锁详情
 */
public class ChangeAdressActivity extends BaseActivity<AddressPresenter, AddressModle> implements AddressContract.View {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.tv_confim)
    TextView tv_confim;
    @BindView(R.id.et_district)
    EditText et_district;
    @BindView(R.id.et_door_name)
    EditText et_door_name;

    /**
     * This stays empty when the screen opens without extras, and changeInfo is then still sent
     * with an empty serial.
     */
    private String serialNo = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_adress;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        title_name.setText("修改地址");
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        iv_right.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so input made only of spaces counts as empty. The
                // district is checked before the door number, so only one prompt shows at a time.
                String district = et_district.getText().toString().trim();
                String doorName = et_door_name.getText().toString().trim();
                if (TextUtils.isEmpty(district)) {
                    showMsg("请输入小区");
                    return;
                }
                if (TextUtils.isEmpty(doorName)) {
                    showMsg("请输入门牌号");
                    return;
                }
                hideSoftKeyboard(v);
                // 与门锁详情显示的格式相同：小区 门牌号
                mPresenter.changeInfo(serialNo, district + " " + doorName);
            }
        });
    }

    @Override
    public void initdata() {
        if (getIntent().getExtras() != null) {
            // The default "" also covers extras that are present but lack the serialNo key.
            serialNo = getIntent().getExtras().getString("serialNo", "");
        }
    }

    @Override
    public void changeInfoSucess(String mAddress) {
        // The caller reads the new address from the "address" extra of its activity result, and
        // RESULT_OK tells it the change was saved.
        Intent intent = new Intent();
        intent.putExtra("address", mAddress);
        setResult(RESULT_OK, intent);
        finish();
    }
}
