/*
 * Shows a dialog that collects a six-digit numeric temporary password and a usage count, checks
 * both, and hands them to a listener. The constructor inflates the layout, then attaches the
 * button handlers. Save checks the password length first, then that the count is present, then
 * that it is a whole number from 1 to 250. Only when all three checks pass does it call the
 * listener with the password and the parsed count. The dialog does not close itself after a
 * successful save. Dismissing it, by Cancel or any other way, hides the soft keyboard first.
 */
package com.welvavik.samrtlockb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.bean.qingda.LessorDepartmentList;
import com.welvavik.samrtlockb.listener.SetMemberTempPasswordListener;
import com.welvavik.samrtlockb.utils.ToastUtils;

public class MemberAddTempPasswordDialog extends Dialog {

    private View view;
    private Button btnSave;
    private Button btnCancel;
    private EditText etPassword;
    private EditText etUseNumber;

    private LessorDepartmentList departmentList;

    private Handler mHandler = new Handler();
    private SetMemberTempPasswordListener setMemberTempPasswordListener;

    public MemberAddTempPasswordDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public MemberAddTempPasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public void setSetMemberTempPasswordListener(SetMemberTempPasswordListener listener) {
        this.setMemberTempPasswordListener = listener;
    }

    /**
     * The view lookups in initView must come before initListener, or the click handlers would be
     * set on null buttons.
     */
    private void init() {
        setCancelable(false);//点击外部不可dismiss
        setCanceledOnTouchOutside(true);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.dialog_member_temp_password_add, null);
        setContentView(view);

        btnSave = view.findViewById(R.id.room_btn_save);
        etPassword = view.findViewById(R.id.member_et_pwd);
        etUseNumber = view.findViewById(R.id.member_et_pwd_use_number);
        btnCancel = view.findViewById(R.id.room_btn_cancel);

        // Only the password field gets the six-character cap and numeric masking; the usage-count
        // field keeps whatever input settings the layout gives it.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etPassword.setFilters(filters);
    }

    private void initListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etPassword.getText().toString();
                String useNumber = etUseNumber.getText().toString();
                // The password is checked before the count, so when both are wrong the user sees
                // only the password toast.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    ToastUtils.showShort("密码不能为空且必须是6位!");
                    return;
                }
                if (TextUtils.isEmpty(useNumber)) {
                    ToastUtils.showShort("使用次数不能为空!");
                    return;
                }
                // Non-numeric or out-of-int-range counts make parseInt throw; they get the range
                // toast and no listener call.
                try {
                    int useNumberInt = Integer.parseInt(useNumber);
                    // The range is inclusive: "1" and "250" pass, while "0" or "251" show the
                    // range toast. For example, "5" with password "123456" calls the listener with
                    // ("123456", 5).
                    if (useNumberInt < 1 || useNumberInt > 250) {
                        ToastUtils.showShort("使用次数允许在1~250之间!");
                        return;
                    }
                    if (setMemberTempPasswordListener != null) {
                        setMemberTempPasswordListener.inputCompelete(pwd, useNumberInt);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("使用次数允许在1~250之间!");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private void initData() {

    }


    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        super.dismiss();
    }


}
