/*
 * Shows two tabs, a card package and a bill query flow, and runs card queries and card deletions
 * through a swiper device and a remote service. A card operation moves status from idle to query
 * or delete and asks the device to encrypt. The device's answer is sent to the smart POS URL, and
 * the device then checks the MAC of the reply before handleUpResponse acts on it. resetState then
 * returns the flow to idle. The bill tab sends a dated, paged query and fills the list, the totals
 * and the page footer from the reply. The date fields and the page number are shared between the
 * click handlers and the reply handler.
 */
package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.ApiClient;
import com.midario.framework.cupmobile.CupMobileRequestBuilder;
import com.midario.framework.cupmobile.CupMobileS2Codec;
import com.midario.framework.async.DateFormatter;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.adapter.BillListAdapter;
import com.midario.zztong.hp.adapter.CardDeleteListener;
import com.midario.zztong.hp.adapter.CardPackageAdapter;
import com.midario.zztong.hp.config.ServiceUrls;
import com.midario.zztong.hp.model.BillEntry;
import com.midario.zztong.hp.ui.SwiperCardProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * used for 快速转账 及信用卡还款
 */
public class FastTransferActivity extends ZZTong implements DialogInterface.OnClickListener {

    /**
     * Kept so the reply handler can pass the activity to the bill adapters it builds.
     */
    private FastTransferActivity self;

    private ImageView titleIcon;

    private LinearLayout tabsLayout, cardPackageLayout, flowLayout;

    // tab-卡包
    private TextView cardPackageTabText;

    // tab-还款流程
    private TextView repaymentTabText;

    // 卡包列表
    private ListView cardPackageList;

    // 账单列表
    ListView billListView;

    // 缴费分页及查询表单
    private TextView amountsText, itemsText, pageInfoText, startDateText, endDateText;

    private LinearLayout pageFooter;

    private Button indexButton, endPageButton, lastPageButton, nextPageButton;

    private DatePicker datePicker;

    private AlertDialog dateDialog;

    /**
     * Set by whichever date row was clicked; tells the date dialog's OK button whether to update
     * the start date or the end date.
     */
    private boolean isStartDateSelected = false;
    
    /**
     * Page sent with the next bill query. The query and first-page buttons set it to 1, next and
     * previous move it by one, and the footer text shows it after a reply.
     */
    private int pageNo = 1;

    /**
     * The start date is midnight of its day and the end date is the last millisecond of its day,
     * so a one-day range covers the whole day; both are sent as yyyyMMddHHmmss.
     */
    private Date startDate, endDate;

    /**
     * Stays -1 until the first bill reply sets it from the reply's totalPages; the last-page
     * button jumps to it, and the next button is disabled when the current page equals it.
     */
    private Double totalPages = -1d;

    private List<BillEntry> billList;

    // 由于每次显示列表都是分页显示，所以需要告心设配器更新数据
    BillListAdapter billAdapter;

    CardPackageAdapter cardAdapter;

    /**
     * List position of the card being deleted, kept across the device and network round trips so
     * the success step removes that row; resetState sets it to -1.
     */
    int deleteIndex;

    private final int STATUS_IDLE = -1;

    private final int STATUS_QUERY_CARD = 0;

    private final int STATUS_DELETE_CARD = 1;

    private final int STATUS_MAC_CHECK = 2;

    /**
     * Current step of the card flow. queryCard and deleteCard start only from idle, doMacCheck
     * runs only from query or delete, and resetState returns it to idle.
     */
    byte status = STATUS_IDLE;

    /**
     * Request text for the pending card operation; the MAC check step reads its prefix to learn
     * whether a query or a deletion is running.
     */
    private String serviceInfo;

    /**
     * Parsed reply held while the device checks its MAC; onSwipeResult reads it back and
     * resetState clears it.
     */
    private Hashtable<String, String> macParams;

    // 右上角图标对象
    private ImageView rightBarIcon = null;

    // 刷卡页面
    SwiperCardProgress swiperProgress;

    /**
     * 卡包列表删除事件
     */
    private CardDeleteListener cardDeleteListener = new FastTransferDeleteCallback(this);

