/*
 * Queries the account's bill records between a start and an end date, five records per page.
 * onCreate builds a list header with two date rows and a query button, and a footer pager; a
 * single DatePicker dialog fills either startDate or endDate depending on selectingStart. Each
 * click sets pageNo and calls validateAndQuery, which checks the dates before requestBills posts
 * to zztQueryAccountBills.do. handleResponse then fills the totals, the list, the page text and
 * the pager buttons. After the first query, queryPending makes onResume repeat the query for the
 * current page.
 */
package com.midario.zztong.ui;

import com.midario.zztong.hp.account.AccountStore;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.DateFormatter;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.adapter.BillListAdapter;
import com.midario.zztong.hp.model.BillEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 查询流水类
 */
public class QueryBills extends ZZTong implements View.OnClickListener,
		android.content.DialogInterface.OnClickListener {
	private TextView titleView;
	/**
	 * Set to this in onCreate.
	 */
	QueryBills activity;
	private DatePicker datePicker;// 日期选择
	private AlertDialog dateDialog;// 日期选择框
	private TextView startDateView, endDateView;
	private TextView amountsView, itemsView;// 合计显示
	private Date startDate, endDate;// 开始和结束日期
	/**
	 * Set by the date-row clicks and read by the dialog's positive button to choose which date to
	 * update.
	 */
	private boolean selectingStart = false;// 当前选择的是开始时间还是结束时间
	/**
	 * One-based; kept at least 1 by the previous-page and last-page buttons.
	 */
	private int pageNo = 1;// 页码
	/**
	 * Stays -1 until a response supplies totalPages; the last-page button turns -1 into page 1
	 * through Math.max.
	 */
	private Double totalPages = -1D;// 总页数
	private TextView pageInfoView;// 页信息
	private LinearLayout footerLayout;// 显示更多footer
	private Button lastButton, nextButton, indexButton, endButton;// 上一页，下一页，首页，末页按钮
	/**
	 * Set after the first query or first-page click, so later onResume calls re-run the query.
	 */
	private boolean queryPending = false;

	// 请求流水数据方法
	private void requestBills(int pageNo1) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Both bounds are sent to the second; endDate is normally the last millisecond of its day,
		// so it formats as 235959.
		params.put("startTime",
				DateFormatter.format(startDate, "yyyyMMddHHmmss"));
		params.put("endTime", DateFormatter.format(endDate, "yyyyMMddHHmmss"));
		// Page size is fixed at 5 and the number of pages comes back in totalPages.
		params.put("pageSize", "5");
		params.put("pageNo", "" + pageNo1);
		params.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
		params.put("channel", AppSettings.channel);
		params.put("appCode", "1");
		sendRequest(this, "zztQueryAccountBills.do", params);// 发送请求
	}

	// 验证请求数据
	private void validateAndQuery() {
		// Checks run in order: missing start, missing end, then start after end; equal dates pass
		// because after is false for them.
		if (startDate == null) {
			showResourceDialog(this, StringResourceIds.tip, StringResourceIds.select_start_date_tip);
		} else if (endDate == null) {
			showResourceDialog(this, StringResourceIds.tip, StringResourceIds.select_end_date_tip);
		} else if (startDate.after(endDate)) {
			showResourceDialog(this, StringResourceIds.tip, StringResourceIds.select_date_tip);
		} else {
			requestBills(pageNo);
		}
	}

	// 绑定适配器
	BillListAdapter adapter;
	ListView listView;
	List<BillEntry> bills;

	@Override
	public boolean handleResponse(String apiName, Hashtable<String, Object> map,
			boolean forError) {
		// Errors the superclass recognises are handled there and reported as handled.
		if (super.handleResponse(apiName, map, forError)) {
			return true;
		}
		byte[] resp = (byte[]) map.get("respData");
		DataTable table = LuaTableUtil
				.parseLuaTableFormat(resp, isProcessing);

		// 使用 table.get("...") 从 table 中调出指定字段值。
		Double responseCode = (Double) table.get("responseCode");

		// Any responseCode in the table counts as an error: its errMessage is logged and toasted,
		// and true is returned.
		if (responseCode != null) {
			String errMsg = (String) table.get("errMessage");
			HpLogger.logError("netResponse", "errMsg:" + errMsg);
			AppSettings.showToast(this, errMsg);
			return true;
		} else {
			Double amounts = (Double) table.get("amounts");
			
			// amounts is divided by 100.0 for display, e.g. 12345 shows as 123.45; a value whose
			// intValue is 0, such as 0.5, leaves the text blank.
			if (amounts != null && amounts.intValue() > 0) {
				amountsView.setText(Html.fromHtml(getString(StringResourceIds.infoamounts,
						getResources().getColor(ColorResources.light_blue), HexCodec.formatAmount(amounts / 100.0))));
			}
			else {
				amountsView.setText("");
			}
			Double items = (Double) table.get("items");
			
			if (items != null && items.intValue() > 0) {// 显示记录数目
				itemsView.setText(Html.fromHtml(getString(StringResourceIds.infoitems,
						getResources().getColor(ColorResources.light_blue), items.intValue())));
			}
			else {
				itemsView.setText("");
			}
			totalPages = (Double) table.get("totalPages");
			DataTable billVector = (DataTable) table.get("list");
			// toTableVector runs before billVector is null-checked; the empty case below then
			// handles a null or empty result.
			Vector<DataTable> vBills = LuaTableUtil.toTableVector(billVector);
			if (billVector != null) {

				// A new list and adapter are made per response, and entries are added to the list
				// after the adapter is set on it.
				bills = new ArrayList<BillEntry>();
				adapter = new BillListAdapter(this, bills);
				listView.setAdapter(adapter);
				for (DataTable tb : vBills) {
					bills.add(HexCodec.parseBill(tb, null));
				}
			}
			// With no records a no-data dialog appears and the list is emptied; the footer is
			// hidden only on page 1, so from later pages the pager stays to go back.
			if (vBills == null || vBills.size() == 0) {// 如果列表为空
				showResourceDialog(this, StringResourceIds.tip, StringResourceIds.no_data);
				adapter = new BillListAdapter(this, new ArrayList<BillEntry>());
				listView.setAdapter(adapter);
				if (pageNo < 2) {// 如果第一页就查不到数据，隐藏更多footer
					footerLayout.setVisibility(View.GONE);
				}
				return false;
			}
			// e.g. page 2 of 5 reads "第2页  共5页".
			pageInfoView.setText("第" + pageNo + "页  " + "共"
					+ totalPages.intValue() + "页");
			billsHandler.sendMessage(billsHandler.obtainMessage());// 发消息
			footerLayout.setVisibility(View.VISIBLE);// 显示footer
			// 上一页，下一页按钮处理
			if (pageNo == 1) {
				lastButton.setEnabled(false);
			}
			else {
				lastButton.setEnabled(true);
			}

			// pageNo is compared with the unboxed double, so 3 == 3.0 disables the next button on
			// the last page.
			if (pageNo == totalPages) {
				nextButton.setEnabled(false);
			}
			else {
				nextButton.setEnabled(true);
			}
		}
		return false;
	}

	private Handler billsHandler = new QueryBillsHandler(this);

	@Override
	protected void onResume() {
		// Re-runs the last query with the current pageNo before the base class resumes.
		if (queryPending) {
			validateAndQuery();
		}
		super.onResume();
	}

	@Override
	protected boolean usesTitleBar() {
		return true;
	}
	
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.querybills_zzt);
		super.onCreate(savedInstanceState);
		activity = this;
		// One DatePicker and dialog serve both date rows; this activity is the listener for both
		// dialog buttons.
		datePicker = new DatePicker(this);
		dateDialog = new AlertDialog.Builder(this).setTitle(StringResourceIds.select_date)
				.setView(datePicker).setPositiveButton(StringResourceIds.ok, this)
				.setNegativeButton(StringResourceIds.cancel, this).create();
		findViewById(ViewIds.left_bar).setOnClickListener(this);
		this.titleView = (TextView) findViewById(ViewIds.title);
		titleView.setText(getString(StringResourceIds.credit_card));
		listView = (ListView) findViewById(ViewIds.queryBillsListView);
		listView.setOnItemClickListener(new QueryBillsItemClickListener(this));
		LayoutInflater inflater = LayoutInflater.from(this);
		// 页码条
		footerLayout = (LinearLayout) inflater.inflate(
				LayoutIds.more_item, null);
		pageInfoView = (TextView) footerLayout.findViewById(ViewIds.tvPageInfo);
		indexButton = (Button) footerLayout.findViewById(ViewIds.btnIndex);
		endButton = (Button) footerLayout.findViewById(ViewIds.btnEnd);
		lastButton = (Button) footerLayout.findViewById(ViewIds.btnLast);
		nextButton = (Button) footerLayout.findViewById(ViewIds.btnNext);
		indexButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Footer and header are added before setAdapter is called, as older Android versions
		// require for ListView.
		listView.addFooterView(footerLayout);
		// 结果头
		LinearLayout billsPath = (LinearLayout) inflater.inflate(
				LayoutIds.querybillspath_zzt, null);
		Button queryButton = (Button) billsPath.findViewById(ViewIds.queryButton);
		TableRow startDateRow = (TableRow) billsPath
				.findViewById(ViewIds.startDateRow);
		TableRow endDateRow = (TableRow) billsPath.findViewById(ViewIds.endDateRow);

		// 默认录入当前日期
		Date date = new Date();
		String dstr = DateFormatter.format(date, "yyyyMMdd");
		// Formatting to yyyyMMdd and parsing back drops the time, giving today at midnight.
		date = DateFormatter.parse(dstr, "yyyyMMdd");

		startDateView = (TextView) billsPath
				.findViewById(ViewIds.startDateShowTextView);
		endDateView = (TextView) billsPath.findViewById(ViewIds.endDateShowTextView);
		startDateView.setText(DateFormatter.format(date, "yyyy-MM-dd"));
		startDate = date;
		endDateView.setText(DateFormatter.format(date, "yyyy-MM-dd"));
		// 3600 * 24000L is 86,400,000 ms, one day, so endDate becomes 23:59:59.999 of the same
		// day.
		Date edate = new Date(date.getTime() + 3600 * 24000L - 1);
		endDate = edate;

		queryButton.setOnClickListener(this);
		startDateRow.setOnClickListener(this);
		endDateRow.setOnClickListener(this);

		listView.addHeaderView(billsPath);
		listView.setAdapter(null);

		amountsView = (TextView) billsPath.findViewById(ViewIds.tvAmounts);
		amountsView.setText("");
		itemsView = (TextView) billsPath.findViewById(ViewIds.tvItems);
		itemsView.setText("");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			datePicker.clearFocus();
			Calendar cal = Calendar.getInstance();
			// clear zeroes the time fields, so a chosen start date is midnight.
			cal.clear();
			cal.set(Calendar.YEAR, datePicker.getYear());
			cal.set(Calendar.MONTH, datePicker.getMonth());
			cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			if (selectingStart) {
				startDateView.setText(DateFormatter.format(cal.getTime(),
						"yyyy-MM-dd"));
				startDate = cal.getTime();
			} else {
				endDateView.setText(DateFormatter.format(cal.getTime(),
						"yyyy-MM-dd"));
				// 1000 * 3600 * 24 is 86,400,000, within int range, so the end date again becomes
				// the last millisecond of the chosen day; the negative button changes nothing.
				endDate = new Date(cal.getTimeInMillis() + 1000 * 3600 * 24 - 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);

		int id = v.getId();

		if (id == ViewIds.left_bar) {
			finishActivity();
			return;
		}
		if (id == ViewIds.startDateRow) { // 弹出可选日期框
			selectingStart = true;
			dateDialog.show();
		} else if (id == ViewIds.endDateRow) {
			selectingStart = false;
			dateDialog.show();
		} else if (id == ViewIds.queryButton || id == ViewIds.btnIndex) {// 请求数据
			// The query and first-page buttons both restart from page 1.
			pageNo = 1;
			validateAndQuery();
			queryPending = true;
		} else if (id == ViewIds.btnNext) {
			// No upper bound is applied here; nextButton is disabled once pageNo equals
			// totalPages.
			pageNo += 1;
			validateAndQuery();
		} else if (id == ViewIds.btnLast) {
			pageNo = Math.max(1, pageNo - 1);
			validateAndQuery();
		} else if (id == ViewIds.btnEnd) {
			// Before any response totalPages is -1, so Math.max(1, -1) requests page 1.
			pageNo = Math.max(1, totalPages.intValue());
			validateAndQuery();
		}
	}
}
