/*
 * Lets a signed-in user change their login password. requestCode asks for an SMS code sent to the
 * phone held in AccountStore. validateInput checks the typed fields locally, and submitChange
 * posts the encrypted account, old password and new password to zztModifyAccountPwd.do. Replies
 * return through handleResponse, which always lets the base class see the reply first. A code-send
 * reply that the base class took resets the countdown button. A password-change reply is parsed
 * from its Lua-table body and either opens a success dialog wired to confirmListener or shows the
 * server's error text. onCreate binds the views and routes all three buttons to onClick.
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

public class ModifyLoginPassword extends ZZTong {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private EditText messageCode;
    private VerificationCodeButton codeButton;
    private Button confirmButton;
    private TextView titleView;
    private ImageView leftBar;
    private ImageView rightBar;

    /**
     * Built once when the activity instance is created, and handed to showDialogWithListener only
     * after the server returns a responseCode of zero.
     */
    DialogInterface.OnClickListener confirmListener = new LoginRedirectListener(this);

    /**
     * Runs last in onCreate, after every view field is assigned; its body is empty, so it changes
     * nothing yet.
     */
    private void setupViews() {

    }

    /**
     * The phone checked and used here comes from AccountStore, not from any field on screen. The
     * countdown starts only when sendPhoneCode returns true, so a rejected send does not start it.
     */
    private void requestCode() {
        if (!HexCodec.isValidPhone(AccountStore.getPhone())) {
            Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (sendPhoneCode("modifyPwd", AccountStore.getPhone())) {
            codeButton.startCountdown(-1);
        }
    }

    /**
     * Expects validateInput to have passed first, which onClick enforces. Each value is trimmed,
     * matching the trimmed checks in validateInput.
     */
    private void submitChange() {
        Hashtable<String, String> params = new Hashtable<String, String>();

        // The stored phone number is sent as the account, whereas ModifyPhone and Newphone send
        // AccountStore.getAccount() under this key.
        params.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getPhone(), 1, null));
        params.put("oldPwd",
                KeyExchanger.getInstance().encrypt(oldPassword.getText().toString().trim(), 1, null));
        params.put("newPwd",
                KeyExchanger.getInstance().encrypt(newPassword.getText().toString().trim(), 1, null));
        params.put("action", "modifyPwd");
        // Unlike the account and both passwords, the SMS code and action name are sent as plain
        // text.
        params.put("verifyCode", messageCode.getText().toString().trim());

        params.put("channel", AppSettings.channel);

        // The reply comes back to handleResponse under this same action string.
        sendRequest(this, "zztModifyAccountPwd.do", params);
    }

    /**
     * Checks run in a fixed order: old password present, new password present, new password
     * accepted by AccountStore.isValidPassword, confirmation equal to the new password, SMS code
     * present. The first failure shows its own toast and returns false, so only one message
     * appears per tap.
     */
    private boolean validateInput() {
        if (oldPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(this, StringResourceIds.alert_input_oldpdw, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (newPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(this, StringResourceIds.alert_input_newpdw, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Always true when reached, because an empty new password already returned false above.
        if (newPassword.getText().toString().trim().length() > 0) {
            if (!AccountStore.isValidPassword(newPassword.getText().toString().trim())) {
                Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Both sides are trimmed before comparing, so a new password of "abc123 " matches a
        // confirmation of "abc123".
        if (!newPassword.getText().toString().trim()
                .equals(confirmPassword.getText().toString().trim())) {
            Toast.makeText(this, StringResourceIds.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (messageCode.getText().toString().trim().length() == 0) {
            Toast.makeText(this, StringResourceIds.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean handleResponse(String action, Hashtable<String, Object> params,
                                  boolean isError) {
        // The base class sees every reply first; its result decides the code-send branch but is
        // ignored for the password-change branch.
        boolean handled = super.handleResponse(action, params, isError);
        if (action.equals("zztSendPhoneCode.do")) {
            if (handled) {
                // Reached only when the base class has taken the code-send reply; resetting the
                // button lets the user request a code again. An untaken code-send reply falls
                // through to return false.
                setResult(Activity.RESULT_CANCELED);
                dismissProgressDialog();
                codeButton.reset();
                return true;
            }
        } else if (action.equals("zztModifyAccountPwd.do")) {
            // Dismissed before parsing, so the progress dialog closes even if parsing throws
            // below.
            dismissProgressDialog();
            try {
                byte[] respData = (byte[]) params.get("respData");
                DataTable result = LuaTableUtil.parseLuaTableFormat(respData, isProcessing);

                Object responseCodeObj = result.get("responseCode");
                // Starts at -1, so a reply with no responseCode counts as a failure. The code may
                // arrive as a String, such as "0", or as a Double, such as 0.0; both become 0.
                int responseCode = -1;
                String errMessage = (String) result.get("errMessage");
                if (responseCodeObj != null) {
                    if (responseCodeObj instanceof String) {
                        responseCode = Integer.parseInt((String) responseCodeObj);
                    } else {
                        responseCode = ((Double) responseCodeObj).intValue();
                    }
                }

                // Returns true on success and false when the server rejects the change.
                if (responseCode == 0) {
                    showDialogWithListener(this, getString(StringResourceIds.tip),
                            getString(StringResourceIds.update_password_tip_Success), false,
                            confirmListener);
                    return true;
                } else {
                    Toast.makeText(ModifyLoginPassword.this, errMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (Exception ex) {
                // Any parse or cast failure in the block above ends here, showing a generic
                // data-error toast and reporting the reply as handled.
                Toast.makeText(this, StringResourceIds.dataerror, Toast.LENGTH_SHORT).show();
                return true;

            }
        }
        return false;
    }

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids other than these three are ignored.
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
                submitChange();
            }
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // layout already in place.
        setContentView(LayoutIds.modifyloginpassword);
        super.onCreate(savedInstanceState);

        oldPassword = (EditText) findViewById(ViewIds.input_old_password);
        newPassword = (EditText) findViewById(ViewIds.input_new_password);
        confirmPassword = (EditText) findViewById(ViewIds.sure_new_password);

        messageCode = (EditText) findViewById(ViewIds.messagecode);
        codeButton = (VerificationCodeButton) findViewById(ViewIds.getmassagecode);

        confirmButton = (Button) findViewById(ViewIds.btn_confirm);
        titleView = (TextView) findViewById(ViewIds.title);

        leftBar = (ImageView) findViewById(ViewIds.left_bar);
        rightBar = (ImageView) findViewById(ViewIds.right_bar);
        rightBar.setVisibility(View.GONE);
        leftBar.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleView.setText(getString(StringResourceIds.Update_Password));


        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