    /**
     * 刷新界面UI所需要用到的HANDLER
     */
    private Handler uiHandler = new RefreshHandler(this);

    /**
     * Tab clicks swap the visible panel and show the edit icon only on the card package tab. Date
     * rows open the shared date dialog after noting which date it edits. Paging buttons change
     * pageNo and go through the date checks before querying. The edit icon toggles the adapter's
     * delete mode.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ViewIds.tabs_hint) {
            // 切换-->还款流程
            tabsLayout.setBackgroundResource(DrawableResources.tab_one);
            cardPackageLayout.setVisibility(View.INVISIBLE);
            flowLayout.setVisibility(View.VISIBLE);
            rightBarIcon.setVisibility(View.GONE);
        } else if (id == ViewIds.tabs_iv) {
            // 切换-->卡包
            tabsLayout.setBackgroundResource(DrawableResources.tab_two);
            flowLayout.setVisibility(View.GONE);
            cardPackageLayout.setVisibility(View.VISIBLE);
            rightBarIcon.setVisibility(View.VISIBLE);
        } else if (id == ViewIds.startDateRow) {
            isStartDateSelected = true;
            dateDialog.show();
        } else if (id == ViewIds.endDateRow) {
            isStartDateSelected = false;
            dateDialog.show();
        } else if (id == ViewIds.queryButton || id == ViewIds.btnIndex) {
            pageNo = 1;
            queryBillsIfValid();
        } else if (id == ViewIds.btnNext) {
            pageNo++;
            queryBillsIfValid();
        } else if (id == ViewIds.btnLast) {
            pageNo--;
            queryBillsIfValid();
        } else if (id == ViewIds.btnEnd) {
            // Takes totalPages from the latest bill reply, which is -1 before any reply has
            // arrived.
            pageNo = totalPages.intValue();
            queryBillsIfValid();
        } else if (id == ViewIds.right_bar) {
            // 设置与取消设置删除模式
            boolean deleteMode = cardAdapter.isDeleteShown();
            cardAdapter.setDeleteShown(!deleteMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.fast_transfer_cardpackage);
        super.onCreate(savedInstanceState);

        getIntent().getExtras();
        // The action extra defaults to 15; a value of 16 switches the tab text and the title to
        // credit card repayment.
        this.transactionType = getIntent().getByteExtra("action", (byte) 15);
        HpLogger.logError("FastTransferActivity--flow", "mAction----" + this.transactionType);
        self = this;

        // 选择日期对话框初始化
        datePicker = new DatePicker(this);
        // One dialog serves both date rows; its buttons call onClick(DialogInterface, int), which
        // reads isStartDateSelected to know which date to set.
        dateDialog = new AlertDialog.Builder(this).setTitle(StringResourceIds.select_date).setView(datePicker)
                .setPositiveButton(StringResourceIds.ok, this).setNegativeButton(StringResourceIds.cancel, this)
                .create();

        // title
        ((TextView) findViewById(ViewIds.title)).setText(getString(StringResourceIds.super_transfer));
        titleIcon = (ImageView) findViewById(ViewIds.left_bar);

        tabsLayout = (LinearLayout) findViewById(ViewIds.tabs_llo);

        cardPackageLayout = (LinearLayout) findViewById(ViewIds.fast_transfer_cardpackage);
        flowLayout = (LinearLayout) findViewById(ViewIds.fast_transfer_flow);

        cardPackageTabText = (TextView) findViewById(ViewIds.tabs_iv);
        repaymentTabText = (TextView) findViewById(ViewIds.tabs_hint);

        // 信用卡还款
        if (transactionType == 16) {

            repaymentTabText.setText(StringResourceIds.repayment_flow);
            ((TextView) findViewById(ViewIds.title)).setText(StringResourceIds.repayment_Creditcard);
        }
        cardPackageList = (ListView) findViewById(ViewIds.Card_package_list);
        billListView = (ListView) findViewById(ViewIds.fast_queryBillsListView);

        // 刷卡对象
        swiperProgress = (SwiperCardProgress) findViewById(ViewIds.siExplain);

        cardAdapter = new CardPackageAdapter(this, LayoutIds.delete_layout);
        cardAdapter.setCardDeleteListener(cardDeleteListener);

        LayoutInflater inflater = LayoutInflater.from(this);

        // 底部的分页信息
        pageFooter = (LinearLayout) inflater.inflate(LayoutIds.more_item, null);
        pageInfoText = (TextView) pageFooter.findViewById(ViewIds.tvPageInfo);
        indexButton = (Button) pageFooter.findViewById(ViewIds.btnIndex);
        endPageButton = (Button) pageFooter.findViewById(ViewIds.btnEnd);
        lastPageButton = (Button) pageFooter.findViewById(ViewIds.btnLast);
        nextPageButton = (Button) pageFooter.findViewById(ViewIds.btnNext);

        indexButton.setOnClickListener(this);
        endPageButton.setOnClickListener(this);
        lastPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        // The paging footer, and the query form added below as a header, sit inside the bill list,
        // so they scroll with the entries.
        billListView.addFooterView(pageFooter);

        // 查询部分的头表单-----时间和查询
        LinearLayout querybillsHeader = (LinearLayout) inflater.inflate(LayoutIds.querybillspath_zzt, null);

        querybillsHeader.findViewById(ViewIds.queryButton).setOnClickListener(this);
        querybillsHeader.findViewById(ViewIds.startDateRow).setOnClickListener(this);
        querybillsHeader.findViewById(ViewIds.endDateRow).setOnClickListener(this);

        // 查询时使用的时间
        Date now = new Date();
        // Formatting to yyyyMMdd and parsing back drops the time of day, which gives midnight
        // today.
        Date today = DateFormatter.parse(DateFormatter.format(now, "yyyyMMdd"), "yyyyMMdd");

        startDateText = (TextView) querybillsHeader.findViewById(ViewIds.startDateShowTextView);
        endDateText = (TextView) querybillsHeader.findViewById(ViewIds.endDateShowTextView);

        startDateText.setText(DateFormatter.format(today, "yyyy-MM-dd"));
        startDate = today;
        endDateText.setText(DateFormatter.format(today, "yyyy-MM-dd"));
        // Midnight plus 86,400,000 ms minus 1 ms is 23:59:59.999, so the default range covers all
        // of today.
        endDate = new Date(today.getTime() + 24 * 60 * 60 * 1000 - 1);

        billListView.addHeaderView(querybillsHeader);
        // The list has no adapter until the first bill reply arrives.
        billListView.setAdapter(null);

        // 消费总额及总笔数
        amountsText = (TextView) querybillsHeader.findViewById(ViewIds.tvAmounts);
        amountsText.setText("");

        itemsText = (TextView) querybillsHeader.findViewById(ViewIds.tvItems);
        itemsText.setText("");

        this.rightBarIcon = (ImageView) findViewById(ViewIds.right_bar);
        rightBarIcon.setBackgroundResource(DrawableResources.edit_zzt);
        // Hidden at start; only a click on the card package tab shows it.
        rightBarIcon.setVisibility(View.GONE);

        cardPackageTabText.setOnClickListener(this);
        repaymentTabText.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
        tabsLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Starts a card query each time the activity starts; queryCard returns at once unless
        // status is idle and the device check passes.
        queryCard();

        cardPackageList.setAdapter(cardAdapter);

        super.onStart();
    }

    /**
     * 删除卡
     * 
     * @param index
     */
    void deleteCard(int index) {
        if (STATUS_IDLE != this.status) {
            HpLogger.logInfo("FastTransferActivity", "cancel deleteCard. status error!");
            return;
        }
        if (!this.checkDevice(this, true)) {
            return;
        }

        this.showMessage(this, this.getResources().getString(StringResourceIds.pleasewait));
        // Status changes only after both checks pass, so a rejected call leaves the flow idle.
        this.status = STATUS_DELETE_CARD;
        String cardArray = cardAdapter.getCardInfo(index);
        // The card info is padded with spaces and cut to exactly 20 characters: 16 characters gain
        // four spaces, and 25 characters lose their last five.
        String cardArrayString = cardArray + "                    ";
        cardArrayString = cardArrayString.substring(0, 20);

        this.serviceInfo = ServiceUrls.DELETE_CARD_SERVICE_INFO + cardArrayString;
        this.deleteIndex = index;
        // serviceInfo and deleteIndex are set before the encryption request because onSwipeResult
        // and handleUpResponse read them when the device answers.
        this.requestDeviceEncrypt();
    }

