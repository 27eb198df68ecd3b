/*
 * Shows a menu of four rows: cash flow, fast transfer, balance inquiry and credit-card repayment.
 * onCreate sets the layout and tab, then binds every row to this activity as its click listener.
 * onClick picks the row by view id. Cash flow opens QueryBills directly. The other three rows each
 * start a transaction through the base class's startTransaction, passing a runnable that carries
 * an action byte.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.swiper.TransMode;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;

import java.util.Hashtable;

/**
 * 现金流入、快速转账、余额查询、信用卡还款
 *
 */
public class HpFunctionActivity extends ZZTong implements View.OnClickListener {
    private TextView titleView;
    private TableRow cashflowRow;
    private TableRow fastTransferRow;
    private TableRow balanceInquiryRow;
    private TableRow repaymentRow;

    /**
     * Always uses SUPER_TRANS mode, whatever the config says. The action byte is handed to
     * StartTransferRunnable unchanged; onClick passes 15 for fast transfer and 16 for card
     * repayment.
     */
    private void startTransaction(byte action) {
        this.startTransaction(TransMode.SUPER_TRANS,
                new StartTransferRunnable(this, action));
    }

    /**
     * Unlike startTransaction above, the mode here depends on ZZTConfig.transConfig.superTrans:
     * true gives SUPER_TRANS and false gives NORMAL_TRANS. The (byte) cast makes the stored
     * "action" value a boxed Byte holding 10, not an Integer.
     */
    private void queryBalance() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("action", (byte) 10);

        this.startTransaction(
                ZZTConfig.transConfig.superTrans ? TransMode.SUPER_TRANS
                        : TransMode.NORMAL_TRANS, new OpenVposRunnable(this,
                        params));
    }

    @Override
    protected boolean isFullscreen() {
        // This screen does not listen to the card reader: each guarded row checks the reader when
        // it is clicked instead.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, for every row, before routing by id.
        super.onClick(v);
        int id = v.getId();

        // Only the cashflow row opens without a login check. The other three rows need
        // checkDevice(this, true) to pass and the stored login status to be SUCCESS. With any other
        // status, a cancelable tip dialog is shown, with a different message for each row.
        if (id == ViewIds.cashflow) {
            this.startActivity(new Intent(this, QueryBills.class));
        } else if (id == ViewIds.fastTransfer) {
            if (this.checkDevice(this, true)) {
                if (LoginStatus.SUCCESS == AccountStore
                        .getLoginStatus()) {
                    this.startTransaction((byte) 15);
                } else {
                    this.showCancelableDialog(this,
                            this.getString(StringResourceIds.tip),
                            this.getString(StringResourceIds.toast_need_upload));
                }
            }
        } else if (id == ViewIds.balanceInquiry) {
            if (true == this.checkDevice(this, true)) {
                if (LoginStatus.SUCCESS == AccountStore
                        .getLoginStatus()) {
                    this.queryBalance();
                } else {
                    this.showCancelableDialog(this,
                            this.getString(StringResourceIds.tip),
                            this.getString(StringResourceIds.toast_need_upload_balance));
                }
            }
        } else if (id == ViewIds.repayment_CreditCard) {
            if (this.checkDevice(this, true)) {
                if (LoginStatus.SUCCESS == AccountStore
                        .getLoginStatus()) {
                    this.startTransaction((byte) 16);
                } else {
                    this.showCancelableDialog(this,
                            this.getString(StringResourceIds.tip),
                            this.getString(StringResourceIds.toast_need_upload_creditcard));
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag, the content view and the tab are all set before super.onCreate, so the base
        // class's onCreate runs with the layout already in place.
        this.doubleBackExit = true;

        this.setContentView(LayoutIds.hp_function);
        this.selectTab(TextAlignment.RIGHT);
        super.onCreate(savedInstanceState);
        // These lookups depend on setContentView having already run; above it they would return
        // null and the casts and calls below would fail.
        this.titleView = (TextView) this.findViewById(ViewIds.title);
        this.titleView.setText(this
                .getString(StringResourceIds.tab_function));

        this.cashflowRow = (TableRow) this.findViewById(ViewIds.cashflow);
        this.fastTransferRow = (TableRow) this
                .findViewById(ViewIds.fastTransfer);
        this.balanceInquiryRow = (TableRow) this
                .findViewById(ViewIds.balanceInquiry);
        this.repaymentRow = (TableRow) this
                .findViewById(ViewIds.repayment_CreditCard);

        // All four rows share this one listener, so onClick must tell them apart by view id alone.
        this.cashflowRow.setOnClickListener(this);
        this.fastTransferRow.setOnClickListener(this);
        this.balanceInquiryRow.setOnClickListener(this);
        this.repaymentRow.setOnClickListener(this);

    }

}
