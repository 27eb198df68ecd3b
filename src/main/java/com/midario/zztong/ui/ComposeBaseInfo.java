/*
 * Shows and checks a merchant's basic details form (name, ID number, shop name, bank, province,
 * area, sub-bank and card number) and sends them to the server. validateInput gates each field
 * with a toast on the first failure; submitInfo then builds a Hashtable, encrypts the personal
 * fields through KeyExchanger and posts it as "zztUCInfo.do". handleResponse copies the entered
 * values into the activity's own launch intent and starts PrepareImage with it. On a re-upload
 * launch, fillFromIntent seeds the selection fields and leaves stash extras in the intent, which
 * onBankListLoaded and onProvinceListLoaded use to preselect spinner rows once the lists arrive.
 * The list callbacks and the edit-view callbacks all write into the shared selected* fields that
 * validation and submission read.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.zztong.hp.device.BluetoothSupport;
import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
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

import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;

/**
 * 基本资料录入界面
 * */
public class ComposeBaseInfo extends ZZTong implements BankAreaListener, AreaSelectListener {

    /**
     * Log tag used by submitInfo and the lifecycle logging.
     */
    private final String tag = ComposeBaseInfo.class.getSimpleName();
    /**
     * Intent extra key under which fillFromIntent copies the incoming "bankName" extra.
     */
    private final String bankNameBackupKey = "bank_name_backup";
    private EditText nameEdit;
    private EditText certNoEdit;
    EditText shopNameEdit;
    private HPBankAreaEditView bankAreaEdit;
    private HPSubBankEditView subBankEdit;
    private EditText cardNoEdit;

    /**
     * Current choices, written by the spinner listeners, the list callbacks, fillFromIntent and
     * the edit-view callbacks, and read by validateInput, submitInfo and handleResponse.
     */
    BankInfo selectedBank = null;
    private BankInfo selectedSubBank = null;
    BankProvince selectedProvince = null;
    BankArea selectedArea = null;

    private Spinner bankSpinner;
    private Spinner provinceSpinner;
    private BankAdapter bankAdapter;
    private ProvinceAdapter provinceAdapter;

    /**
     * Created at the end of onCreate; nothing else in this class uses it.
     */
    ComposeMessageHandler inputHelper;