    /**
     *
     * 对信用卡帐单进行查询--启动快速转账查询功能--查询 <br/>
     */
    private void queryBills(int pageNo) {
        Hashtable<String, String> formdata = new Hashtable<String, String>();

        formdata.put("startTime", DateFormatter.format(startDate, "yyyyMMddHHmmss"));
        formdata.put("endTime", DateFormatter.format(endDate, "yyyyMMddHHmmss"));
        // The page size is fixed at 5. The account is encrypted with KeyExchanger, and the dates
        // go as yyyyMMddHHmmss strings.
        formdata.put("pageSize", "5");
        formdata.put("pageNo", pageNo + "");
        formdata.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
        formdata.put("channel", AppSettings.channel);
        formdata.put("appCode", "3");

        sendRequest(this, "zztQueryAccountBills.do", formdata);
    }

    /**
     * 做Mac校验
     * 
     * @param response
     */
    private void doMacCheck(String mac, Hashtable<String, String> response) {
        // Accepts only a reply that arrives during a query or a deletion; with any other status
        // the reply is dropped.
        if (STATUS_DELETE_CARD != this.status && STATUS_QUERY_CARD != this.status) {
            HpLogger.logInfo("FastTransferActivity", "cancel doMacCheck. status error!");
            return;
        }

        this.showMessage(this, this.getResources().getString(StringResourceIds.pleasewait));
        // MAC_CHECK replaces the query or delete status here; onSwipeResult later recovers the
        // earlier status from the serviceInfo prefix.
        this.status = STATUS_MAC_CHECK;
        this.macParams = response;
        this.sendPinData(mac);
    }

