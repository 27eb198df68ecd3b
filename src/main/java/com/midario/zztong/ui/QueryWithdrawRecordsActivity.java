/*
 * Lets the user pick a start day and an end day, then pages through the withdrawal records
 * returned by the zztNewQueryRWDRecords.do request, five per page. initViews builds one
 * date-picker dialog and attaches two views to the list: a header with the date rows, the query
 * button and the totals, and a footer with the paging buttons. onClick(View) sets pageNo and calls
 * queryRecords once checkDateRange passes. handleResponse fills the totals, replaces the list
 * adapter with the new page, and enables or disables the previous and next buttons from pageNo and
 * totalPages. pageNo, totalPages, startDate and endDate are shared by the click handlers and the
 * response handler.
 */
package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.DateFormatter;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.adapter.WithdrawRecordsAdapter;
import com.midario.zztong.hp.model.WithdrawRecord;
import com.midario.zztong.hp.ui.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryWithdrawRecordsActivity extends ZZTong implements
		DialogInterface.OnClickListener {
	/**
	 * One dialog serves both date rows, and selectingStartDate tells onClick(DialogInterface, int)
	 * which date receives the picked day.
	 */
	private AlertDialog datePickerDialog;
	private DatePicker datePicker;
	private TextView startDateText, endDateText;
	/**
	 * startDate is midnight of its day and endDate is the last millisecond of its day, so a range
	 * with both on the same day covers that whole day.
	 */
	private Date startDate, endDate;
	private QueryWithdrawRecordsActivity activity;
	private ListView recordsListView;
	private boolean selectingStartDate = false;
	WithdrawRecordsAdapter adapter;
	private LinearLayout footerView;
	/**
	 * Sent as the pageSize request parameter, and kept as a string because the parameter table
	 * holds only strings.
	 */
	private final String pageSize = "5";
	private Button firstPageButton, endPageButton, nextPageButton,lastPageButton;
	private TextView pageInfoText;
	/**
	 * One-based number of the page being requested or shown; the query button and the first-page
	 * button reset it to 1.
	 */
	private int pageNo = 1;
	/**
	 * Set from the totalPages value of each response; before any response it is -1.0, which the
	 * last-page button turns into page 1 through Math.max.
	 */
	private Double totalPages = -1.0;
	private List<WithdrawRecord> records;
	private Handler handler = new QueryWithdrawRecordsHandler(this);
	private TextView titleText;
	private TextView applyTotalText,quotaTotalText,itemsText;
	private View headerInfoView;

	
	/**
	 * Shows a tip dialog and returns false at the first failing check, in this order: no start
	 * date, no end date, or a start after the end; equal dates pass.
	 */
	private boolean checkDateRange() {
		boolean ok = false;
		if (startDate == null) {
			DialogHelper.showDialog(this, StringResourceIds.tip,
					StringResourceIds.select_start_date_tip);
		} else if (endDate == null) {
			DialogHelper.showDialog(this, StringResourceIds.tip,
					StringResourceIds.select_end_date_tip);
		} else if (startDate.after(endDate)) {
			DialogHelper.showDialog(this, StringResourceIds.tip,
					StringResourceIds.select_date_tip);
		} else {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Builds the paging request from the given range: both dates are formatted to 14 digits from
	 * year to second, the account is encrypted, and the reply arrives in handleResponse.
	 */
	public void queryRecords(Date startDate, Date endDate, int pageNo,
			String pageSize) {
		String account = AccountStore.getAccount();
		String channel = AppSettings.channel;
		String method = "zztNewQueryRWDRecords.do";

		Hashtable<String, String> params = new Hashtable<String, String>(6);

		String startDateStr = DateFormatter.format(startDate,
				"yyyyMMddHHmmss");
		String endDateStr = DateFormatter.format(endDate,
				"yyyyMMddHHmmss");
		params.put("startTime", startDateStr);
		params.put("endTime", endDateStr);
		params.put("account",
				KeyExchanger.getInstance().encrypt(account, 1, null));
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize);
		params.put("channel", channel);
		sendRequest(this, method, params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.midario.zztong.ui.ZZTong#handleResponse(java.lang.String,java.util
	 * .Hashtable, boolean)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleResponse(String method,
			Hashtable<String, Object> respValues, boolean isSuccess) {
		// The base handler's result replaces the incoming flag, which is passed to it as true; a
		// true result leaves nothing for this method to do, and a false one means the body is
		// parsed below.
		isSuccess = super.handleResponse(method, respValues, true);
		boolean result =true;
		if (isSuccess) {
				//do nothing
		} else {
			byte[] body = (byte[]) respValues.get("respData");
			DataTable luaTable = LuaTableUtil.parseLuaTableFormat(body,
					isProcessing);
			// Any responseCode in the body is handled as an error: its errMessage is logged and
			// shown, and the method returns false without touching the list.
			Double repCode = (Double) luaTable.get("responseCode");
			if (repCode != null) {
                result = false;
                String errMsg = (String) luaTable.get("errMessage");
                HpLogger.logError("netResponse", "errMsg:" + errMsg);
                DialogHelper.showDialog(this, null, errMsg, false, null);
                return result;
            }
						
			Double items =(Double)luaTable.get("items");
			
			// A missing item count is shown as 0.
			if(items==null){
				items=0D;
			}
			itemsText.setText(Html.fromHtml(getString(StringResourceIds.withdraw_records,getResources().getColor(ColorResources.light_blue),items.intValue())));
			
			totalPages = (Double)luaTable.get("totalPages");
			Double applyAmounts =(Double)luaTable.get("applyAmounts");
			Double amounts =(Double)luaTable.get("amounts");
			// Both totals are divided by 100 for display, so an applyAmounts of 12345 shows as
			// 123.45.
			applyTotalText.setText(Html.fromHtml(getString(StringResourceIds.withdraw_apply_total,getResources().getColor(ColorResources.light_blue),(applyAmounts/100d))));
			quotaTotalText.setText(Html.fromHtml(getString(StringResourceIds.withdraw_quota_total,getResources().getColor(ColorResources.light_blue),(amounts/100D))));
			
			DataTable list = (DataTable) luaTable.get("list");
			// The vector is built before the null check on list; the empty-page branch below
			// handles a vector that is null or empty.
			Vector<DataTable> tableVector = LuaTableUtil.toTableVector(list);   
			if(list!=null){
				// Each page gets a fresh list and a fresh adapter, so rows from earlier pages are
				// dropped, not appended to.
				records= new ArrayList<WithdrawRecord>();
				adapter = new WithdrawRecordsAdapter(this,records);
				recordsListView.setAdapter(adapter);
				for (DataTable tmpTable : tableVector) {
					WithdrawRecord record = HexCodec.parseWithdrawRecord(tmpTable);
					records.add(record);
				}
				  
			}  
			// No rows: a tip dialog is shown and the list is cleared; the footer is hidden only
			// below page 2, so a later page keeps its paging buttons.
			if(tableVector==null||tableVector.size()==0){
				DialogHelper.showDialog(this,
						StringResourceIds.tip, StringResourceIds.no_wd_data);
				List<WithdrawRecord> emptyList = new ArrayList<WithdrawRecord>();
				adapter = new WithdrawRecordsAdapter(this,emptyList);
				recordsListView.setAdapter(adapter);
				result = false;
				if(pageNo<2){
					footerView.setVisibility(View.GONE);
				}
				return result;
			}
			// The footer label reads page N of M; for example, pageNo 2 with totalPages 4.0 gives
			// 第2页 共4页.
			pageInfoText.setText("第"+pageNo+"页  "+"共"+totalPages.intValue()+"页");
			handler.sendMessage(handler.obtainMessage());
			footerView.setVisibility(View.VISIBLE);
			
			// The previous-page button is disabled on page 1.
			if(pageNo==1){
				lastPageButton.setEnabled(false);
			}else{
				lastPageButton.setEnabled(true);
			}
			// The int page is compared with the unboxed double total, so page 3 of 3.0 disables
			// the next button.
			if(pageNo==totalPages){
				nextPageButton.setEnabled(false);
			}else{
				nextPageButton.setEnabled(true);
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.midario.zztong.ui.ZZTong#keepsScreenOn()
	 */
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	public void initViews() {
		activity = this;
		// The DatePicker is created in code and handed to the dialog; onClick(DialogInterface,
		// int) reads its year, month and day.
		datePicker = new DatePicker(this);

		// The activity listens to both dialog buttons, but only the positive button has an effect
		// in onClick(DialogInterface, int).
		datePickerDialog = new AlertDialog.Builder(this)
				.setTitle(StringResourceIds.select_date).setView(datePicker)
				.setPositiveButton(StringResourceIds.ok, this)
				.setNegativeButton(StringResourceIds.cancel, this).create();
		findViewById(ViewIds.left_bar).setOnClickListener(this);
		titleText =(TextView) findViewById(ViewIds.title);
		titleText.setText(this.getString(StringResourceIds.withdraw_records_title));
		recordsListView = (ListView) findViewById(ViewIds.queryBillsListView);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout headerView = (LinearLayout) inflater.inflate(
				LayoutIds.wd_query_header, null);
		headerView.findViewById(ViewIds.queryButton).setOnClickListener(this);
		headerView.findViewById(ViewIds.startDateRow).setOnClickListener(this);
		headerView.findViewById(ViewIds.endDateRow).setOnClickListener(this);

		// Formatting today as yyyyMMdd and parsing it back drops the time of day, giving today's
		// midnight.
		Date now = DateFormatter.parse(DateFormatter.format(new Date(),
				"yyyyMMdd"), "yyyyMMdd");

		startDateText = (TextView) headerView
				.findViewById(ViewIds.startDateShowTextView);
		endDateText = (TextView) headerView
				.findViewById(ViewIds.endDateShowTextView);

		startDateText.setText(DateFormatter.format(now, "yyyy-MM-dd"));
		startDate = now;

		endDateText.setText(DateFormatter.format(now, "yyyy-MM-dd"));
		// Adding one day in milliseconds (86,400,000) and subtracting one gives 23:59:59.999 of
		// the same day; the product fits in an int.
		endDate = new Date(now.getTime() + 1000 * 3600 * 24 - 1);

		footerView = (LinearLayout) inflater
				.inflate(LayoutIds.more_item, null);
		pageInfoText = (TextView) footerView.findViewById(ViewIds.tvPageInfo);
		firstPageButton = (Button) footerView.findViewById(ViewIds.btnIndex);
		endPageButton = (Button) footerView.findViewById(ViewIds.btnEnd);
		lastPageButton = (Button) footerView.findViewById(ViewIds.btnLast);
		nextPageButton = (Button) footerView.findViewById(ViewIds.btnNext);

		firstPageButton.setOnClickListener(this);
		endPageButton.setOnClickListener(this);
		lastPageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		

		// Header and footer are added before setAdapter, which older ListView versions require;
		// adapter is still null at this point until the first response.
		recordsListView.addHeaderView(headerView);
		recordsListView.addFooterView(footerView);
		recordsListView.setAdapter(adapter);
		
		quotaTotalText =(TextView)headerView.findViewById(ViewIds.tvWdAmounts);
		quotaTotalText.setText("");
		applyTotalText =(TextView)headerView.findViewById(ViewIds.tvRwdAmounts);
		applyTotalText.setText("");
				
		headerInfoView =headerView.findViewById(ViewIds.wd_header_info);
		
		itemsText =(TextView)headerView.findViewById(ViewIds.tvItems);
		itemsText.setText("");
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// clearFocus makes the picker commit any value still being typed before it is read.
			datePicker.clearFocus();
			Calendar c = Calendar.getInstance();
			// clear zeroes every field, so the resulting time is midnight of the picked day;
			// DatePicker months are zero-based, like Calendar.MONTH.
			c.clear();
			c.set(Calendar.YEAR, datePicker.getYear());
			c.set(Calendar.MONTH, datePicker.getMonth());
			c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			if (selectingStartDate) {
				startDateText.setText(DateFormatter.format(c.getTime(),
						"yyyy-MM-dd"));
				startDate = c.getTime();
			} else {
				endDateText
						.setText(DateFormatter.format(c.getTime(), "yyyy-MM-dd"));
				// The end date moves to the last millisecond of the picked day, the same as in
				// initViews.
				endDate = new Date(c.getTimeInMillis() + 1000 * 3600 * 24 - 1);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == ViewIds.startDateRow) {// 选择开始时间
			selectingStartDate = true;
			datePickerDialog.show();
		} else if (id == ViewIds.endDateRow) {
			selectingStartDate = false;
			datePickerDialog.show();
		} else if (id == ViewIds.queryButton||id == ViewIds.btnIndex) {//btnIndex = first page
			//重置页面为1
			pageNo =1;
			// 查询
			if (checkDateRange()) {
				queryRecords(startDate, endDate, pageNo, pageSize);
			}
		} else if (id == ViewIds.btnNext) {
			// No upper bound is applied here; handleResponse disables the next button on the last
			// page.
			pageNo++;
			// 查询
			if (checkDateRange()) {
				queryRecords(startDate, endDate, pageNo, pageSize);
			}
		}else if (id == ViewIds.btnLast) {
			// Goes back one page, never below page 1.
			pageNo = Math.max(1, pageNo - 1);
			// 查询
			if (checkDateRange()) {
				queryRecords(startDate, endDate, pageNo, pageSize);
			}
		}else if (id == ViewIds.btnEnd) {//最后一页
			// Jumps to the last page reported by the latest response, or to page 1 when totalPages
			// still holds -1.0.
			pageNo = Math.max(1, totalPages.intValue());
			// 查询
			if (checkDateRange()) {
				queryRecords(startDate, endDate, pageNo, pageSize);
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initViews runs after both because it looks
		// up views in this layout.
		setContentView(LayoutIds.wd_query);
		super.onCreate(savedInstanceState);
		initViews();
	}

}
