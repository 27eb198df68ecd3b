/*
 * Lets a user reset the account password with an SMS verification code. The send-code button
 * requests a code for the typed account and starts the button's countdown when the request is
 * accepted. The confirm button checks the fields in a fixed order, then submits the encrypted
 * account and new password together with the code. Replies come back through handleResponse: if
 * the base class handled the code reply, the button is reset, and a reset reply with code 0 closes
 * the screen with a success toast.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.ui.VerificationCodeButton;

import java.util.Hashtable;

public class FindPasswordActivity extends ZZTong implements View.OnClickListener {

    private Button confirmButton;

    private EditText accountInput, newPasswordInput, confirmPasswordInput, verifyCodeInput;

    /**
     * Copied from the inputs on each click, so the requests send what was typed at that moment.
     */
    private String account, newPassword, confirmPassword, verifyCode;

    private VerificationCodeButton sendCodeButton;

    private void submitNewPassword() {
        Hashtable<String, String> formData = new Hashtable<String, String>();

        // Account and new password are encrypted with KeyExchanger; the verification code and the
        // channel are sent unencrypted.
        formData.put("account", KeyExchanger.getInstance().encrypt(this.account, 1, null));
        formData.put("newPwd", KeyExchanger.getInstance().encrypt(this.newPassword, 1, null));
        // resetPwd is the same action value that requestVerifyCode uses when asking for the code.
        formData.put("action", "resetPwd");
        formData.put("verifyCode", verifyCode);
        formData.put("channel", AppSettings.channel);

        sendRequest(this, "zztModifyAccountPwd.do", formData);
    }

    private void requestVerifyCode() {
        // The countdown starts only when sendPhoneCode returns true.
        boolean handle = sendPhoneCode("resetPwd", this.account);

        if (handle) {
            // 倒计时
            sendCodeButton.startCountdown(-0x01);
        }
    }

    @Override
    public boolean handleResponse(String connUrl, Hashtable<String, Object> formData, boolean isUIDisplayed) {
        // The base class sees the reply first, and its result decides whether this method does
        // anything more.
        boolean isHandled = super.handleResponse(connUrl, formData, isUIDisplayed);

        if (connUrl.equals("zztSendPhoneCode.do")) {

            if (isHandled) {
                // When the base class handled the code reply, the countdown button is reset and
                // the reply counts as handled.
                sendCodeButton.reset();
                return true;
            }
        } else if (connUrl.equals("zztModifyAccountPwd.do")) {

            if (isHandled) {
                return true;
            }

            // The code may arrive as a String or as a Double, and both become an int. A missing
            // code becomes -1, which counts as failure, while "0" and 0.0 both count as success.
            int responseCode = 0;

            try {
                DataTable resultTable = LuaTableUtil.parseLuaTableFormat((byte[]) formData.get("respData"), isProcessing);

                Object respCode = resultTable.get("responseCode");

                if (respCode != null) {

                    if (respCode instanceof String) {
                        responseCode = Integer.parseInt((String) respCode);
                    } else {
                        responseCode = ((Double) respCode).intValue();
                    }
                } else {
                    responseCode = -0x01;
                }

                if (responseCode == 0x00) {
                    // 成功
                    finish();
                    Toast.makeText(this, StringResourceIds.findpassword_success, Toast.LENGTH_SHORT).show();
                    return true;
                }

            } catch (Exception e) {
                // An unparsable reply or a code of another type ends up here, is logged, and is
                // shown as a data error.
                HpLogger.logInfoThrowable("FindPasswordActivity", "", e);
                Toast.makeText(this, StringResourceIds.dataerror, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // Reached for any other URL, for a nonzero reset code and for a code reply the base class
        // left unhandled, so the caller sees the reply as not handled.
        return false;
    }

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == ViewIds.button_send_verifycode) {
            account = accountInput.getText().toString();

            if (!TextUtils.isEmpty(account)) {
                // 账号不为空
                requestVerifyCode();
            } else {
                Toast.makeText(this, StringResourceIds.input_account_tip_please, Toast.LENGTH_SHORT).show();
            }
        } else if (id == ViewIds.confirmButton) {
            account = accountInput.getText().toString();
            newPassword = newPasswordInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            verifyCode = verifyCodeInput.getText().toString();

            // Checks stop at the first failure, in this order: account, code, new password,
            // password rule, match. Only input that passes all five is submitted.
            if (TextUtils.isEmpty(account)) {
                // 账号不能为空
                Toast.makeText(this, StringResourceIds.input_account_tip_please, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(verifyCode)) {
                // 未输入验证码
                Toast.makeText(this, StringResourceIds.no_input_verifycode, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newPassword)) {
                // 密码不能为空
                Toast.makeText(this, StringResourceIds.no_input_password, Toast.LENGTH_SHORT).show();
            } else if (!AccountStore.isValidPassword(newPassword)) {

                // 密码不合法
                Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                // 两次密码不一致
                Toast.makeText(this, StringResourceIds.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();
            } else if (newPassword != null && !"".equals(newPassword) && newPassword.equals(confirmPassword)) {
                this.submitNewPassword();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.findpassword);
        super.onCreate(savedInstanceState);

        accountInput = (EditText) findViewById(ViewIds.accountnumber);
        newPasswordInput = (EditText) findViewById(ViewIds.newpassword);
        confirmPasswordInput = (EditText) findViewById(ViewIds.surepassword);
        verifyCodeInput = (EditText) findViewById(ViewIds.editText_SMS_verifyCode);

        ((TextView) findViewById(ViewIds.title)).setText(StringResourceIds.findpassword);

        sendCodeButton = (VerificationCodeButton) findViewById(ViewIds.button_send_verifycode);
        // The same button is also the target of the countdown started in requestVerifyCode.
        sendCodeButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(ViewIds.confirmButton);
        confirmButton.setOnClickListener(this);
    }
}