    /**
     * 处理SmartPos返回的报文
     *
     * @param response
     */
    private void handleUpResponse(Hashtable<String, String> response) {
        // 当SmartPOS返回值为空时，说明提交过程中出现异常
        if (null == response) {
            // A null response stands for a failure anywhere in the chain. The message depends on
            // status, so callers restore the query or delete status before calling. This path
            // returns without reaching resetState below.
            String errorText = (STATUS_DELETE_CARD == status) ? getString(StringResourceIds.notify_delete_card_exeception)
                    : getString(StringResourceIds.notify_exeception);
            showDialogWithListener(this, getString(StringResourceIds.tip), errorText, false, new DismissAndReloadListener(
                    this));
            return;
        }

        // Keys are looked up in lower case, so this value is found under the all-lowercase form of
        // the key.
        String responseCode = getResponseValue("cupMobile.transaction.responseCode", response);

        // 请求成功
        if ("00".equals(responseCode)) {
            if (STATUS_DELETE_CARD == this.status) {
                // Both list updates are posted with runOnUiThread, so they run on the UI thread
                // whichever thread calls this method.
                this.runOnUiThread(new DeleteCardRunnable(this, deleteIndex));
            } else {
                String encyServiceInfo = getResponseValue("cupMobile.transaction.serviceInfo", response);
                // A successful query carries the card data in serviceInfo;
                // HexCodec.splitServiceInfo splits it into the strings given to the card list.
                List<String> result = HexCodec.splitServiceInfo(encyServiceInfo);
                this.runOnUiThread(new RefreshCardListRunnable(this, result));
            }
        } else {

            // 失败, 根据不同交易，给出提示
            HpLogger.logError("FastTransferActivity", "UP Response error!");

            if (STATUS_DELETE_CARD == this.status) {
                // A failed deletion with code XU gets its own message; any other delete code gets
                // the generic delete error.
                if ("XU".equals(getResponseValue("cupMobile.transaction.responseCode", response))) {
                    AppSettings.showToast(this, this.getResources().getString(StringResourceIds.notify_delete_card_overrun));
                } else {
                    AppSettings.showToast(this, this.getResources().getString(StringResourceIds.notify_delete_card_error));
                }
            } else {
                AppSettings.showToast(this, this.getResources().getString(StringResourceIds.warning_ency_failed));
                // A failed card query shows a warning and closes the activity.
                this.finishActivity();
            }
        }

        // Both the success and the coded-failure paths end here and return the flow to idle.
        resetState();
    }

