/*
 * Screen for changing the bound debit card. onCreate fills the payee, card number, city and
 * sub-bank from intent extras, shows the province, city and sub-bank rows when their extras are
 * present, and wires the spinners, watchers and listeners. onStart asks for the bank list when the
 * adapter is empty. The list callbacks fill the adapters and preselect entries named by the
 * extras, then blank those extras. The save click validates the input, and submitCardChange
 * encrypts the personal fields and sends zztModifyCardNum.do. The verification code goes through
 * sendPhoneCode, with a countdown button that handleResponse resets on error.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.adapter.BankAdapter;
import com.midario.zztong.hp.adapter.ProvinceAdapter;
import com.midario.zztong.hp.model.BankArea;
import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.hp.model.BankProvince;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.ui.AreaSelectListener;
import com.midario.zztong.hp.ui.BankAreaListener;
import com.midario.zztong.hp.ui.HPBankAreaEditView;
import com.midario.zztong.hp.ui.HPSubBankEditView;
import com.midario.zztong.hp.ui.VerificationCodeButton;

import java.util.Hashtable;
import java.util.List;

/**
 * 修改储蓄卡界面
 *
 */
public class ModifyCashCard extends ZZTong implements
        BankAreaListener, AreaSelectListener {
    private static final String TAG = ModifyCashCard.class.getSimpleName();
    private TextView payeeView;
    private Spinner bankSpinner;
    private EditText cardNoView;
    private Spinner provinceSpinner;
    private EditText verifyCodeView;

    private VerificationCodeButton sendCodeButton;
    private TextView phoneView;
    private Button saveButton;
    private BankAdapter bankAdapter;
    private ProvinceAdapter provinceAdapter;
    private HPBankAreaEditView areaView;
    private HPSubBankEditView subBankView;
    /**
     * When a bankCode extra is present, it is set in onBankListLoaded. submitCardChange
     * dereferences it without a check, so onClick must reject null first.
     */
    public BankInfo selectedBank = null;
    /**
     * It can be prefilled in onCreate with only a code and name from the extras. It is replaced by
     * onSubBankSelected and cleared by clearSubBank.
     */
    private BankInfo selectedSubBank = null;
    BankProvince selectedProvince = null;
    BankArea selectedArea = null;
    private String pendingBankCode = null;

    View provincesLine;
    View cityLine;
    View subBankLine;

    View provincesLayout;
    View cityLayout;
    View subBankLayout;

    ModifyCardHandler modifyCardHandler;

    /**
     * Attached to subBankView in onCreate. It is detached while the sub-bank text is set from code
     * and re-attached afterward.
     */
    private TextWatcher bankNumberWatcher = new BankNumberWatcher(this);
    /**
     * Attached to areaView in onCreate, with the same detach and re-attach pattern around
     * code-driven text changes.
     */
    private TextWatcher bankBranchWatcher = new BankBranchWatcher(this);

    private AdapterView.OnItemSelectedListener provinceSelectedListener = new ProvinceSelectedListener(
            this);

    @Override
    public void onSubBankSelected(BankInfo subBank) {
        // Removing the watcher first means the setText below is not reported to it as a text
        // change; it is added back once the text is final.
        this.subBankView.removeTextChangedListener(this.bankNumberWatcher);
        if (subBank != null) {
            this.selectedSubBank = subBank;
            this.subBankView.setText(subBank.getName());
        } else {
            this.selectedSubBank = null;
            this.subBankView.setText("");
        }
        this.subBankView.addTextChangedListener(this.bankNumberWatcher);
    }

    // 清除选中支行
    final void clearSubBank() {
        // The text is cleared before the selection is nulled, with the watcher removed throughout
        // so neither step reaches it.
        this.subBankView.removeTextChangedListener(this.bankNumberWatcher);
        this.subBankView.setText("");
        this.selectedSubBank = null;
        this.subBankView.addTextChangedListener(this.bankNumberWatcher);
    }

    // 清除选中地区
    final void clearArea() {
        this.areaView.removeTextChangedListener(this.bankBranchWatcher);
        this.areaView.setText("");
        this.selectedArea = null;
        this.areaView.addTextChangedListener(this.bankBranchWatcher);
    }

    private void sendVerifyCode() {
        // The phone comes from AccountStore, not from phoneView, which shows only a masked form.
        String phone = AccountStore.getPhone();

        if (!HexCodec.isValidPhone(phone)) {
            Toast.makeText(this, StringResourceIds.input_right_phone_tip,
                    Toast.LENGTH_SHORT).show();
        } else if (this.sendPhoneCode("changeBindCard", phone)) {

            // The countdown starts only when sendPhoneCode allows the send. handleResponse resets
            // the button if the base class shows a dialog for the zztSendPhoneCode.do reply.
            this.sendCodeButton.startCountdown(-1);
        }
    }

    /**
     * Returns false only when the stored phone is empty, and in that case nothing is sent. It
     * needs a non-null selectedBank, which onClick checks before calling.
     */
    private boolean submitCardChange() {
        Hashtable<String, String> params = new Hashtable<String, String>();

        String plainTextPhone = AccountStore.getPhone();

        String subBankCode = null;
        if (null != this.selectedSubBank) {
            subBankCode = this.selectedSubBank.getCode();
        }
        String provinceId = null;
        if (null != this.selectedProvince) {
            provinceId = String.valueOf(this.selectedProvince.getId());
        }
        String areaId = null;
        if (null != this.selectedArea) {
            areaId = String.valueOf(this.selectedArea.getId());

        }
        // Spaces are stripped before encryption; for example, "1234 5678" is sent as the encrypted
        // form of "12345678".
        String plainTextCardNum = this.cardNoView.getText().toString().replace(" ", "");
        String bankCode = this.selectedBank.getCode();
        String channel = AppSettings.channel;
        if (TextUtils.isEmpty(plainTextPhone)) {
            HpLogger.logError(TAG, "phone null");
            return false;
        }

        // The phone, payee, card number and account are each encrypted with mode 1. The bank code,
        // the ids, the channel, the code and the action are sent as they are.
        String plainText = KeyExchanger.getInstance().encrypt(plainTextPhone,
                1, null);
        params.put("phone", plainText);

        String plainTextPayee = this.payeeView.getText().toString();
        plainText = KeyExchanger.getInstance().encrypt(plainTextPayee,
                1, null);
        params.put("name", plainText);

        plainText = KeyExchanger.getInstance().encrypt(plainTextCardNum,
                1, null);
        params.put("cardNum", plainText);

        plainText = KeyExchanger.getInstance().encrypt(
                AccountStore.getAccount(), 1, null);
        params.put("account", plainText);

        params.put("bankCode", bankCode);
        // 只有需要时才上传参数
        if (this.selectedBank.getSubBankFlag().equals("1")) { // 需要支行
            if (!TextUtils.isEmpty(subBankCode)) {
                params.put("subBankCode", subBankCode);
            }
        }
        if (this.selectedBank.getProvinceFlag().equals("1")) { // 需要省份
            if (!TextUtils.isEmpty(provinceId)) {
                params.put("provinceId", provinceId);
            }
        }
        if (this.selectedBank.getAreaFlag().equals("1")) { // 需要开户城市
            if (!TextUtils.isEmpty(areaId)) {
                params.put("areaId", areaId);
            }
        }

        params.put("channel", channel);
        // The code is sent as typed; onClick trims it only for the emptiness check.
        params.put("verifyCode", this.verifyCodeView.getText().toString());
        params.put("action", "changeBindCard");
        params.put("newBankFlag", newBankFlag);

        this.sendRequest(this, "zztModifyCardNum.do", params);

        return true;
    }

    @Override
    public void onBankListLoaded(List<BankInfo> bankList, String param) {
        // Defaults to 0, so a bankCode extra that matches no entry selects the first bank in the
        // list.
        int selectedIndex = 0;

        if ("zztBankList.do".equals(param)) {

            Intent intent = getIntent();

            String bankCode = intent.getStringExtra("bankCode");
            HpLogger.logError("devtrace", "ModifyCashCard:" + bankCode);

            this.bankAdapter.setData(bankList);
            this.bankSpinner.setAdapter(this.bankAdapter);

            if (!TextUtils.isEmpty(bankCode)) {
                for (int i = 0; i < bankList.size(); i++) {
                    HpLogger.logError("devtrace",
                            "banksname:" + bankList.get(i).getName());
                    if (bankList.get(i).getCode().equals(bankCode)) {
                        HpLogger.logError("devtrace",
                                "banksname" + bankList.get(i).getName());
                        selectedIndex = i;
                        break;
                    }
                }

                this.selectedBank = bankList.get(selectedIndex);
                this.bankSpinner.setSelection(selectedIndex);
                // The extra is blanked so a later reload takes the else branch instead of forcing
                // this bank again.
                getIntent().putExtra("bankCode", "");
            } else {
                this.bankSpinner.setSelection(bankAdapter.getCount());
            }

        } else if ("zztSubBankList.do".equals(param)) {
            // Sub-bank replies go to the sub-bank edit view's list rather than to the spinner; the
            // param string tells the two requests apart.
            this.subBankView.setBanks(bankList);
        }
    }

    // 选择地区
    @Override
    public void onBankSelected(BankArea bankArea) {
        // This uses the same detach, set and re-attach pattern as onSubBankSelected, here with
        // bankBranchWatcher on areaView.
        this.areaView.removeTextChangedListener(this.bankBranchWatcher);
        if (null != bankArea) {
            this.selectedArea = bankArea;
            this.areaView.setText(bankArea.getName());
        } else {
            this.selectedArea = null;
            this.areaView.setText("");
        }
        this.areaView.addTextChangedListener(this.bankBranchWatcher);

    }


    @Override
    public boolean handleResponse(String functionName, Hashtable<String, Object> requestParams, boolean isProcessing) {
        boolean isDialogShowing = super.handleResponse(functionName, requestParams, isProcessing);

        // This branch applies to every function name. It cancels the result and dismisses
        // progress, and for a send-code reply it also resets the countdown so the user can request
        // a new code.
        if (isDialogShowing) {
            this.setResult(RESULT_CANCELED);
            this.dismissProgressDialog();

            if (functionName.equals("zztSendPhoneCode.do")) {
                this.sendCodeButton.reset();
            }
        } else if (functionName.equals("zztModifyCardNum.do")) {
            byte[] resultData = (byte[]) requestParams.get("respData");
            DataTable tbl = LuaTableUtil.parseLuaTableFormat(
                    resultData, this.isProcessing);

            Object responseCode = tbl.get("responseCode");
            String errorMessage = (String) tbl.get("errMessage");

            // Success requires responseCode to have been parsed as a Double equal to 0. Any other
            // type or value shows the server's errMessage instead.
            if (responseCode instanceof Double
                    && Double.compare((Double) responseCode, 0) == 0) {

                this.showDialogWithListener(this,
                        this.getString(StringResourceIds.tip),
                        this.getString(StringResourceIds.update_ModifyCashCard_Success), false, finishListener);

            } else {
                this.showDialogWithListener(this,
                        this.getString(StringResourceIds.tip),errorMessage, true, null);
            }
        }

        // Returns true for every reply, including those this screen takes no action on.
        return true;
    }


    @Override
    public void onProvinceListLoaded(List<BankProvince> bankProvinceList,
                                     String param) {

        if ("zztBankProvinceList.do".equals(param)) {

            // The device is checked each time the province list arrives, and the result is
            // ignored.
            checkDevice(this, true);
            Intent intent = getIntent();

            String bankProvinceId = intent.getStringExtra("provinceId");

            HpLogger.logError("devtrace",
                    "ModifyCashCard----bankProvinceName:" + bankProvinceId);

            this.provinceAdapter.setData(bankProvinceList);
            this.provinceSpinner.setAdapter(this.provinceAdapter);

            if (!TextUtils.isEmpty(bankProvinceId)) {
                int selectedIndex = 0;
                for (int i = 0; i < bankProvinceList.size(); i++) {
                    // Ids are compared as strings; for example, an extra of "12" matches the
                    // province whose id is 12. No match falls back to index 0.
                    if (String.valueOf(bankProvinceList.get(i).getId()).equals(bankProvinceId)) {
                        selectedIndex = i;
                        break;
                    }
                }

                this.selectedProvince = bankProvinceList.get(selectedIndex);
                this.provinceSpinner.setSelection(selectedIndex);
                // The extra is blanked for the same reason as bankCode: later loads must not
                // reselect it.
                getIntent().putExtra("provinceId","");

            } else {
                this.provinceSpinner.setSelection(provinceAdapter.getCount());
            }

        }
    }

    @Override
    public void onBankAreaListLoaded(List<BankArea> bankAreaList, String param) {
        if ("zztBankAreaList.do".equals(param)) {
            this.areaView.setBanks(bankAreaList);
        }
    }

    // 监听是否ok点击
    DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button finishes the screen, and the result is RESULT_CANCELED even
            // after a successful change.
            if (which == Dialog.BUTTON_POSITIVE) {
                setResult(RESULT_CANCELED);
                finish();
            }

        }
    };

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 1 fills the card number from the "account" extra, and only
        // when the result is OK and data exists. All other codes go to the base class.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                this.cardNoView.setText(data.getStringExtra("account"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The checks run in order: card number, code, bank, province, city, sub-bank. The first
        // failure shows its toast and stops. For city and sub-bank, typed text alone passes the
        // check, but submitCardChange sends ids only from selected entries.
        if (id == ViewIds.saveChangebt) {
            String cardNo = this.cardNoView.getText().toString().replace(" ", "");
            if (!HexCodec.isValidCardNo(cardNo)) {
                Toast.makeText(this, StringResourceIds.input_right_card_no_tip,
                        Toast.LENGTH_SHORT).show();
                this.cardNoView.requestFocus();
            } else if (TextUtils.isEmpty(this.verifyCodeView.getText().toString())) {
                Toast.makeText(this, StringResourceIds.input_right_message_code_tip,
                        Toast.LENGTH_SHORT).show();
            } else if (selectedBank == null || "-1".equals(selectedBank.getCode())) {
                Toast.makeText(this, StringResourceIds.select_bank_tip,
                        Toast.LENGTH_SHORT).show();
            } else if ("1".equals(selectedBank.getProvinceFlag()) && (null == selectedProvince || -1 == selectedProvince.getId())) {
                Toast.makeText(this, StringResourceIds.select_bankProvince_tip,
                        Toast.LENGTH_SHORT).show();
            } else if ("1".equals(selectedBank.getAreaFlag()) && null == selectedArea && TextUtils.isEmpty(this.areaView.getText().toString())) {
                Toast.makeText(this, StringResourceIds.select_bankArea_tip,
                        Toast.LENGTH_SHORT).show();
            } else if ("1".equals(selectedBank.getSubBankFlag()) && null == selectedSubBank && TextUtils.isEmpty(this.subBankView.getText().toString())) {
                Toast.makeText(this, StringResourceIds.select_sub_bank_tip,
                        Toast.LENGTH_SHORT).show();
            } else {
                String verificationCode = this.verifyCodeView.getText()
                        .toString();
                verificationCode = verificationCode != null ? verificationCode
                        .trim() : null;
                // This is a second check after trimming; for example, "   " passes the earlier
                // emptiness check but fails here.
                if (TextUtils.isEmpty(verificationCode)) {
                    Toast.makeText(this,
                            StringResourceIds.input_right_message_code_tip,
                            Toast.LENGTH_SHORT).show();
                } else {
                    submitCardChange();
                }
            }
        } else if (id == ViewIds.button_send_verifycode) {
            sendVerifyCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.modify_cashcard);
        super.onCreate(savedInstanceState);

        ((TextView) this.findViewById(ViewIds.title))
                .setText(this.getString(StringResourceIds.ModifyCard_2));
        this.payeeView = (TextView) this.findViewById(ViewIds.Payee);
        this.cardNoView = (EditText) this.findViewById(ViewIds.cardNO);

        Intent intent = getIntent();
        String provinceId = intent.getStringExtra("provinceId");
        String provinceName = intent.getStringExtra("provinceName");
        String areaId = intent.getStringExtra("areaId");
        String areaName = intent.getStringExtra("areaName");
        HpLogger.logError("devtrace", "areaId:" + areaId);
        HpLogger.logError("devtrace", "areaName:" + areaName);

        String subBankCode = intent.getStringExtra("subBankCode");
        String subBankName = intent.getStringExtra("subBankName");
        HpLogger.logError("devtrace", "ModifyCashCashCard:" + subBankName);
        HpLogger.logError("devtrace",
                "ModifyCashCashCard:" + intent.getStringExtra("name"));

        this.payeeView.setText(intent.getStringExtra("name"));
        this.cardNoView.setText(intent.getStringExtra("cardNum"));

        this.bankSpinner = (Spinner) this.findViewById(ViewIds.spinner1);
        this.provinceSpinner = (Spinner) this.findViewById(ViewIds.opening_provinces_spinner);
        this.areaView = (HPBankAreaEditView) this.findViewById(ViewIds.opening_city_edit);
        this.subBankView = (HPSubBankEditView) this.findViewById(ViewIds.sub_bank);

        this.provincesLayout = this.findViewById(ViewIds.opening_provinces);
        this.cityLayout = this.findViewById(ViewIds.opening_city_view);
        this.subBankLayout = this.findViewById(ViewIds.opening_sub_bank);

        this.provincesLine = this.findViewById(ViewIds.opening_provinces_line);
        this.cityLine = this.findViewById(ViewIds.opening_city_line);
        this.subBankLine = this.findViewById(ViewIds.subBank_line);

        this.saveButton = (Button) this.findViewById(ViewIds.saveChangebt);
        this.saveButton.setOnClickListener(this);

        this.bankAdapter = new BankAdapter(this);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(new BankItemSelectedListener(
                this));

        this.provinceAdapter = new ProvinceAdapter(this);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(provinceSelectedListener);

        this.areaView.addTextChangedListener(bankBranchWatcher);
        this.areaView.setLisenter(this);

        String preSubankCode = intent.getStringExtra("subBankCode");
        String preSubankName = intent.getStringExtra("subBankName");

        // Both the code and the name must be present. The prefilled sub-bank holds only those two
        // values.
        if (!TextUtils.isEmpty(preSubankCode)
                && !TextUtils.isEmpty(preSubankName)) {

            this.selectedSubBank = new BankInfo();
            this.selectedSubBank.setCode(preSubankCode);
            this.selectedSubBank.setName(preSubankName);
        }

        this.subBankView.setLisenter(this);

        this.subBankView.addTextChangedListener(bankNumberWatcher);

        // A non-numeric areaId extra makes Integer.parseInt throw a NumberFormatException here.
        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
            this.selectedArea = new BankArea();
            this.selectedArea.setId(Integer.parseInt(areaId));
            this.selectedArea.setName(areaName);
        }
        this.modifyCardHandler = new ModifyCardHandler(this);

        // A row is shown only when both its id and name extras are present; otherwise it keeps its
        // visibility from the layout.
        if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
            this.provincesLayout.setVisibility(View.VISIBLE);
            this.provincesLine.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
            this.cityLayout.setVisibility(View.VISIBLE);
            this.cityLine.setVisibility(View.VISIBLE);
            this.areaView.setText(areaName);
        }

        if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
            this.subBankLayout.setVisibility(View.VISIBLE);
            this.subBankLine.setVisibility(View.VISIBLE);
            this.subBankView.setText(subBankName);
        }

        this.phoneView = (TextView) this.findViewById(ViewIds.tv_phone);
        String phone = AccountStore.getPhone();

        // Only the masked form is displayed; requests read the full phone from AccountStore.
        this.phoneView.setText(HexCodec.maskPhone(phone));
        this.verifyCodeView = (EditText) this.findViewById(ViewIds.editText_SMS_verifyCode);
        this.sendCodeButton = (VerificationCodeButton) this.findViewById(ViewIds.button_send_verifycode);
        this.sendCodeButton.setOnClickListener(this);
        this.findViewById(ViewIds.swipeCard).setOnClickListener(new SwipeCardClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The bank list is requested only while the adapter is empty, so returning to the screen
        // after a successful load does not fetch it again.
        if (this.bankAdapter.getCount() == 0)
            this.queryBankList();

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.subBankView.init();
    }
}
