/*
 * Card-transfer amount entry screen. Each onStart asks the server for the lowest allowed transfer
 * amount. handleResponse stores the reply in minimumAmount. onConfirm compares the typed amount,
 * scaled by 100, against that stored minimum. It then either shows a toast with the minimum or
 * starts a NORMAL_TRANS transaction with SendAmountRunnable.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.swiper.TransMode;

import java.util.Hashtable;

/**
 * 卡转账界面
 *
 */
public class InputPaymentAmount extends AbstractKeyboardInputAmount {

    /**
     * Stored in hundredths of the typed unit. It stays 0 until the server reply arrives, so until
     * then any non-negative amount passes the check in onConfirm.
     */
    private Double minimumAmount = 0d;

    private void initViews() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("version", AppSettings.version);
        params.put("platform", "ANDROID");
        params.put("channel", AppSettings.channel);

        this.sendRequest(this, "zztGetLowestAccountTransferAmount.do", params, true);
    }

    @Override
    public boolean handleResponse(String functionName,
                                  Hashtable<String, Object> requestParams, boolean isProcessing) {
        // The base class handles the reply first; if it returns true, the reply is treated as
        // consumed and nothing is parsed here.
        if (super.handleResponse(functionName, requestParams, isProcessing)) {
            return true;
        }

        if ("zztGetLowestAccountTransferAmount.do".equals(functionName)) {
            byte[] resultData = (byte[]) requestParams.get("respData");
            DataTable tbl = com.midario.framework.LuaTableUtil
                    .parseLuaTableFormat(resultData, this.isProcessing);
            // The parsed table must hold a Double under "amount". For example, 1000 here means a
            // typed minimum of 10.
            minimumAmount = (Double) tbl.get("amount");
            return true;
        }

        return false;
    }

    @Override
    protected boolean onConfirm() {
        if (this.checkDevice(this, true)) {

            String amountString = this.amountView.getText().toString();

            if (!TextUtils.isEmpty(amountString)) {
                double amount = Double.parseDouble(amountString);
                // Worked example with minimumAmount 1000: typing "9.5" gives 950, which is below
                // 1000, so the toast shows 10.0. Typing "10" gives 1000, which is not below, so
                // the transaction starts.
                if (amount * 100 < minimumAmount) {
                    Toast.makeText(
                            this,
                            this.getString(StringResourceIds.min_transfer_alert,
                                    minimumAmount / 100), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    this.startTransaction(TransMode.NORMAL_TRANS,
                            new SendAmountRunnable(this, amount));
                    // True is returned only on this path. A failed device check, empty input or an
                    // amount under the minimum all fall through to false.
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    protected void afterInit() {
        ((TextView) this.findViewById(ViewIds.title))
                .setText(StringResourceIds.tab_transfer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.doubleBackExit = true;
        super.onCreate(savedInstanceState);
        // The device is checked again, with true, each time the user confirms.
        this.checkDevice(this, false);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The minimum is requested on every start, so it is refreshed whenever the user returns to
        // this screen.
        this.initViews();

    }

}
