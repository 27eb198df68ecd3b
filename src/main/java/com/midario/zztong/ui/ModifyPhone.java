/*
 * First step of changing the phone number: the user proves they own the current number before they
 * may enter a new one. onCreate reads the number from AccountStore into the phone field and shows
 * it masked. requestCode sends an SMS code to that number, and submitPhone posts the code and the
 * login password to zztCheckPhoneNum.do. When the server returns responseCode 0, handleResponse
 * opens Newphone and passes the unmasked number in the "oldPhone" extra. onStart clears the code
 * and password fields each time the screen becomes visible, including on return from Newphone.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.Intent;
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

public class ModifyPhone extends ZZTong {
    private EditText originalPhoneView;
    private EditText verifyCodeInput;
    private VerificationCodeButton codeButton;
    private TextView passwordInput;
    private Button confirmButton;

    private TextView titleView;
    private ImageView leftBar;
    private ImageView rightBar;
    /**
     * Cached from AccountStore by showMaskedPhone during onCreate. requestCode, validateInput,
     * submitPhone and the Newphone intent all read this copy rather than the store.
     */
    private String phone;

    /**
     * Kept as a field starting at -1; each reply that carries a responseCode overwrites it.
     */
    private int responseCode = -1;

    /**
     * Keeps the first three and last four digits, so "12345678901" is shown as "123 **** 8901".
     * The null test calls AccountStore.getPhone() again rather than reading phone; when it is
     * null, the view is left as laid out.
     */
    private void showMaskedPhone() {
        phone = AccountStore.getPhone();
        if (AccountStore.getPhone() != null) {
            String pstr =
                    phone.substring(0, 3) + " **** "
                            + phone.substring(phone.length() - 4, phone.length());
            originalPhoneView.setText(pstr);
        }
    }

    /**
     * Validates and uses the cached number, not user input, under the action name oldPhone; the
     * countdown starts only when sendPhoneCode returns true.
     */
    private void requestCode() {
        if (!HexCodec.isValidPhone(phone)) {
            Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (sendPhoneCode("oldPhone", phone)) {
            codeButton.startCountdown(-1);
        }
    }

    /**
     * phone, pwd and account are encrypted through the KeyExchanger singleton with the same
     * arguments. The SMS code and action name are sent as plain text.
     */
    private void submitPhone() {
        Hashtable<String, String> params = new Hashtable<String, String>();

        params.put("phone", KeyExchanger.getInstance().encrypt(phone, 1, null));
        params.put("verifyCode", verifyCodeInput.getText().toString().trim());
        params.put("pwd",
                KeyExchanger.getInstance().encrypt(passwordInput.getText().toString().trim(), 1, null));
        params.put("action", "oldPhone");
        params.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
        params.put("channel", AppSettings.channel);

        sendRequest(this, "zztCheckPhoneNum.do", params);
    }

    /**
     * An invalid cached number skips every field check and goes straight to the toast at the end.
     * Otherwise the code, then the password's presence, then its validity are checked in turn, and
     * the first failure returns false.
     */
    private boolean validateInput() {
        if (HexCodec.isValidPhone(phone)) {
            if (verifyCodeInput.getText().toString().trim().length() == 0) {
                Toast.makeText(this, StringResourceIds.input_right_message_code_tip, Toast.LENGTH_SHORT).show();

                return false;
            }
            if (passwordInput.getText().toString().trim().length() == 0) {
                Toast.makeText(this, StringResourceIds.input_login_password_please, Toast.LENGTH_SHORT).show();
                return false;
            }

            // This check uses the untrimmed text, while the emptiness check above and submitPhone
            // both trim. For example, "abc123 " is validated with its trailing space but sent as
            // "abc123".
            if (!AccountStore.isValidPassword(passwordInput.getText().toString())) {
                Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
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
        boolean handled = super.handleResponse(action, params, isError);
        if (action.equals("zztSendPhoneCode.do")) {
            if (handled) {
                setResult(Activity.RESULT_CANCELED);
                dismissProgressDialog();
                codeButton.reset();
                return true;
            }
        } else if (action.equals("zztCheckPhoneNum.do")) {
            // A check reply taken by the base class only closes the progress dialog and returns
            // true, without parsing.
            if (handled) {
                setResult(Activity.RESULT_CANCELED);
                dismissProgressDialog();
                return true;
            }
            byte[] respData = (byte[]) params.get("respData");
            DataTable result = LuaTableUtil.parseLuaTableFormat(respData, isProcessing);


            Object responseCodeObj = result.get("responseCode");
            String errMessage = (String) result.get("errMessage");
            if (responseCodeObj != null) {
                // responseCode may arrive as a String such as "0" or as a Double such as 0.0; both
                // give 0.
                if (responseCodeObj instanceof String) {
                    responseCode = Integer.parseInt((String) responseCodeObj);
                } else {
                    responseCode = ((Double) responseCodeObj).intValue();
                }

            }
            // Any code other than 0, including the initial -1, shows the server's errMessage and
            // stops.
            if (responseCode != 0) {
                Toast.makeText(ModifyPhone.this, errMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
            // This screen is not finished here, so going back from Newphone returns to it and
            // onStart clears its inputs.
            Intent intent = new Intent(ModifyPhone.this, Newphone.class);
            intent.putExtra("oldPhone", phone);
            startActivity(intent);

        }
        // Returns false even after Newphone has been started.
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
                submitPhone();
            }
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.modifyphone);
        super.onCreate(savedInstanceState);

        originalPhoneView = (EditText) findViewById(ViewIds.original_mobile_number);
        // The masked number is display-only; with the cursor hidden and focus disabled, the field
        // cannot be edited.
        originalPhoneView.setCursorVisible(false);
        originalPhoneView.setFocusable(false);// 不需要弹出软键盘

        verifyCodeInput = (EditText) findViewById(ViewIds.messagecode);
        codeButton = (VerificationCodeButton) findViewById(ViewIds.getmassagecode);

        // Bound as a TextView; the code only uses getText and setText on it.
        passwordInput = (TextView) findViewById(ViewIds.surepassword);


        confirmButton = (Button) findViewById(ViewIds.btn_confirm);
        titleView = (TextView) findViewById(ViewIds.title);

        leftBar = (ImageView) findViewById(ViewIds.left_bar);
        rightBar = (ImageView) findViewById(ViewIds.right_bar);
        rightBar.setVisibility(View.GONE);
        leftBar.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleView.setText(getString(StringResourceIds.Update_phone));

        showMaskedPhone();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after onCreate and again on every return to this screen. It clears the SMS code and
     * password and resets the countdown button, so a finished round cannot be resubmitted
     * unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();

        verifyCodeInput.setText("");
        passwordInput.setText("");
        codeButton.reset();
    }
}