    /**
     * 通过key值获取返回的报文信息 若值不存在，返回null
     * 
     * @param key
     * @param response
     * @return
     */
    private String getResponseValue(String key, Hashtable<String, String> response) {
        // Lower-casing with Locale.US gives the same key whatever the device locale is.
        return response.get(key.toLowerCase(Locale.US));
    }

    /**
     * 查询卡信息
     */
    void queryCard() {
        if (STATUS_IDLE != this.status) {
            HpLogger.logInfo("FastTransferActivity", "cancel queryCard. status error!");
            return;
        }
        if (!this.checkDevice(this, true)) {
            return;
        }

        this.showMessage(this, this.getResources().getString(StringResourceIds.pleasewait));
        // Same pattern as deleteCard: status and serviceInfo are set only after both checks pass,
        // and before the device is asked to encrypt.
        this.status = STATUS_QUERY_CARD;
        this.serviceInfo = ServiceUrls.QUERY_CARD_SERVICE_INFO;
        this.requestDeviceEncrypt();
    }

    /**
     * 重置
     */
    final void resetState() {
        // Resets the swiper and clears all pending card state, so the next queryCard or deleteCard
        // passes its idle check.
        this.resetSwiper();
        this.macParams = null;
        this.serviceInfo = null;
        this.deleteIndex = -1;
        this.status = STATUS_IDLE;
    }

    /**
     * 判断输入时间是否合法 查询账单
     */
    private void queryBillsIfValid() {
        // Checks run in order: missing start, missing end, start after end. Equal start and end
        // dates pass, and only a passing range sends the query for the current pageNo.
        if (startDate == null) {
            showResourceDialog(this, StringResourceIds.tip, StringResourceIds.select_start_date_tip);
        } else if (endDate == null) {
            showResourceDialog(this, StringResourceIds.tip, StringResourceIds.select_end_date_tip);
        } else if (startDate.after(endDate)) {
            showResourceDialog(this, StringResourceIds.tip, StringResourceIds.select_date_tip);
        } else {
            queryBills(pageNo);
        }
    }