    /**
     * 检测用户输入是否有误
     * 
     * */
    final boolean validateInput() {
        // Stays false on every early return, so each failed check shows its own toast and stops.
        // Only reaching the final line yields true.
        boolean result = false;
        // 姓名检测
        String userName = nameEdit.getText().toString();
        if (!HexCodec.isValidName(userName)) {
            Toast.makeText(this, StringResourceIds.input_right_user_name_tip, Toast.LENGTH_SHORT).show();
            return result;
        }

        // 证件号码检测
        String idNo = certNoEdit.getText().toString();
        String error;
        // checkIdNumber signals a bad number either by returning a non-null message or by throwing
        // ParseException. Both cases show the same toast.
        try {
            error = HexCodec.checkIdNumber(idNo);
            if (error != null) {
                Toast.makeText(this, StringResourceIds.input_right_id_no_tip, Toast.LENGTH_SHORT).show();
                return result;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(this, StringResourceIds.input_right_id_no_tip, Toast.LENGTH_SHORT).show();
            return result;
        }

        // 商户名称
        String shopName = shopNameEdit.getText().toString();
        // An empty shop name gets its own prompt before the format check runs.
        if (TextUtils.isEmpty(shopName)) {
            Toast.makeText(this, StringResourceIds.input_shop_name_tip_please, Toast.LENGTH_SHORT).show();
            return result;
        }
        if (!HexCodec.isValidShopName(shopName)) {
            Toast.makeText(this, StringResourceIds.input_right_shop_name_tip, Toast.LENGTH_SHORT).show();
            return result;
        }

        // 开户银行、省份、区域、分行
        if (selectedBank == null || "-1".equals(selectedBank.getCode())) {
            Toast.makeText(this, StringResourceIds.select_bank_tip, Toast.LENGTH_SHORT).show();
            return result;
        }
        // Each bank flag equal to "1" makes the matching field required. A province with id -1
        // counts as unselected.
        if ("1".equals(selectedBank.getProvinceFlag())) {
            if ((selectedProvince == null || -1 == selectedProvince.getId())) {
                Toast.makeText(this, StringResourceIds.select_bankProvince_tip, Toast.LENGTH_SHORT).show();
                return result;
            }
        }
        if ("1".equals(selectedBank.getAreaFlag())) {
            // Typed text alone is enough. Free text in the area field passes even when no BankArea
            // was picked from the list; the sub-bank check below works the same way.
            if (selectedArea == null) {
                if (TextUtils.isEmpty(bankAreaEdit.getText().toString())) {
                    Toast.makeText(this, StringResourceIds.select_bankArea_tip, Toast.LENGTH_SHORT).show();
                    return result;
                }
            }
        }
        if ("1".equals(selectedBank.getSubBankFlag())) {
            if (selectedSubBank == null) {
                if (TextUtils.isEmpty(subBankEdit.getText().toString())) {
                    Toast.makeText(this, StringResourceIds.select_sub_bank_tip, Toast.LENGTH_SHORT).show();
                    return result;
                }
            }
        }

        // 卡号检测
        String cardNo = cardNoEdit.getText().toString().replace(" ", "");
        // Spaces are stripped before the check, so "1234 5678" is tested as "12345678". submitInfo
        // and handleResponse strip them the same way.
        if (!HexCodec.isValidCardNo(cardNo)) {
            Toast.makeText(this, StringResourceIds.input_right_card_no_tip, Toast.LENGTH_SHORT).show();
            return result;
        }

        return true;
    }

    final boolean submitInfo() {
        // Hashtable throws NullPointerException on a null value, so the optional ids below are
        // only added when non-empty.
        Hashtable<String, String> parameter = new Hashtable<String, String>();

        // Without a stored phone nothing is sent and false is returned after logging.
        final String phone = AccountStore.getPhone();
        if (TextUtils.isEmpty(phone)) {
            HpLogger.logError(tag, "phone null");
            return false;
        }
        final String userName = nameEdit.getText().toString();
        final String idCardNum = certNoEdit.getText().toString();
        final String shopName = shopNameEdit.getText().toString();
        final String cardNum = cardNoEdit.getText().toString().replace(" ", "");
        // selectedBank is dereferenced without a null check, so validateInput must have returned
        // true before this is called.
        final String bankCode = selectedBank.getCode();
        final String subBankCode = (selectedSubBank != null ? selectedSubBank.getCode() : null);
        final String province = (selectedProvince != null ? String.valueOf(selectedProvince.getId()) : null);
        final String area = (selectedArea != null ? String.valueOf(selectedArea.getId()) : null);
        String channel = AppSettings.channel;

        // Phone, name, ID number, shop name, card number and csn go through KeyExchanger.encrypt.
        // Bank code, province and area ids, channel and type are sent as plain strings.
        parameter.put("phone", KeyExchanger.getInstance().encrypt(phone, 1, null));
        parameter.put("name", KeyExchanger.getInstance().encrypt(userName, 1, null));
        parameter.put("certNo", KeyExchanger.getInstance().encrypt(idCardNum, 1, null));
        parameter.put("shopName", KeyExchanger.getInstance().encrypt(shopName, 1, null));
        parameter.put("cardNum", KeyExchanger.getInstance().encrypt(cardNum, 1, null));
        parameter.put("bankCode", bankCode);
        if (!TextUtils.isEmpty(subBankCode))
            parameter.put("subBankCode", subBankCode);
        if (!TextUtils.isEmpty(province)) {
            parameter.put("provinceId", province);
        }
        if (!TextUtils.isEmpty(area)) {
            parameter.put("areaId", area);
        }
        parameter.put("channel", channel);
        // The type is always "0" for this request.
        parameter.put("type", "0");
        String deviceId = BluetoothSupport.getCsn();
        parameter.put("csn", KeyExchanger.getInstance().encrypt(deviceId, 1, null));
        addLocationInfo(parameter, true);
        parameter.put("newBankFlag", newBankFlag);
        // The server reply arrives in handleResponse under "zztUCInfo.do". The true returned here
        // only means the request was dispatched.
        sendRequest(this, "zztUCInfo.do", parameter);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HpLogger.logObject(tag, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs init on the sub-bank edit each time the activity stops.
        subBankEdit.init();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 加载银行列表信息
        HpLogger.logError("composeDebug", "ComposeBaseInfo:" + bankAdapter.getCount());
        // bankAdapter is built in onCreate, which runs before onStart. The bank list is queried
        // only while the adapter is still empty; on a later start the existing list is kept and
        // the progress dialog is dismissed.
        if (bankAdapter.getCount() == 0) {

            queryBankList();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and views are looked up only after both calls.
        setContentView(LayoutIds.base_info_edit);
        super.onCreate(savedInstanceState);

        // 初始化UI控件列表
        nameEdit = (EditText) findViewById(ViewIds.name);
        certNoEdit = (EditText) findViewById(ViewIds.certNo);
        shopNameEdit = (EditText) findViewById(ViewIds.shop_name);
        // Attaches a ShopNameTextWatcher to the shop name field.
        shopNameEdit.addTextChangedListener(new ShopNameTextWatcher(this));
        bankSpinner = (Spinner) findViewById(ViewIds.main_bank_spinner);
        provinceSpinner = (Spinner) findViewById(ViewIds.opening_provinces_spinner);
        bankAreaEdit = (HPBankAreaEditView) findViewById(ViewIds.opening_city_edit);
        subBankEdit = (HPSubBankEditView) findViewById(ViewIds.sub_bank);
        cardNoEdit = (EditText) findViewById(ViewIds.card_no);

        // The province, city and sub-bank rows and their separator lines are package-visible
        // fields, so other classes in this package can reach them.
        provincesRow = findViewById(ViewIds.opening_provinces);
        cityRow = findViewById(ViewIds.opening_city_view);
        subBankRow = findViewById(ViewIds.opening_sub_bank);
        provincesLineView = findViewById(ViewIds.opening_provinces_line);
        cityLineView = findViewById(ViewIds.opening_city_line);
        subBankLineView = findViewById(ViewIds.opening_sub_bank_line);

        TextView titleBar = (TextView) findViewById(ViewIds.title);
        titleBar.setText(StringResourceIds.compose_base_info_title);

        // The re-upload action shows the warning, shows the failure text from AccountStore and
        // prefills the form. Any other launch hides the warning and the swipe-card button.
        if (this.getIntent() != null && "com.android.hpzztong.rehpcomposebaseinfo".equals(getIntent().getAction())) {
            View text = findViewById(ViewIds.reupload_warning);
            text.setVisibility(View.VISIBLE);

            TextView textView = (TextView) findViewById(ViewIds.tv_failDes);
            textView.setText(AccountStore.getFailDesc());

            // Besides filling the text fields, this leaves "bankCode" and "provinceId" extras for
            // the list callbacks to preselect spinner rows later.
            fillFromIntent();
        } else {
            View text = findViewById(ViewIds.reupload_warning);
            text.setVisibility(View.GONE);
            View swipe = findViewById(ViewIds.swipeCard);
            swipe.setVisibility(View.GONE);
        }

        View nextButton = findViewById(ViewIds.nextButton);
        // The submit listener is wrapped by HexCodec.throttleClick with an argument of 1000 before
        // being attached.
        nextButton.setOnClickListener(HexCodec.throttleClick(1000, new ComposeSubmitClickListener(this)));

        bankAdapter = new BankAdapter(this);
        bankSpinner.setAdapter(bankAdapter);

        bankSpinner.setOnItemSelectedListener(bankSelectedListener);

        provinceAdapter = new ProvinceAdapter(this);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(provinceSelectedListener);

        // Registers this activity as the listener of both edit views, so picks arrive in
        // onBankSelected and onSubBankSelected.
        bankAreaEdit.addTextChangedListener(areaWatcher);
        bankAreaEdit.setLisenter(this);
        subBankEdit.addTextChangedListener(subBankWatcher);
        subBankEdit.setLisenter(this);
        inputHelper = new ComposeMessageHandler(this);

        View swipeB = findViewById(ViewIds.swipeCard);
        // The swipe button gets its listener even when it was hidden above.
        swipeB.setOnClickListener(new ComposeSwipeClickListener(this));
    }

    // 支行输入监听器
    private TextWatcher subBankWatcher = new BankTextWatcher(this);
    // 区域选择监听器
    private TextWatcher areaWatcher = new ProvinceTextWatcher(this);

    // 银行信息选择监听器
    private AdapterView.OnItemSelectedListener bankSelectedListener = new BankSpinnerListener(this);

    // 开户省选择监听器
    private AdapterView.OnItemSelectedListener provinceSelectedListener = new ProvinceSpinnerListener(this);

    View provincesRow;
    View cityRow;
    View subBankRow;
    View provincesLineView;
    View cityLineView;
    View subBankLineView;

    /**
     * The watcher is detached while the text is cleared, so clearing is not handled as user input.
     * It is attached again afterwards; clearArea follows the same order.
     */
    final void clearSubBank() {
        subBankEdit.removeTextChangedListener(subBankWatcher);
        subBankEdit.setText("");
        selectedSubBank = null;
        subBankEdit.addTextChangedListener(subBankWatcher);
    }

    final void clearArea() {
        bankAreaEdit.removeTextChangedListener(areaWatcher);
        bankAreaEdit.setText("");
        selectedArea = null;
        bankAreaEdit.addTextChangedListener(areaWatcher);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the base behaviour runs here. The selected* fields are neither saved nor restored.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // 是否全是汉字
    final boolean isAllChinese(String editStr) {
        // Returns false at the first character outside the accepted blocks. Otherwise it returns
        // true, so "张三" gives true, "张3" gives false and an empty string gives true.
        boolean result = false;
        char cs[] = editStr.toCharArray();
        for (int i = 0; i < editStr.length(); i++) {
            if (!isChineseChar(cs[i])) {
                return result;
            }
        }
        return !result;
    }

    // 是否汉字
    private boolean isChineseChar(char c) {
        // Besides CJK ideographs, characters in the punctuation and full-width blocks also count,
        // so '，', '—' and the full-width 'Ａ' are accepted.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS));
    }

    private void fillFromIntent() {
        // Reads the values that handleResponse stored in the intent on a previous submission.
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String certNo = intent.getStringExtra("certNo");
        String shopName = intent.getStringExtra("shopName");
        String cardNum = intent.getStringExtra("cardNum");

        nameEdit.setText(name);
        certNoEdit.setText(certNo);
        shopNameEdit.setText(shopName);
        cardNoEdit.setText(cardNum);

        String subBankCode = intent.getStringExtra("subBankCode");

        HpLogger.logError("composeDebug", "autoFill:" + subBankCode);
        String subBankName = intent.getStringExtra("subBankName");
        // A sub-bank is rebuilt only when both its code and its name are present, and it is then
        // shown in the edit field.
        if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
            selectedSubBank = new BankInfo();
            selectedSubBank.setCode(subBankCode);
            selectedSubBank.setName(subBankName);
            subBankEdit.setText(subBankName);
        }

        String provinceId = intent.getStringExtra("provinceId");
        String provinceName2 = intent.getStringExtra("provinceName");
        if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName2)) {
            HpLogger.logError("autoFill", "provinceId:" + provinceId);
            selectedProvince = new BankProvince();
            // Integer.parseInt throws NumberFormatException for a non-numeric id. The province is
            // not put into the spinner here; onProvinceListLoaded selects it by the "provinceId"
            // extra once the list arrives.
            selectedProvince.setId(Integer.parseInt(provinceId));
            selectedProvince.setName(provinceName2);
            intent.putExtra("bank_province_name_backup", provinceName2);
        }

        String areaId = intent.getStringExtra("areaId");
        String areaName = intent.getStringExtra("areaName");
        HpLogger.logError("autoFill", "areaId:" + areaId);
        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
            selectedArea = new BankArea();
            selectedArea.setId(Integer.parseInt(areaId));
            selectedArea.setName(areaName);
            bankAreaEdit.setText(areaName);
        }

        // bankName
        intent.putExtra(bankNameBackupKey, intent.getStringExtra("bankName"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Request code 1 writes the returned "account" extra into the card number field. A
        // cancelled result or null data leaves the field unchanged, and other codes go to the base
        // class.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode && i != null) {
                cardNoEdit.setText(i.getStringExtra("account"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, i);
        }
    }

    @Override
    protected boolean keepsScreenOn() {
        // Returns false.
        return false;
    }

    // 加载bankList
    @Override
    public void onBankListLoaded(List<BankInfo> data, String apiMethod) {

        // One callback serves both the bank list and the sub-bank list, told apart by apiMethod.
        if ("zztBankList.do".equals(apiMethod)) {

            dismissProgressDialog();

            Intent intent = getIntent();
            String backupKey = "bankCode";
            // Preselection uses a linear search by code. With codes [A, B, C] and extra "B" the
            // loop stops at i=1; with extra "Z" it ends at i=3, which equals the size, so the
            // first bank is chosen.
            String backupValue = intent.getStringExtra(backupKey);
            bankAdapter.setData(data);
            bankSpinner.setAdapter(bankAdapter);

            if (!TextUtils.isEmpty(backupValue)) {

                HpLogger.logInfo("sss", "onBanksLoad-------" + backupValue);
                int i = 0;
                for (; i < data.size(); i++) {
                    BankInfo bank = data.get(i);
                    if (bank.getCode().equals(backupValue)) {
                        break;
                    }
                }

                if (i == data.size()) {
                    i = 0;
                }
                selectedBank = data.get(i);
                bankSpinner.setSelection(i);
                // The stash is cleared after use, so a later reload of the list does not reapply
                // it.
                intent.putExtra(backupKey, "");
            } else {
                // With no stash, the index passed is the adapter's count.
                bankSpinner.setSelection(bankAdapter.getCount());
            }

        } else if ("zztSubBankList.do".equals(apiMethod)) {
            subBankEdit.setBanks(data);
        }
    }

    @Override
    public boolean handleResponse(String apiMethod, Hashtable<String, Object> data, boolean direct) {

        // The base class sees the response first. Navigation happens only when the base left it
        // unhandled and the method is "zztUCInfo.do".
        boolean handled = super.handleResponse(apiMethod, data, direct);

        if (!handled) {
            if ("zztUCInfo.do".equals(apiMethod)) {
                Intent intent = getIntent();
                // The activity's own launch intent is changed and reused. Afterwards its action is
                // null, it targets PrepareImage, and it keeps every earlier extra plus those added
                // below.
                intent.setAction(null);
                intent.setClass(this, PrepareImage.class);

                final String userName = nameEdit.getText().toString();
                final String idCardNum = certNoEdit.getText().toString();
                final String shopName = shopNameEdit.getText().toString();
                final String cardNum = cardNoEdit.getText().toString().replace(" ", "");
                final String bankCode = selectedBank.getCode();
                String subBankCode = null;
                String subBankName = null;
                if (null != selectedSubBank) {
                    subBankCode = selectedSubBank.getCode();
                    subBankName = selectedSubBank.getName();
                }
                String provinceId = null;
                String provinceName = null;
                if (null != selectedProvince) {
                    provinceId = String.valueOf(selectedProvince.getId());
                    provinceName = selectedProvince.getName();
                }
                String areaId = null;
                String areaName = null;
                if (null != selectedArea) {
                    areaId = String.valueOf(selectedArea.getId());
                    areaName = selectedArea.getName();
                }
                // The area and sub-bank names are taken from the edit fields, not from the
                // selected objects, so typed text travels on. The ids come from the selected
                // objects and may be null.
                String tempAreaName = bankAreaEdit.getText().toString();
                String tempSubBankName = subBankEdit.getText().toString();

                intent.putExtra("name", userName);
                intent.putExtra("certNo", idCardNum);
                intent.putExtra("shopName", shopName);
                intent.putExtra("cardNum", cardNum);
                intent.putExtra("bankCode", bankCode);
                intent.putExtra("bankName", selectedBank.getName());

                // A bank flag of "1" means validateInput required the field. Any other flag stores
                // empty strings, which fillFromIntent treats as absent.
                if (selectedBank.getProvinceFlag().equals("1")) {
                    intent.putExtra("provinceName", selectedProvince.getName());
                    intent.putExtra("provinceId", provinceId);
                } else {
                    intent.putExtra("provinceName", "");
                    intent.putExtra("provinceId", "");
                }

                if (selectedBank.getAreaFlag().equals("1")) {
                    intent.putExtra("areaId", areaId);
                    intent.putExtra("areaName", tempAreaName);
                } else {
                    intent.putExtra("areaId", "");
                    intent.putExtra("areaName", "");
                }

                if (selectedBank.getSubBankFlag().equals("1")) {
                    intent.putExtra("subBankCode", subBankCode);
                    intent.putExtra("subBankName", tempSubBankName);
                } else {
                    intent.putExtra("subBankCode", "");
                    intent.putExtra("subBankName", "");
                }

                startActivity(intent);
            }
        }
        // Returns the base class's result, so a handled submission that navigated still returns
        // false.
        return handled;
    }

    @Override
    public void finishActivity() {
        Intent intent = getIntent();
        // When "from_reg_result" is set, the back action opens the transfer screen instead of
        // finishing.
        boolean lastestFlag = intent.getBooleanExtra("from_reg_result", false);
        if (lastestFlag) {
            this.openTransferScreen((View) null);
        } else {
            super.finishActivity();
        }
    }

    // 加载省份列表
    @Override
    public void onProvinceListLoaded(List<BankProvince> data, String apiMethod) {

        if ("zztBankProvinceList.do".equals(apiMethod)) {

            dismissProgressDialog();
            Intent intent = getIntent();
            String backupKey = "provinceId";
            String backupValue = intent.getStringExtra(backupKey);

            HpLogger.logError("composeDebug", "bankProvinceName:" + backupValue);
            provinceAdapter.setData(data);

            provinceSpinner.setAdapter(provinceAdapter);
            if (!TextUtils.isEmpty(backupValue)) {
                int i = 0;
                for (; i < data.size(); i++) {
                    BankProvince bankProvince = data.get(i);
                    // Ids are compared as strings, so province id 11 matches the extra "11". No
                    // match falls back to the first province, as in the bank search.
                    if (String.valueOf(bankProvince.getId()).equals(backupValue)) {
                        break;
                    }
                }

                if (i == data.size()) {
                    i = 0;
                }
                selectedProvince = data.get(i);
                provinceSpinner.setSelection(i);

                // Both province extras are cleared so a later reload does not reapply them.
                intent.putExtra(backupKey, "");
                intent.putExtra("provinceName", "");
            } else {
                provinceSpinner.setSelection(provinceAdapter.getCount());
            }

        }
    }

    @Override
    public void onSubBankSelected(BankInfo subBank) {
        // The watcher is detached around setText so a picked sub-bank is not handled as typing. A
        // null pick clears both the selection and the text.
        subBankEdit.removeTextChangedListener(subBankWatcher);
        if (subBank != null) {
            selectedSubBank = subBank;
            subBankEdit.setText(subBank.getName());
        } else {
            selectedSubBank = null;
            subBankEdit.setText("");
        }
        subBankEdit.addTextChangedListener(subBankWatcher);
    }

    // 加载开户区域列表
    @Override
    public void onBankAreaListLoaded(List<BankArea> data, String apiMethod) {

        // Ignores any other apiMethod.
        if ("zztBankAreaList.do".equals(apiMethod)) {
            bankAreaEdit.setBanks(data);
        }
    }

    @Override
    public void onBankSelected(BankArea area) {
        // Receives a BankArea and updates the area field, with the watcher detached during
        // setText, the same as onSubBankSelected.
        bankAreaEdit.removeTextChangedListener(areaWatcher);
        if (area != null) {
            selectedArea = area;
            bankAreaEdit.setText(area.getName());
        } else {
            selectedArea = null;
            bankAreaEdit.setText("");
        }
        bankAreaEdit.addTextChangedListener(areaWatcher);

    }
}
