/*
 * Shows a failed transfer bill taken from the "bill" Intent extra: shop name, transfer type,
 * serial number, reformatted time, card numbers, amount and the server's failure message. All of
 * the work happens once in onCreate.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midario.framework.async.DateFormatter;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.model.BillEntry;

/**
 * 转账失败账单展示页面
 * 
 *
 */
public class TransferFailure extends ZZTong implements View.OnClickListener {
	private TextView titleView;    //标题栏标题
	private TextView businessInfoView; //商户信息
	private TextView transTypeView;	//交易类型
	private TextView serialNoView; //流水号
	private TextView timeView;		//日期和时间
	private TextView cardView;	//卡号（转出卡卡号/信用卡卡号（仅信用卡账单））
	private TextView totalView; //总金额
	private TextView failureView;	//失败信息

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.trans_failure_bill);
		super.onCreate(savedInstanceState);
		
		titleView = (TextView) this.findViewById(ViewIds.title);
		businessInfoView = (TextView) this.findViewById(ViewIds.businessInfotv);
		transTypeView = (TextView) this.findViewById(ViewIds.transType);
		serialNoView = (TextView) this.findViewById(ViewIds.transSn);
		timeView = (TextView) this.findViewById(ViewIds.transTime);
		cardView = (TextView) this.findViewById(ViewIds.consumerCard);
		totalView = (TextView) this.findViewById(ViewIds.transtotal);
		failureView = (TextView) this.findViewById(ViewIds.transfailuretv);
		titleView.setText(StringResourceIds.trans_details);
		titleView.setTextSize(20);
		// The caller must supply the "bill" extra, because every line below reads from it without
		// a null check.
		BillEntry bill = (BillEntry) getIntent().getSerializableExtra("bill");
		businessInfoView.setText(AccountStore.getShopName());
		transTypeView.setText(StringResourceIds.account_transfer);
		serialNoView.setText(bill.getTransSn());
		// The bill time is stored as yyyyMMddHHmmss and is reparsed here to be shown as yyyy-MM-dd
		// HH:mm:ss.
		timeView.setText(DateFormatter.format(DateFormatter.parse(bill.getTransTime(), "yyyyMMddHHmmss"),
				"yyyy-MM-dd HH:mm:ss"));
		// With a credit card number the line reads "<out card> /<credit card>"; without one it
		// shows the out card alone.
		if (TextUtils.isEmpty(bill.getCreditCardNo())) {
			cardView.setText(bill.getCardNoOut());
		} else {
			cardView.setText(bill.getCardNoOut() + " /" + bill.getCreditCardNo());
		}
		// Only the principal is shown, in cents divided by 100: 12345 becomes 123.45 before
		// formatting. The fee is not added here, unlike in TradingResults.
		totalView.setText(HexCodec.formatAmount(bill.getAmount() / 100.0));
		failureView.setText(bill.getResultMessage());
	}
}