    @Override
    public void onSwipeResult(int err, int status, String ksn, String swiperData, String sis) {
        // This class acts only when err is 5. Every call, whatever its err value, is passed to the
        // base class at the end.
        if (5 == err) {

            byte mStatus = STATUS_IDLE;

            // In MAC_CHECK the earlier step is recovered from the serviceInfo prefix; if neither
            // prefix matches, mStatus stays idle and the case is logged.
            if (STATUS_MAC_CHECK == this.status) {

                if (!TextUtils.isEmpty(serviceInfo) && serviceInfo.startsWith(ServiceUrls.QUERY_CARD_SERVICE_INFO)) {

                    // 卡片查询
                    mStatus = STATUS_QUERY_CARD;

                } else if (!TextUtils.isEmpty(serviceInfo) && serviceInfo.startsWith(ServiceUrls.DELETE_CARD_SERVICE_INFO)) {

                    // 卡片删除
                    mStatus = STATUS_DELETE_CARD;
                } else {
                    HpLogger.logError("FastTransferActivity", "mServiceInfo null? " + serviceInfo);
                }
            }

            // 刷卡码验证失败
            if ((0 != status) || TextUtils.isEmpty(swiperData)) {

                if (STATUS_MAC_CHECK == this.status) {
                    // 恢复调用前状态
                    this.status = mStatus;
                    // Restoring the earlier status first lets handleUpResponse choose the
                    // delete-specific message.
                    this.handleUpResponse(null);
                } else if (STATUS_DELETE_CARD == this.status || STATUS_QUERY_CARD == this.status) {
                    // A failure before any network call only returns to idle; no dialog is shown.
                    this.status = STATUS_IDLE;
                }
                this.dismissProgressDialog();

            } else if (STATUS_MAC_CHECK == this.status) {

                // 恢复调用前状态
                this.status = mStatus;

                // The device's result must equal the reply's cupMobile.mac, ignoring case; a
                // mismatch is handled like a failed reply.
                if (swiperData.equalsIgnoreCase(this.getResponseValue("cupMobile.mac", macParams))) {

                    this.handleUpResponse(macParams);
                } else {
                    HpLogger.logInfo("FastTransferActivity", "Mac 校验失败");
                    this.handleUpResponse((Hashtable<String, String>) null);
                }

                this.dismissProgressDialog();

            } else if (STATUS_DELETE_CARD == this.status || STATUS_QUERY_CARD == this.status) {

                // First swipe result: the packet is built from device info, the pending
                // serviceInfo and the swiper data by CupMobileRequestBuilder.build.
                String deviceInfo = getSwiperCsn();
                // This is the first device answer for a query or a deletion. The built packet goes
                // to the smart POS URL, and its reply comes back through handleResponse.
                String sendPacket = CupMobileRequestBuilder.build(deviceInfo, getSwiperSerial(), serviceInfo, swiperData);

                // The packet is sent only when ensureNetwork returns false.
                if (!this.ensureNetwork(this)) {
                    ApiClient.connectAsyncUrl(this, ServiceUrls.SMART_POS_URL, sendPacket, true);
                }
            }
        }

        super.onSwipeResult(err, status, ksn, swiperData, sis);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleResponse(String connUrl, Hashtable<String, Object> param, boolean isUIDisplayed) {

        // Smart POS replies always return true. If the base class does not take the reply, it is
        // parsed and, when it has a MAC source, passed to doMacCheck. A parse failure, an empty
        // MAC or a wrong status ends in handleUpResponse(null).
        if (connUrl.equals(ServiceUrls.SMART_POS_URL)) {

            if (!super.handleResponseWithListener(connUrl, param, true, new ConfirmDeleteListener(this))) {

                if (STATUS_QUERY_CARD == this.status || STATUS_DELETE_CARD == this.status) {

                    boolean errorOccur = true;
                    byte[] body = (byte[]) param.get("respData");
                    Hashtable<String, String> response = CupMobileS2Codec.getInstance().parse(body);

                    if (null != response) {

                        String mac = CupMobileS2Codec.getInstance().getMacSource(response);

                        if (!TextUtils.isEmpty(mac)) {

                            errorOccur = false;
                            this.doMacCheck(mac, response);
                        }
                    }

                    if (errorOccur) {
                        this.handleUpResponse((Hashtable<String, String>) null);
                    }
                } else {
                    this.handleUpResponse((Hashtable<String, String>) null);
                    HpLogger.logError("FastTransferActivity", "current activity status invalid!");
                }
            }

            return true;
        }
        // A reply from any other URL is treated as the bill query reply, once the base class has
        // left it unhandled.
        if (!super.handleResponse(connUrl, param, isUIDisplayed)) {
            // 处理账单查询的响应
            DataTable resultTable = LuaTableUtil.parseLuaTableFormat((byte[]) param.get("respData"), isProcessing);

            // A responseCode of any value marks an error reply here; its errMessage is shown as a
            // toast, and the reply counts as handled.
            Double responseCoe = (Double) resultTable.get("responseCode");

            // 某种错误产生
            if (responseCoe != null) {
                String errMsg = (String) resultTable.get("errMessage");
                HpLogger.logError("netResponse", "errMsg:" + errMsg);
                AppSettings.showToast(this, errMsg);
                return true;
            } else {
                Double amounts = (Double) resultTable.get("amounts");

                // Amounts are divided by 100 before formatting: 12345 is passed on as 123.45. A
                // zero or missing value clears the text, and items works the same way without the
                // division.
                if (amounts != null && amounts.intValue() > 0) {
                    CharSequence amountsText1 = getString(StringResourceIds.infoamounts, getResources().getColor(
                            ColorResources.light_blue), HexCodec.formatAmount(amounts.doubleValue() / 100));
                    this.amountsText.setText(Html.fromHtml((String) amountsText1));
                } else {

                    this.amountsText.setText("");

                }

                Double items = (Double) resultTable.get("items");

                if (items != null && items.intValue() > 0) {
                    CharSequence itemsText1 = getString(StringResourceIds.infoitems, getResources().getColor(
                            ColorResources.light_blue), items.intValue());
                    this.itemsText.setText(Html.fromHtml((String) itemsText1));
                } else {

                    this.itemsText.setText("");

                }

                // Copied from the reply without checks; it drives the page text, the last-page
                // button and the next button below.
                this.totalPages = (Double) resultTable.get("totalPages");

                DataTable listTable = (DataTable) resultTable.get("list");

                Vector<DataTable> v = LuaTableUtil.toTableVector(listTable);
                // A new list and adapter are built for each page, so entries never pile up across
                // pages; the adapter is attached first, and the entries are then added to the same
                // list.
                if (listTable != null) {
                    billList = new ArrayList<BillEntry>();
                    this.billAdapter = new BillListAdapter(self, billList);
                    billListView.setAdapter(billAdapter);
                    for (DataTable table : v) {
                        this.billList.add(HexCodec.parseBill(table, null));
                    }

                }

                // An empty page shows a no-data tip, attaches an empty adapter and returns false.
                // The footer is hidden only on page 1 or below, so later pages keep their buttons
                // for going back.
                if (v == null || v.size() == 0) {
                    showResourceDialog(this, StringResourceIds.tip, StringResourceIds.no_data);
                    this.billAdapter = new BillListAdapter(self, new ArrayList<BillEntry>());
                    billListView.setAdapter(billAdapter);
                    if (this.pageNo < 2) {
                        pageFooter.setVisibility(View.GONE);
                    } 
                    return false;
                }

                // For example, page 2 of 7 shows as 第2页  共7页.
                pageInfoText.setText("第" + pageNo + "页  共" + totalPages.intValue() + "页");

                uiHandler.sendMessage(uiHandler.obtainMessage());
                pageFooter.setVisibility(View.VISIBLE);

                // Previous is disabled only on page 1. Next is disabled when pageNo equals
                // totalPages as numbers, for example 3 against 3.0.
                if (pageNo == 1) {
                    lastPageButton.setEnabled(false);
                } else {
                    lastPageButton.setEnabled(true);
                }

                if (pageNo == totalPages) {
                    nextPageButton.setEnabled(false);
                } else {
                    nextPageButton.setEnabled(true);
                }

            }

        } else {
            return true;
        }
        return false;
    }

    @Override
    public void finishActivity() {
        // The swiper is reset and disconnected before the base class closes the activity.
        this.resetSwiper();
        this.disconnectSwiper();
        super.finishActivity();
    }

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    @Override
    public void onReset() {
        // Releases the swiper, then acts as a left bar click with no view.
        this.resetSwiper();
        this.disconnectSwiper();
        this.onLeftBarClick((View) null);
    }

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the OK button changes anything; cancel leaves both dates as they were.
		switch (which) {

        case DialogInterface.BUTTON_POSITIVE:

            datePicker.clearFocus();
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes every field, including the time, so the chosen day starts at
            // midnight.
            calendar.clear();
            calendar.set(Calendar.YEAR, datePicker.getYear());
            calendar.set(Calendar.MONTH, datePicker.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

            if (isStartDateSelected) {
                startDateText.setText(DateFormatter.format(calendar.getTime(), "yyyy-MM-dd"));

                startDate = calendar.getTime();
            } else {
                endDateText.setText(DateFormatter.format(calendar.getTime(), "yyyy-MM-dd"));

                // The end date becomes the last millisecond of the chosen day, the same rule
                // onCreate uses for the default.
                endDate = new Date(calendar.getTimeInMillis() + 1000 * 60 * 60 * 24 - 1);
            }

            break;
        }		
	}
}
