/*
 * Shows a dialog that asks for a numeric member password of exactly six digits and hands it to a
 * listener. The constructor inflates the layout, then wires the buttons. Save only passes the text
 * on after it checks it; the dialog stays open, and the listener decides what happens next. Cancel
 * and every other dismissal first hide the soft keyboard.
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
import com.welvavik.samrtlockb.listener.SetMemberPasswordListener;
import com.welvavik.samrtlockb.utils.ToastUtils;

public class MemberAddPasswordDialog extends Dialog {

    private View view;
    private Button btnSave;
    private Button btnCancel;
    private EditText etPassword;

    private LessorDepartmentList departmentList;

    private Handler mHandler = new Handler();
    private SetMemberPasswordListener setMemberPasswordListener;

    public MemberAddPasswordDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public MemberAddPasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public void setSetMemberPasswordListener(SetMemberPasswordListener listener) {
        this.setMemberPasswordListener = listener;
    }


    /**
     * initView must run before initListener, because the click handlers are attached to buttons
     * that initView looks up.
     */
    private void init() {
        setCancelable(false);//点击外部不可dismiss
        setCanceledOnTouchOutside(true);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.dialog_member_password_add, null);
        setContentView(view);

        btnSave = view.findViewById(R.id.room_btn_save);
        etPassword = view.findViewById(R.id.member_et_pwd);
        btnCancel = view.findViewById(R.id.room_btn_cancel);


        // The length filter caps input at six characters, and the number/password input type shows
        // a masked numeric keypad.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etPassword.setFilters(filters);
    }

    private void initListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etPassword.getText().toString();
                // Because the filter stops input at six characters, rejecting anything shorter
                // means only exactly six digits get through; for example, "12345" shows the toast.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    ToastUtils.showShort("密码不能为空且必须是6位!");
                    return;
                }
                // With no listener set, a valid password is accepted silently and nothing else
                // happens.
                if (setMemberPasswordListener != null) {
                    setMemberPasswordListener.inputCompelete(pwd);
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
