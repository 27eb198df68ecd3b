/*
 * Drives an EmvReader card reader through blocking calls: each public operation starts a reader
 * command and waits on the CommandLock for a code that a matching reader callback posts with
 * notifyCommand. It then reads what that callback left in checkCardResult, resultData or params.
 * startSwipe handles a magnetic stripe read directly and only reads the number of a chip card;
 * prepareAdditionalData later runs readIccResult for the full EMV transaction, during which the
 * reader calls back for amount, application choice, time, confirmation and online processing.
 * Calls must not overlap, since each one clears and reads the shared resultData.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.bbpos.command.BatteryLevel;
import com.bbpos.command.DisplayMessage;
import com.bbpos.command.EmvReader;
import com.bbpos.command.EmvResult;
import com.bbpos.command.ErrorCode;
import com.bbpos.command.EventListener;
import com.bbpos.command.PowerStatus;
import com.bbpos.command.ResultCode;
import com.bbpos.command.TlvResult;
import com.bbpos.command.TransactionType;
import com.midario.framework.HpLogger;
import com.midario.framework.swiper.callback.AppSelectionListener;
import com.midario.framework.swiper.base.UserInteraction;
import com.midario.zztong.ui.StringResourceIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

class BbposVoiceSwiper extends AbstractBbposSwiper implements EventListener {

  static final String TAG = BbposVoiceSwiper.class.getSimpleName();

  private Context context;

  /**
   * Per-transaction state, replaced by beginTransaction: value holds the random number and length
   * the timeout for readIccResult, done marks a chip card, label holds the application the user
   * chose, and start counts online-processing APDUs.
   */
  ParseState transaction;

  protected UserInteraction uiCallback;

  protected EmvReader bbposSdk;

  /**
   * Set by onSwipe, or set to null by onFlag on a cancel; startSwipe reads it after its wait ends.
   */
  com.bbpos.command.SwipeResult checkCardResult;

  /**
   * Sent in order during online processing. onWarningText sends entry 0 and each onInfo sends the
   * next one.
   */
  protected static String[] apduCommands = {"801a1301082012101111245180",
      "80fa000018363232383738303231323231393330373030000000000000"};

  public BbposVoiceSwiper(Context context, UserInteraction callback) {
    this.context = context;
    // The reader is created with this object as its event listener, so every callback below
    // arrives here.
    this.bbposSdk = new EmvReader(context, this);
    this.bbposSdk.initialize();
    this.driver = new CommandLock();
    this.uiCallback = callback;
  }

  @Override
  public SwiperConnectionType getSwiperType() {
    return SwiperConnectionType.VOICE;
  }

  @Override
  public boolean stopSwipe() {
    // Stops by asking the reader to start initializing again; the result is true regardless of the
    // reader's state.
    this.bbposSdk.startInitialize();
    return true;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  /**
   * Single slot for the latest reader answer: the card serial from onCheckCard, the card number
   * from onCardMessage, APDU replies from onCommandTable and the EMV TLV from onWarningText. Each
   * operation clears it before starting its command.
   */
  private String resultData;

  /**
   * Clears params left from the previous card and starts a fresh ParseState, so an earlier
   * application choice or chip flag does not carry over.
   */
  private void beginTransaction(String randomNumber, int timeout) {
    this.params.clear();
    this.transaction = new ParseState();
    this.transaction.start = 0;
    this.transaction.value = randomNumber;
    this.transaction.length = timeout;
  }

  @Override
  public SwipeResult startSwipe(String randomNumber, int timeout) {

    Hashtable<String, String> checkCardConfig = new Hashtable<String, String>();
    // The reader receives the timeout and random number as strings in this table; the same values
    // are kept in transaction for readIccResult.
    checkCardConfig.put("checkCardTimeout", "" + timeout);
    checkCardConfig.put("randomNumber", randomNumber);
    beginTransaction(randomNumber, timeout);
    checkCardResult = com.bbpos.command.SwipeResult.NONE;
    bbposSdk.startCheckCard(checkCardConfig);

    try {
      // Code 3 is posted by onSwipe for a read result and by onFlag for a cancel.
      driver.waitFor(timeout, 3);
    } catch (TimeoutException e) {
      HpLogger.logInfoThrowable(TAG, "", e);
      return new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
    }

    SwipeResult result;
    // A magnetic stripe result counts only if onSwipe(SwipeResult, Hashtable) filled all three params. Anything
    // else, including the NONE set above, ends as SWIPE_ERROR.
    if (com.bbpos.command.SwipeResult.MCR == checkCardResult) {
      if (null == this.params.get("dynamicKeyData")) {
        HpLogger.logError(TAG, "no dynamic key");
        result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      } else if (null == this.params.get("track2")) {
        HpLogger.logError(TAG, "no track2");
        result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      } else if (null == this.params.get("PlainAccountKey")) {
        HpLogger.logError(TAG, "no plain account");
        result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      } else {
        result = new SwipeResult(SwipeResultCode.SWIPE_OK, this.params.get("PlainAccountKey"));
        // The message carries the first digit of the service code when onSwipe found one, and null
        // otherwise.
        result.message = this.params.get("cardType");
      }
    } else if (com.bbpos.command.SwipeResult.ICC == checkCardResult) {
      // Marks the chip path so that prepareAdditionalData later runs readIccResult.
      this.transaction.done = true;
      resultData = null;
      // For a chip card only the card number is read here; the full EMV data waits for
      // readIccResult.
      bbposSdk.startVerifyPin();
      try {
        // Released by onCardMessage, which stores the EMV card number in resultData.
        this.driver.waitFor(30, 8);
      } catch (TimeoutException e) {
        HpLogger.logInfoThrowable(TAG, "", e);
        return new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
      }
      if (TextUtils.isEmpty(resultData)) {
        result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      } else {
        this.params.put("PlainAccountKey", resultData);
        result = new SwipeResult(SwipeResultCode.SWIPE_OK, resultData);
      }
    } else if (null == checkCardResult) {
      HpLogger.logInfo(TAG, "bbpos cancel card");
      result = new SwipeResult(SwipeResultCode.SWIPE_CANCEL);
    } else {
      result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
    }

    return result;
  }

  @Override
  public String readRecord() {
    // Cleared first so a timeout returns null instead of a stale value. Code 1 comes from
    // onCheckCard with the "csn" entry.
    this.resultData = null;
    this.bbposSdk.startOnlineCheck();
    try {
      this.driver.waitFor(30, 1);
    } catch (TimeoutException e) {
      HpLogger.logInfoThrowable(TAG, "", e);
    }
    return (this.resultData != null) ? this.resultData.toUpperCase(Locale.US) : null;
  }

  @Override
  public String exchangeEncryptedApdu(String data, String index, String factor) {
    HpLogger.logInfo(TAG, "index:" + index + " factor:" + factor);
    int keyIndex;
    this.resultData = null;
    // Drops the last two characters of factor to form the APDU header, e.g. "ABCDEF" gives "ABCD";
    // factor must have at least two characters.
    String apduHead = factor.substring(0, factor.length() - 2);
    Hashtable<Integer, String[]> apduCommVector = new Hashtable<Integer, String[]>();
    try {
      // Index 15 computes a MAC block by block, while 13 and 14 encrypt the data; any other index
      // sends nothing and returns null.
      if ("15".equals(index)) {
        char[] xorData = data.toCharArray();

        // MAC input: 8 zero bytes, the data, 0x80, then zero padding to a multiple of 8
        ByteArrayOutputStream xorBaos = new ByteArrayOutputStream();
        byte[] xorKey = new byte[8];
        try {
          xorBaos.write(xorKey);
          xorBaos.write(String.valueOf(xorData).getBytes());
          xorBaos.write(0x80);

          // For 10 data bytes the stream holds 8 + 10 + 1 = 19 bytes, so five zero bytes bring it
          // to 24.
          while (xorBaos.size() % 8 != 0) {
            xorBaos.write(0x00);
          }

          byte[] xorBaosBytes = xorBaos.toByteArray();
          xorBaos.close();

          ArrayList<String> macBlocks = formatMacBlocks(xorBaosBytes);

          for (String item : macBlocks) {
            // Key 0xff routes the reply to the second branch of onCommandTable, which leaves the
            // status word on.
            keyIndex = 0xff;
            apduCommVector = new Hashtable<Integer, String[]>(1);
            // Each block is sent as its own one-entry table, and its reply is awaited before the
            // next block goes out.
            apduCommVector.put(keyIndex, new String[] { "15", apduHead, item });
            this.resultData = null;
            this.bbposSdk.setCommandTable(apduCommVector);
            this.driver.waitFor(30, 6);
            HpLogger.logInfo(TAG, "macResult received: " + (this.resultData != null));
            // Each block's reply must end in 9000; that is stripped and the rest kept, so after
            // the loop resultData holds the reply to the last block. A missing or different reply
            // nulls it and stops the chain.
            if (this.resultData != null && this.resultData.endsWith("9000")) {
              resultData = resultData.substring(0, resultData.length() - 4).toUpperCase();
            } else {
              resultData = null;
              break;
            }
          }

        } catch (IOException e) {
          HpLogger.logInfoThrowable(TAG, "", e);
        }

      } else if ("13".equals(index)) {
        // The reply arrives in onCommandTable under key 0, which strips its status word and posts
        // code 7.
        String command = buildCommandString(data);
        HpLogger.logInfo(TAG, "13 cmd");

        keyIndex = 0;
        apduCommVector.put(keyIndex, new String[] { "13", apduHead, command });
        this.bbposSdk.setCommandTable(apduCommVector);
        this.driver.waitFor(30, 7);
      } else if ("14".equals(index)) {
        keyIndex = 0;
        // The data is placed between a fixed prefix and a fixed suffix; the reply follows the same
        // key 0 path as index 13.
        apduCommVector.put(keyIndex, new String[] {"14", apduHead, "80fa00000806" + data + "ffffffff"});
        this.bbposSdk.setCommandTable(apduCommVector);
        this.driver.waitFor(30, 7);
      }
    } catch (TimeoutException e) {
      HpLogger.logInfoThrowable(TAG, "", e);
    }

    return this.resultData;

  }

  @Override
  public boolean releaseDevice() {
    HpLogger.logInfo(TAG, "close");
    // Aborts any running reader command before releasing the reader; AppSelectCallback and
    // SdkCloseTask check bbposSdk for null, so they do nothing once it is cleared here.
    this.bbposSdk.abort();
    this.bbposSdk.release();
    this.bbposSdk = null;
    this.uiCallback = null;
    this.context = null;
    this.transaction = null;
    return true;
  }

  @Override
  public void onStart() {
    HpLogger.logInfo(TAG, "onWaitingForCard:");
  }

  @Override
  public void onBatteryLevel(BatteryLevel batteryLevel) {
    HpLogger.logInfo(TAG, "onBatteryLow:" + batteryLevel);
    // A battery report calls onComplete only when the UI callback is a SwiperCallback; other
    // callbacks get nothing.
    if (this.uiCallback != null && this.uiCallback instanceof SwiperCallback) {
      SwiperCallback cb = (SwiperCallback) this.uiCallback;
      cb.onComplete();
    }
  }

  @Override
  public void onSwipe(com.bbpos.command.SwipeResult result, Hashtable<String, String> info) {
    HpLogger.logInfo(TAG, "onReturnCheckCardResult:" + result);
    this.checkCardResult = result;
    if (result == com.bbpos.command.SwipeResult.ICC) {
      HpLogger.logError(TAG, "startEmv");
    } else if (result == com.bbpos.command.SwipeResult.MCR) {
      String pan = info.get("PAN");
      String track2 = info.get("encTrack2");
      // The reader's random number entry becomes the dynamic key data that startSwipe requires.
      String dynamicKeyData = info.get("randomNumber");
      // Resetting to NONE makes startSwipe report SWIPE_ERROR for this swipe.
      if (TextUtils.isEmpty(pan) || TextUtils.isEmpty(dynamicKeyData)
          || TextUtils.isEmpty(track2)) {
        HpLogger.logError(TAG, "PAN or dynamicKeyData or encTrack2 empty! notify re-swipe");
        this.checkCardResult = com.bbpos.command.SwipeResult.NONE;
      } else {
        this.params.put("dynamicKeyData", dynamicKeyData.toUpperCase(Locale.US));
        // Stored under the keys startSwipe checks, with the encrypted track 2 padded with F to 40
        // characters.
        this.params.put("track2", EncryptingSwiper.padTo40(track2.toUpperCase(Locale.US)));
        this.params.put("PlainAccountKey", pan);

        String serviceCode = info.get("serviceCode");
        if (!TextUtils.isEmpty(serviceCode)) {
          // Only the first digit of the service code is kept, e.g. "201" gives "2".
          this.params.put("cardType", serviceCode.substring(0, 1));
        }
      }
    }
    // Always notifies, even for results that store nothing, so startSwipe's wait ends.
    this.driver.notifyCommand(3);
  }

  @Override
  public void onDisplayMessage(DisplayMessage msg) {
    HpLogger.logInfo(TAG, "onRequestDisplayText:" + msg);
  }

  @Override
  public void onError(ErrorCode error) {
    HpLogger.logInfo(TAG, "onError:" + error);
    // Code -1 matches none of the codes that this class waits on.
    this.driver.notifyCommand(-1);
  }

  @Override
  public void onPowerStatus(PowerStatus powerStatus, String nfcData, int rfu) {
    HpLogger.logInfo(TAG, "onReturnNfcDataResult:");
  }

  @Override
  public void onResultCode(ResultCode result, String data) {
    HpLogger.logInfo(TAG, "onReturnStartEmvResult:" + result + " " + data);
  }

  @Override
  public void onTlvResult(TlvResult result) {
    HpLogger.logInfo(TAG, "onReturnUpdateTerminalSettingResult:" + result);
  }

  @Override
  public void onTlvResultWithText(TlvResult result, String data) {
    HpLogger.logInfo(TAG, "onReturnReadTerminalSettingResult:" + result);
  }

  @Override
  public void onEmvResult(EmvResult result, Hashtable<String, String> info) {
    HpLogger.logInfo(TAG, "onReturnTransactionResult:" + result);

    // Only an approved transaction keeps the TLV stored by onWarningText. Otherwise readIccResult sees
    // empty data and fails.
    if (EmvResult.APPROVED != result) {
      this.resultData = null;
    }
    this.driver.notifyCommand(9);
  }

  @Override
  public void onBatchData(String tlv) {
    HpLogger.logInfo(TAG, "onReturnBatchData:");
  }

  @Override
  public void onTextPair(String encryptedData, String ksn) {
    HpLogger.logInfo(TAG, "onReturnEncryptPinResult:");
  }

  @Override
  public void onOptionList(ArrayList<String> applicationList) {
    HpLogger.logInfo(TAG, "onRequestSelectApplication:");

    // label is set by AppSelectCallback after a first choice, so a later application request in
    // the same transaction picks that name again without asking the user.
    String select = this.transaction.label;
    if (!TextUtils.isEmpty(select)) {
      // indexOf uses equals, so the stored label must match the reader's name exactly.
      int index = applicationList.indexOf(select);
      HpLogger.logInfo(TAG, "user already select " + select + " and index is " + index);
      if (-1 != index) {
        this.bbposSdk.selectOption(index);
      } else {
        this.bbposSdk.startCancel();
        HpLogger.logError(TAG, "error!");
      }
      return;
    }

    final ArrayList<String> displayList = new ArrayList<String>(2);
    final ArrayList<String> selectList = new ArrayList<String>(2);
    final ArrayList<String> originalList = applicationList;

    int appNum = applicationList.size();
    // Only names containing CREDIT or DEBIT are offered. displayList gets a localized label and
    // selectList keeps the reader's name at the same position, so both lists share indexes.
    for (int i = 0; i < appNum; i++) {
      String app = applicationList.get(i);
      if (app.contains("CREDIT")) {
        displayList.add(this.context.getString(StringResourceIds.card_credit));
        selectList.add(app);
      } else if (app.contains("DEBIT")) {
        displayList.add(this.context.getString(StringResourceIds.card_debit));
        selectList.add(app);
      }
    }

    if (selectList.size() == 0) {
      HpLogger.logError(TAG, "No available application to select. cancel it");
      // With nothing to offer, the UI is handed a task that cancels the reader operation.
      this.uiCallback.onSwiperEvent(new SdkCloseTask(this));
    } else {
      // The callback gets the filtered names and the full reader list so it can translate the
      // chosen index back.
      AppSelectionListener listener = new AppSelectCallback(this, selectList, originalList);
      this.uiCallback.onSelectApplication(displayList, listener);
    }

  }

  @Override
  public void onDataTable(Hashtable<String, String> info) {
    HpLogger.logInfo(TAG, "onReturnDeviceInfo:");
  }

  @Override
  public void onFlag(boolean cancel) {
    HpLogger.logInfo(TAG, "onReturnCancelCheckCardResult:" + cancel);
    // null tells startSwipe that the check was cancelled; code 3 ends its wait.
    this.checkCardResult = null;
    this.driver.notifyCommand(3);
  }

  @Override
  public void onFlagWithText(boolean success, String apdu) {
    HpLogger.logInfo(TAG, "onReturnApduResultWithPkcs7Padding:");
  }

  @Override
  public void onFlagWithCode(boolean success, String apdu, int apduLength) {
    HpLogger.logInfo(TAG, "onReturnApduResult:" + success + " " + apduLength);
  }

  @Override
  public void onFlagWithTexts(boolean success, String ksn, String atr, int atrLength) {
    HpLogger.logInfo(TAG, "onReturnPowerOnIccResult:" + success + " " + atrLength);
  }

  @Override
  public void onBegin() {
    HpLogger.logInfo(TAG, "onRequestSetAmount:");
    // Answers the reader's amount request with fixed values: amount 1, no cashback, a goods
    // transaction.
    String amount = "1";
    String cashbackAmount = null;
    String currencyCode = "156";
    TransactionType transactionType = TransactionType.GOODS;

    this.bbposSdk.setTransactionAmounts(amount, cashbackAmount, currencyCode, transactionType);

  }

  @Override
  public void onAlertText(String transactionLog) {
    HpLogger.logInfo(TAG, "onReturnTransactionLog:");
  }

  @Override
  public void onTextPairEvent(String encryptedData, String ksn) {
    HpLogger.logInfo(TAG, "onReturnEncryptDataResult:");
  }

  @Override
  public void onCommandTable(
      Hashtable<Integer, String> batchExchangeApduResult) {
    HpLogger.logInfo(TAG, "onReturnViposBatchExchangeApduResult:");
    // Key 0 answers encryption commands and loses its last four characters, the status word. Key
    // 0xff answers MAC blocks and is stored whole so that exchangeEncryptedApdu can check it. A
    // table with neither key posts nothing, and the waiting call times out.
    if (null != batchExchangeApduResult.get(0)) {
      HpLogger.logInfo(TAG, "enc data result received");
      this.resultData = batchExchangeApduResult.get(0)
          .substring(0, batchExchangeApduResult.get(0).length() - 4).toUpperCase(Locale.US);
      this.driver.notifyCommand(7);
    } else if (null != batchExchangeApduResult.get(0xff)) {
      HpLogger.logInfo(TAG, "onBatchApduResponseReceived--------------");
      this.resultData = batchExchangeApduResult.get(0xff);
      this.driver.notifyCommand(6);
    }
  }

  @Override
  public void onStatusFlag(boolean success) {
    HpLogger.logInfo(TAG, "onReturnPowerOffIccResult: " + success);
  }

  @Override
  public void onToggleWithText(boolean success, String cardData) {
    HpLogger.logInfo(TAG, "onReturnEmvCardDataResult:" + success);
  }

  @Override
  public void onToggleWithCode(boolean success, String ksn, int rfu) {
    HpLogger.logInfo(TAG, "onReturnPowerOnNfcResult:");
  }

  @Override
  public void onRefresh() {
    HpLogger.logInfo(TAG, "onRequestPinEntry:");
    this.bbposSdk.startPinEntry("111111");

  }

  @Override
  public void onDisplayText(String reversalData) {
    HpLogger.logInfo(TAG, "onReturnReversalData:");
  }

  @Override
  public void onCheckCard(Hashtable<String, String> ksnInfo) {
    HpLogger.logInfo(TAG, "onReturnKsn:");
    // The csn entry is what readRecord returns after upper-casing it.
    this.resultData = ksnInfo.get("csn");
    this.driver.notifyCommand(1);
  }

  @Override
  public void onToggle(boolean success) {
    HpLogger.logInfo(TAG, "onReturnPowerOffNfcResult:");

  }

  @Override
  public void onCancel() {
    HpLogger.logInfo(TAG, "onRequestCheckServerConnectivity:");

  }

  @Override
  public void onInfo(String apdu) {
    HpLogger.logInfo(TAG, "onReturnViposExchangeApduResult:");
    this.transaction.start += 1;
    // With two commands, the first onInfo moves start to 1 and sends entry 1; the second moves it
    // to 2 and opens the data session instead.
    if (this.transaction.start < apduCommands.length) {
      this.bbposSdk.startCommandSession(apduCommands[this.transaction.start]);
    } else {
      this.bbposSdk.startDataSession("8A023030");
    }
  }

  @Override
  public void onFlagEvent(boolean isHere) {
    HpLogger.logInfo(TAG, "onDeviceHere:");
  }

  @Override
  public void onDone() {
    HpLogger.logInfo(TAG, "onRequestTerminalTime:");
    // Answers the reader's time request with the local time as twelve digits, two each for year,
    // month, day, hour, minute and second.
    SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
    String terminalTime = formatter.format(Calendar.getInstance().getTime());
    this.bbposSdk.startHexSend(terminalTime);
  }

  @Override
  public void onCardMessage(String emvCardNo) {
    HpLogger.logInfo(TAG, "onReturnEmvCardNumber:");
    this.resultData = emvCardNo;
    this.driver.notifyCommand(8);
  }

  @Override
  public void onClear() {
    HpLogger.logInfo(TAG, "onRequestClearDisplay:");
  }

  @Override
  public void onTextMessage(String reason) {
    HpLogger.logInfo(TAG, "onRequestVerifyID:");
  }

  @Override
  public void onFinish() {
    HpLogger.logInfo(TAG, "onRequestFinalConfirm:");
    this.bbposSdk.startDeviceCheck(true);
  }

  @Override
  public void onWarningText(String tlv) {
    HpLogger.logInfo(TAG, "onRequestOnlineProcess:");
    // Kept as the EMV result; onEmvResult later clears it unless the transaction is approved.
    this.resultData = tlv;
    this.bbposSdk.startCommandSession(apduCommands[0]);
  }

  @Override
  public void onRequest() {
    HpLogger.logInfo(TAG, "onNoDeviceDetected:");
  }

  @Override
  public void onStatusText(String pan) {
    HpLogger.logInfo(TAG, "onRequestReferProcess:");
  }

  @Override
  public void onReset() {
    HpLogger.logInfo(TAG, "onDevicePlugged:");
  }

  @Override
  public void onInfoText(String tlv) {
    HpLogger.logInfo(TAG, "onRequestAdviceProcess:");
  }

  @Override
  public void onStopped() {
    HpLogger.logInfo(TAG, "onDeviceUnplugged:");
    // An unplugged reader posts -1, the same code as onError.
    this.driver.notifyCommand(-1);
  }

  @Override
  public void onPowerOff() {
    HpLogger.logInfo(TAG, "onPowerDown:");
  }

  @Override
  protected boolean prepareAdditionalData() {
    boolean result = super.prepareAdditionalData();
    // done is set only in startSwipe's chip branch, so magnetic stripe swipes skip the EMV run; a
    // failed EMV run turns the base result false.
    if (this.transaction.done) {
      HpLogger.logInfo(TAG, "ic trans. startEmv to get DCData");
      SwipeResult swipeResult = readIccResult();
      if (swipeResult.status != SwipeResultCode.SWIPE_OK) {
        result = false;
      }
    }
    return result;
  }

  public SwipeResult readIccResult() {
    // Reuses the random number and timeout stored by beginTransaction, so startSwipe must have run
    // for this transaction first.
    int timeout = this.transaction.length;
    String randomNumber = this.transaction.value;
    String sTimeout = "" + timeout;

    Hashtable<String, String> config = new Hashtable<String, String>();

    SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
    String terminalTime = formatter.format(Calendar.getInstance().getTime());
    config.put("terminalTime", terminalTime);
    config.put("checkCardTimeout", sTimeout);
    // Every stage of the EMV flow gets the same timeout.
    config.put("setAmountTimeout", sTimeout);
    config.put("selectApplicationTimeout", sTimeout);
    config.put("finalConfirmTimeout", sTimeout);
    config.put("onlineProcessTimeout", sTimeout);
    config.put("randomNumber", randomNumber);

    this.resultData = null;
    this.bbposSdk.startEmvTransaction(config);

    try {
      // The whole flow may take up to five stage timeouts, e.g. 60 gives 300; code 9 comes from
      // onEmvResult.
      this.driver.waitFor(timeout * 5, 9);
    } catch (TimeoutException e) {
      HpLogger.logInfoThrowable(TAG, "", e);
    }

    if (null != this.uiCallback) {
      // The UI is told the reader is ready whether the wait ended normally or timed out.
      this.uiCallback.onSwiperReady();
    }

    // Taken and cleared at once so that the TLV does not carry over into the next operation.
    String tlv = this.resultData;
    this.resultData = null;

    SwipeResult result = null;
    if (TextUtils.isEmpty(tlv)) {
      result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
    } else {
      Hashtable<String, String> info = EmvReader.parseTlv(tlv);
      // Only the tag names are logged, not their values.
      Object[] keys = info.keySet().toArray();
      String error = "";
      for (Object key : keys) {
        error += key + "\n";
      }
      HpLogger.logError(TAG, error);

      String pan = info.get("maskedPAN");
      if (!TextUtils.isEmpty(pan)) {
        this.params.put("PlainAccountKey", pan.toUpperCase(Locale.US));
      } else {
        HpLogger.logInfo(TAG, "IC card but no PAN");
      }

      String track2 = info.get("encTrack2Eq");
      if (!TextUtils.isEmpty(track2)) {
        this.params.put("track2", EncryptingSwiper.padTo40(track2.toUpperCase(Locale.US)));
      } else {
        HpLogger.logInfo(TAG, "IC card but no BANK_TRACK2");
      }

      String dynamicKeyData = info.get("encTrack2EqRandomNumber");
      if (!TextUtils.isEmpty(dynamicKeyData)) {
        this.params.put("dynamicKeyData", dynamicKeyData.toUpperCase(Locale.US));
      } else {
        HpLogger.logInfo(TAG, "IC card but no BANK_DYNAMIC");
      }

      String clearIcNumber = info.get("5f34");
      if (!TextUtils.isEmpty(clearIcNumber)) {
        // The value gets a leading 0, e.g. "1" becomes "01".
        String PanSeqNo = "0" + clearIcNumber;
        this.params.put("icnumber", PanSeqNo);
      } else {
        HpLogger.logInfo(TAG, "IC card but no icNumber");
      }

      // Success depends only on the filtered TLV data. A missing PAN, track or key data is logged
      // but does not fail the result, and the PAN in the result may then be null.
      String dcData = EmvReader.filterTlvData(tlv);
      if (!TextUtils.isEmpty(dcData)) {
        this.params.put("dcdata", dcData.toUpperCase(Locale.US));
        result = new SwipeResult(SwipeResultCode.SWIPE_OK, pan);
      } else {
        HpLogger.logError(TAG, "IC card but no dcData");
        result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
    }
    return result;

  }

  @Override
  public SwiperType getMagType() {
    return SwiperType.BBPOS_VOICE;
  }

  /**
   * Linear search with equals that returns list.size() rather than -1 when target is absent;
   * target must not be null unless the list is empty.
   */
  static int indexOfString(ArrayList<String> list, String target) {
    int index = 0;
    for (; index < list.size(); ++index) {
      if (target.equals(list.get(index))) {
        break;
      }
    }
    return index;
  }
}
