/*
 * Second step of changing the phone number. onCreate reads the verified old number from the
 * launching Intent. The user types a new number, requests an SMS code for it, and confirms.
 * submitNewPhone posts the old number, the account and the new number, each encrypted, to
 * zztModifyPhoneNum.do. On responseCode 0, handleResponse saves the new number in AccountStore and
 * opens a success dialog wired to confirmListener; any other code opens a dialog with the server's
 * message. Unlike the other two screens, any reply the base class takes, for any action, resets
 * the code button here.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.AppSettings;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.framework.DataTable;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.ui.VerificationCodeButton;

import java.util.Hashtable;

public class Newphone extends ZZTong {
    private EditText newPhoneInput;
    private EditText verifyCodeInput;
    private VerificationCodeButton codeButton;
    private Button confirmButton;
    private TextView titleView;
    private ImageView leftBar;
    private ImageView rightBar;

    private int responseCode = -1;
    /**
     * Stays null until loadOldPhone runs in onCreate, and remains null if the launching Intent had
     * no "oldPhone" extra; validateInput rejects submission in that case.
     */
    private String oldPhone = null;

    /**
     * Handed to the success dialog only after a zero responseCode.
     */
    DialogInterface.OnClickListener confirmListener = new BaseInfoRedirectListener(this);

    private void loadOldPhone() {
        oldPhone = getIntent().getStringExtra("oldPhone");
    }

    /**
     * Validates the typed new number, trimmed, and reports a bad one in a dialog rather than a
     * toast; the SMS code goes to that new number under the action name newPhone.
     */
    private void requestCode() {
        if (!HexCodec.isValidPhone(newPhoneInput.getText().toString().trim())) {
            showResourceDialog(this, StringResourceIds.tip, StringResourceIds.input_right_phone_tip);
            return;
        }

        if (sendPhoneCode("newPhone", newPhoneInput.getText().toString().trim())) {
            codeButton.startCountdown(-1);
        }
    }

    private void submitNewPhone() {
        Hashtable<String, String> params = new Hashtable<String, String>();

        // The "phone" key carries the old number from the Intent, while "newPhone" below carries
        // the typed number.
        params.put("phone", KeyExchanger.getInstance().encrypt(oldPhone, 1, null));
        params.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
        params.put("action", "newPhone");
        params.put("newPhone",
                KeyExchanger.getInstance().encrypt(newPhoneInput.getText().toString().trim(), 1, null));
        params.put("channel", AppSettings.channel);
        params.put("verifyCode", verifyCodeInput.getText().toString().trim());

        sendRequest(this, "zztModifyPhoneNum.do", params);
    }

    /**
     * The phone check here runs on the untrimmed text, while the comparison below and the
     * submitted value are trimmed. Checks run in order (new number valid, code present, old number
     * known, new differs from old), and the first failure returns false. For example, typing the
     * same number the Intent supplied is rejected with original_mobile_or_new_phone.
     */
    private boolean validateInput() {
        if (HexCodec.isValidPhone(newPhoneInput.getText().toString())) {
            if (verifyCodeInput.getText().toString().trim().length() == 0) {
                Toast.makeText(this, StringResourceIds.input_right_message_code_tip, Toast.LENGTH_SHORT).show();

                return false;
            }
            if (oldPhone == null) {
                Toast.makeText(this, StringResourceIds.input_right_old_phone_tip, Toast.LENGTH_SHORT).show();

                return false;
            }
            if (oldPhone.equals(newPhoneInput.getText().toString().trim())) {
                Toast.makeText(this, StringResourceIds.original_mobile_or_new_phone, Toast.LENGTH_SHORT).show();

                return false;
            }
            return true;
        }

        Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();

        return false;
    }


    @Override
    public boolean handleResponse(String action, Hashtable<String, Object> params,
                                  boolean isError) {
        // Any reply the base class takes, whatever its action, closes the progress dialog, resets
        // the code button and returns true.
        if (super.handleResponse(action, params, isError)) {
            setResult(Activity.RESULT_CANCELED);
            dismissProgressDialog();
            codeButton.reset();
            return true;
        }
        // 获取验证码
        if (action.equals("zztSendPhoneCode.do")) {

            // A code-send reply the base class did not take marks the result as OK and closes the
            // progress dialog.
            setResult(Activity.RESULT_OK);
            dismissProgressDialog();
            return false;
        }
        // 修改手机号码
        if (action.equals("zztModifyPhoneNum.do")) {

            byte[] respData = (byte[]) params.get("respData");
            DataTable result = LuaTableUtil.parseLuaTableFormat(respData, isProcessing);


            Object responseCodeObj = result.get("responseCode");
            String errMessage = (String) result.get("errMessage");
            // responseCode may arrive as a String such as "0" or as a Double such as 0.0; both
            // give 0. It is stored in a field that starts at -1.
            if (responseCodeObj != null) {
                if (responseCodeObj instanceof String) {
                    responseCode = Integer.parseInt((String) responseCodeObj);
                } else {
                    responseCode = ((Double) responseCodeObj).intValue();
                }

            }
            if (responseCode != 0) {
                showDialogWithListener(this, getString(StringResourceIds.tip), errMessage, true, null);
            } else {
                // The trimmed new number is saved before the dialog appears, so AccountStore is
                // updated however the dialog is then closed.
                AccountStore.setPhone(newPhoneInput.getText().toString().trim());
                showDialogWithListener(this, getString(StringResourceIds.tip),
                        getString(StringResourceIds.update_phone_tip_Success), false,
                        confirmListener);
            }

        }
        // Also reached after a modify reply has been shown, so this path always returns false.
        return false;
    }

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.left_bar) {
            super.finishActivity();
            return;
        }
        if (id == ViewIds.getmassagecode) {
            requestCode();
            return;
        }
        if (id == ViewIds.btn_confirm) {
            if (validateInput()) {
                submitNewPhone();
            }
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.newphone);
        super.onCreate(savedInstanceState);

        // The new-number input uses the view id original_mobile_number from the newphone layout.
        newPhoneInput = (EditText) findViewById(ViewIds.original_mobile_number);

        verifyCodeInput = (EditText) findViewById(ViewIds.messagecode);
        codeButton = (VerificationCodeButton) findViewById(ViewIds.getmassagecode);

        confirmButton = (Button) findViewById(ViewIds.btn_confirm);
        titleView = (TextView) findViewById(ViewIds.title);

        leftBar = (ImageView) findViewById(ViewIds.left_bar);
        rightBar = (ImageView) findViewById(ViewIds.right_bar);
        rightBar.setVisibility(View.GONE);
        leftBar.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleView.setText(getString(StringResourceIds.Update_phone));

        // Runs after the views are bound, so oldPhone is set before any click can reach
        // validateInput.
        loadOldPhone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
