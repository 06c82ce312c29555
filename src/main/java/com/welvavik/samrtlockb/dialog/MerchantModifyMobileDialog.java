/*
 * Builds a non-cancelable dialog for changing a merchant's mobile number with an SMS verification
 * code. The constructor sets the themed layout, then looks up the two input fields and three
 * buttons, so they are ready as soon as the object exists. The dialog has no click behaviour of
 * its own: callers attach handlers for cancel, confirm and send-code. They read the entered mobile
 * number and code as raw strings, with no trimming or checks.
 */
package com.welvavik.samrtlockb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvavik.samrtlockb.R;

public class MerchantModifyMobileDialog extends Dialog {
    private final EditText etMobile;
    private final EditText etValidCode;
    private final Button btnCancel;
    private final Button btnConfirm;
    private final Button btnSendSms;

    public MerchantModifyMobileDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_merchant_modify_mobile);
        setCancelable(false);

        etMobile = findViewById(R.id.et_mobile);
        etValidCode = findViewById(R.id.et_valid_code);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnSendSms = findViewById(R.id.btn_send_valid_code);
    }

    /**
     * This sets the cancel button's click handler; it is not the dialog-level cancel listener, and
     * it does not close the dialog unless the given handler does.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }

    public void setOnSendSmsListener(View.OnClickListener listener) {
        btnSendSms.setOnClickListener(listener);
    }

    public String getMobile() {
        return etMobile.getText().toString();
    }

    public String getValidCode() {
        return etValidCode.getText().toString();
    }

    /**
     * Exposes the send-code button itself, so callers can change its state or text directly.
     */
    public Button getBtnSendSms() {
        return btnSendSms;
    }

    @Override
    public void show() {
        super.show();
    }
}
