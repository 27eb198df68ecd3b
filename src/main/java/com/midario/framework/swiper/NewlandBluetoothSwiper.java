/*
 * Drives a Bluetooth card terminal through the vendor DeviceManager as a SwipeSession. It reads a
 * magnetic stripe or chip card, collects an encrypted PIN, and encrypts or MACs transaction fields
 * with working keys held on the device. A transaction needs checkAccess (mode, clears amount),
 * then startExchange (amount), then startSwipe, which fills resultMap with track, chip and account
 * data. Then tryExchange adds PIN, encrypted account and amount, and getCardInfo hands over the
 * map and empties it. For a chip card, startSwipe blocks on a static lock until notifyUnlock;
 * buildIccData fills cachedResult, and a marker exception carries control back to startSwipe.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.ui.StringResourceIds;
import com.midario.zztong.hp.config.ZZTConfig;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

class NewlandBluetoothSwiper
  implements SwipeSession
{
  /**
   * Static, so one monitor and one unlocked flag are shared by every instance; only one chip read
   * should be waiting at a time.
   */
  private static Object LOCK = new Object();
  /** Set by notifyUnlock, so that lockWait also ends when the listener answered before it began. */
  private static boolean unlocked;
  private DeviceConnParams connParams;
  private Context context;
  /**
   * Set by checkAccess; decides whether the amount is shown at swipe time and how account and data
   * are prepared before encryption.
   */
  private TransMode transType;
  private BluetoothEmvListener cardListener = new BluetoothEmvListener(this);
  /**
   * Filled by buildIccData during a chip read and reset to null before each EMV start; startSwipe
   * returns it, or SWIPE_ERROR while it is still null.
   */
  private SwipeResult cachedResult;
  private DeviceManager deviceManager;
  /**
   * Reported by isAvailable; the constructor and every connect call overwrite it with the outcome
   * of their last attempt.
   */
  volatile boolean initOk = true;
  /**
   * Hex of the 8 random bytes made fresh by each startSwipe; passed to the track reads and
   * returned as dynamicKeyData.
   */
  private String randomKey;
  /**
   * Result fields by name (track2, dcdata, PlainAccountKey, account_hash, icnumber, pin, account,
   * amount, dynamicKeyData); cleared at each startSwipe and by getCardInfo.
   */
  private Hashtable<String, String> resultMap = new Hashtable();
  /**
   * Amount string from startExchange, cleared by checkAccess; displayed divided by 100 but
   * encrypted and passed to EMV as given.
   */
  private String amount = null;
  /**
   * Last PIN event from tryExchange; null there means entry was cancelled.
   */
  PinInputEvent pinEvent = null;
  private String promptText;

  /**
   * Builds connection params from the Bluetooth address and registers the driver. Any failure is
   * logged and leaves initOk false instead of throwing, so callers check isAvailable. The device
   * link itself is opened later by connect.
   */
  public NewlandBluetoothSwiper(Context context, String address)
  {
    this.deviceManager = ConnUtils.getDeviceManager();
    try
    {
      BlueToothV100ConnParams bluetoothParams = new BlueToothV100ConnParams(address);
      initDevice(context, bluetoothParams);
    }
    catch (Exception e)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
      this.initOk = false;
    }
  }

  /**
   * Returns the event when it succeeded and null when the user cancelled. Otherwise it throws: the
   * event's own RuntimeException as is, a checked exception wrapped in a DeviceRTException with
   * code 1003, or code -100 carrying defaultExCode when the event holds no exception.
   */
  private <T extends AbstractProcessDeviceEvent> T checkEvent(T event, int defaultExCode)
  {
    if (!event.isSuccess())
    {
      if (!event.isUserCanceled())
      {
        if (event.getException() == null)
          throw new DeviceRTException(-100, "unknown exception!defaultExCode:" + defaultExCode);
        if ((event.getException() instanceof RuntimeException))
          throw ((RuntimeException)event.getException());
        throw new DeviceRTException(1003, "open card reader meet error!", event.getException());
      }
      event = null;
    }
    return event;
  }

  /**
   * Reads tracks 2 and 3 with standard padding, encrypted on the device with working key slot 4
   * loaded from the hex key and combined with the random bytes.
   */
  private SwipResult readTrackResult(Swiper swiper, int keyIndex, String model, String key, byte[] random)
  {
    return swiper.readSimposResult(new SwiperReadModel[] { SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK }, TrackSecurityPaddingType.STANDARD_MODEL, new WorkingKey(keyIndex, HexCodec.hexToBytes(key)), model, random, null);
  }

  /**
   * Opens the reader for the given modules and waits for one card event. It returns a track result
   * for a swipe, null on cancel or when no reader is reported, and a timeout or failure result
   * otherwise. For a chip card it never returns normally but throws the marker exception once the
   * EMV data is ready.
   */
  private SwipResult startCardReading(ModuleType[] moduleTypes, String prompt, BigDecimal emvAmount, String key, byte[] random, long timeout, TimeUnit unit, EmvListener emvListener)
  {
    checkDeviceConnected();
    CardReader cardReader = (CardReader)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
    if (cardReader == null)
      throw new DeviceRTException(1003, "not support read card!");
    try
    {
      // BlockingEventListener lets this thread wait until openCardReader reports its event.
      BlockingEventListener eventListener = new BlockingEventListener(this);
      cardReader.openCardReader(prompt, moduleTypes, timeout, unit, eventListener);
      try
      {
        eventListener.awaitEvent();
      }
      catch (InterruptedException e)
      {
        // An interrupted wait cancels the pending read on the device and is reported as a timeout,
        // not as an error.
        cardReader.cancelCardRead();
        return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
      }
      finally
      {
        // Runs whether the wait ended normally or was interrupted, so the swipe prompt does not
        // stay on the screen.
        clearLcd();
      }
      OpenCardReaderEvent openEvent = (OpenCardReaderEvent)eventListener.event;
      if (!openEvent.isSuccess())
      {
        // Null is the cancel signal; startSwipe maps it to SWIPE_CANCEL.
        if (openEvent.isUserCanceled())
          return null;
        if ((openEvent.getException() != null) && ((openEvent.getException() instanceof ProcessTimeoutException)))
          return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
        if ((!openEvent.isFailed()) && (openEvent.getException() == null))
          return new SwipResult(SwipResultType.SWIP_FAILED);
        return new SwipResult(SwipResultType.SWIP_FAILED);
      }
      ModuleType[] openedReaders = openEvent.getOpenedCardReaders();
      if ((openedReaders != null) && (openedReaders.length > 0))
      {
        // Both swiper and chip reader are opened, but only one may fire; two reported readers are
        // treated as a device error.
        if (openedReaders.length > 1)
        {
          HpLogger.logWarn("startTransfer", "should return only one type of cardread action!but is " + openedReaders.length);
          throw new DeviceRTException(1003, "should return only one type of cardread action!but is " + openedReaders.length);
        }
        switch (openedReaders[0])
        {
        case COMMON_SWIPER:
        {
          Swiper swiper = (Swiper)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
          // Any outcome but SUCCESS from the track read collapses into a plain SWIP_FAILED result.
          SwipResult swipResult = readTrackResult(swiper, 4, "BY_MIDARIO_MODEL", key, random);
          HpLogger.logError("swipRslt.getRsltType()", swipResult.getRsltType().name());
          HpLogger.logError("SwipResultType.SUCCESS", SwipResultType.SUCCESS.name());
          if (swipResult.getRsltType() == SwipResultType.SUCCESS)
            return swipResult;
          return new SwipResult(SwipResultType.SWIP_FAILED);
        }
        case COMMON_ICCARD:
        {
          EmvModule emvModule = (EmvModule)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
          emvModule.setOnlinePinConfig(null);
          // Without an amount the EMV process starts with zero.
          BigDecimal startAmount = emvAmount != null ? emvAmount : new BigDecimal("0");
          // Both resets must precede startEmv: cachedResult so an earlier card is never returned,
          // unlocked so lockWait waits for this card rather than ending on an earlier notify.
          this.cachedResult = null;
          unlocked = false;
          emvModule.getEmvTransController(emvListener).startEmv(0, 1, startAmount, true);
          // wait until the EMV listener has built the IC card data
          lockWait();
          // Marker with code Integer.MIN_VALUE and message "IC"; startSwipe matches exactly this
          // pair to return cachedResult, so both values must stay in step with that check.
          throw new DeviceRTException(Integer.MIN_VALUE, "IC");
        }
        default:
          throw new DeviceRTException(1003, "not support cardreader module:" + openedReaders[0]);
        }
      }
      // Reached when the event succeeded but listed no reader; treated like a cancel.
      HpLogger.logError("startTransfer", "start cardreader,but return is none!may user canceled?");
      return null;
    }
    finally
    {
      // Runs on every exit, including the chip marker exception and any device error.
      cardReader.closeCardReader();
    }
  }

  /**
   * Encrypts hex data with working key slot 5 in DISPERSE_ECB mode after padding to 8-byte blocks,
   * returning upper-case hex. It returns null when connect fails or the device call throws.
   * Example: 3 data bytes gain one 0 byte and four more zero bytes, giving one 8-byte block.
   */
  private String encryptData(String data, String key)
  {
    String encrypted = null;
    if (connect())
      try
      {
        HpLogger.logInfo("NewlandSwiperBT", "encData: before");
        WorkingKey workingKey = new WorkingKey(5, HexCodec.hexToBytes(key));
        byte[] padded = padBytes(HexCodec.hexToBytes(data), 0);
        HpLogger.logInfo("NewlandSwiperBT", "encData: before");
        PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        encrypted = HexCodec.toHex(pinInput.encrypt(workingKey, EncryptType.DISPERSE_ECB, padded, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }));
        HpLogger.logInfo("NewlandSwiperBT", "encData: after:" + encrypted);
        encrypted = encrypted.toUpperCase(Locale.US);
      }
      catch (Exception e)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "encData", e);
      }
    return encrypted;
  }

  /**
   * Computes the X99 MAC with working key slot 3 and keeps only its first 4 bytes, so a success is
   * 8 upper-case hex characters; null on a failed connect or device error.
   */
  private String calcMac(byte[] data, String key)
  {
    String macHex = null;
    if (connect())
      try
      {
        PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        WorkingKey workingKey = new WorkingKey(3, HexCodec.hexToBytes(key));
        byte[] mac = pinInput.calcMac(MacAlgorithm.DISPERSE_MAC_X99, PinManageType.FIXED, workingKey, data);
        byte[] macPrefix = new byte[4];
        System.arraycopy(mac, 0, macPrefix, 0, 4);
        macHex = HexCodec.toHex(macPrefix);
        macHex = macHex.toUpperCase(Locale.US);
      }
      catch (Exception e)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "calc mac failed", e);
      }
    return macHex;
  }

  /**
   * Stores params and context for later connect calls and prompts, then initialises the driver
   * with a close listener bound to this session.
   */
  private void initDevice(Context context, DeviceConnParams params)
  {
    this.connParams = params;
    this.context = context;
    this.deviceManager.init(context, "com.newland.me.ME3xDriver", params, new BluetoothCloseListener(this));
  }

  /**
   * Encodes the chip fields as TLV records: a one- or two-byte tag, a one-byte length, then the
   * value, with null fields skipped. The order is 82, 9F36, 9F26, 9F27, 9F33, 95, 9F37, 9F02,
   * 9F03, 9F1A, 5F2A, 9A, 9C, 9F10. The hex becomes dcdata, and the sequence number, track 2, card
   * number and online PIN are stored too. cachedResult is set last, so any failure before it
   * leaves cachedResult null.
   */
  private void buildIccData(EmvTransInfo info, String factor)
  {
    try
    {
      boolean noPin = false;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      HpLogger.logError("82", ISOUtils.hexString(info.getApplicationInterchangeProfile()));
      byte[] interchangeProfile = info.getApplicationInterchangeProfile();
      if (interchangeProfile != null)
      {
        // Tag bytes are the decimal form of the labels logged beside them: 130 is 0x82, and 159
        // followed by 54 is 0x9F 0x36.
        out.write(130);
        out.write(interchangeProfile.length);
        out.write(interchangeProfile);
      }
      HpLogger.logError("9F36", ISOUtils.hexString(info.getAppTransactionCounter()));
      byte[] transactionCounter = info.getAppTransactionCounter();
      if (transactionCounter != null)
      {
        out.write(159);
        out.write(54);
        out.write(transactionCounter.length);
        out.write(transactionCounter);
      }
      HpLogger.logError("9F26", ISOUtils.hexString(info.getAppCryptogram()));
      byte[] cryptogram = info.getAppCryptogram();
      if (cryptogram != null)
      {
        out.write(159);
        out.write(38);
        out.write(cryptogram.length);
        out.write(cryptogram);
      }
      HpLogger.logError("9F27", HexCodec.toHex(new byte[] { info.getCryptogramInformationData() }));
      byte[] cryptogramInfo = { info.getCryptogramInformationData() };
      if (cryptogramInfo != null)
      {
        out.write(159);
        out.write(39);
        out.write(cryptogramInfo.length);
        out.write(cryptogramInfo);
      }
      HpLogger.logError("9F33", ISOUtils.hexString(info.getTerminal_capabilities()));
      byte[] terminalCapabilities = info.getTerminal_capabilities();
      if (terminalCapabilities != null)
      {
        out.write(159);
        out.write(51);
        out.write(terminalCapabilities.length);
        out.write(terminalCapabilities);
      }
      HpLogger.logError("95", ISOUtils.hexString(info.getTerminalVerificationResults()));
      byte[] verificationResults = info.getTerminalVerificationResults();
      if (verificationResults != null)
      {
        out.write(149);
        out.write(verificationResults.length);
        out.write(verificationResults);
      }
      HpLogger.logError("9F37", ISOUtils.hexString(info.getUnpredictableNumber()));
      byte[] unpredictableNumber = info.getUnpredictableNumber();
      if (unpredictableNumber != null)
      {
        out.write(159);
        out.write(55);
        out.write(unpredictableNumber.length);
        out.write(unpredictableNumber);
      }
      HpLogger.logError("9F02", info.getAmountAuthorisedNumeric());
      // Amounts are left-padded to 12 digits before conversion, e.g. "100" becomes "000000000100".
      byte[] amountAuthorised = HexCodec.numericToBytes(HexCodec.padLeft(info.getAmountAuthorisedNumeric(), 12));
      if (amountAuthorised != null)
      {
        out.write(159);
        out.write(2);
        out.write(amountAuthorised.length);
        out.write(amountAuthorised);
      }
      HpLogger.logError("9F03", info.getAmountOtherNumeric());
      byte[] amountOther = HexCodec.numericToBytes(HexCodec.padLeft(info.getAmountOtherNumeric(), 12));
      if (amountOther != null)
      {
        out.write(159);
        out.write(3);
        out.write(amountOther.length);
        out.write(amountOther);
      }
      HpLogger.logError("9F1A", info.getTerminalCountryCode());
      byte[] countryCode = HexCodec.numericToBytes(info.getTerminalCountryCode());
      if (countryCode != null)
      {
        out.write(159);
        out.write(26);
        out.write(countryCode.length);
        out.write(countryCode);
      }
      HpLogger.logError("5F2A", info.getTransactionCurrencyCode());
      byte[] currencyCode = HexCodec.numericToBytes(info.getTransactionCurrencyCode());
      if (currencyCode != null)
      {
        out.write(95);
        out.write(42);
        out.write(currencyCode.length);
        out.write(currencyCode);
      }
      HpLogger.logError("9A", info.getTransactionDate());
      byte[] transactionDate = HexCodec.numericToBytes(info.getTransactionDate());
      if (transactionDate != null)
      {
        out.write(154);
        out.write(transactionDate.length);
        out.write(transactionDate);
      }
      HpLogger.logError("9C", HexCodec.toHex(new byte[] { info.getTransactionType().byteValue() }));
      byte[] transactionType = { info.getTransactionType().byteValue() };
      if (transactionType != null)
      {
        out.write(156);
        out.write(transactionType.length);
        out.write(transactionType);
      }
      HpLogger.logError("9F10", ISOUtils.hexString(info.getIssuerApplicationData()));
      byte[] issuerData = info.getIssuerApplicationData();
      if (issuerData != null)
      {
        out.write(159);
        out.write(16);
        out.write(issuerData.length);
        out.write(issuerData);
      }
      byte[] iccData = out.toByteArray();
      out.close();
      String iccHex = HexCodec.toHex(iccData);
      String sequenceNumber = info.getCardSequenceNumber();
      if (!TextUtils.isEmpty(sequenceNumber))
      {
        // Pads the sequence number to three digits, e.g. "1" becomes "001"; an empty one is not
        // stored.
        while (sequenceNumber.length() < 3)
          sequenceNumber = "0" + sequenceNumber;
        this.resultMap.put("icnumber", sequenceNumber);
      }
      String cardNo = info.getCardNo();
      byte[] onlinePin = info.getOnLinePin();
      // Reads the IC track 2 with the factor key and this swipe's randomKey. A failed read throws
      // DeviceRTException, which the IOException handler below does not catch, so cachedResult
      // stays null.
      SwipResult swipResult = readEncryptTrack(factor, ISOUtils.hex2byte(this.randomKey));
      if (swipResult.getSecondTrackData() != null)
      {
        String track2 = HexCodec.toHex(swipResult.getSecondTrackData());
        this.resultMap.put("track2", track2.toUpperCase(Locale.US));
      }
      this.resultMap.put("dcdata", iccHex.toUpperCase(Locale.US));
      this.resultMap.put("PlainAccountKey", cardNo);
      // An all-zero online PIN block counts as no PIN, so noPin is set and tryExchange will ask
      // for a PIN.
      if ((onlinePin != null) && ("0000000000000000".equals(HexCodec.toHex(onlinePin))))
        onlinePin = null;
      if (onlinePin != null)
        this.resultMap.put("pin", HexCodec.toHex(onlinePin));
      else
        noPin = true;
      this.cachedResult = new SwipeResult(SwipeResultCode.SWIPE_OK, cardNo, noPin);
    }
    catch (IOException e)
    {
      // An encoding failure is only logged; cachedResult stays null and startSwipe answers
      // SWIPE_ERROR.
      HpLogger.logError("doICTransfer", e.toString());
    }
  }

  /** The chip card went online: its data becomes the swipe result. factor keys the track read. */
  static void handleOnlineRequest(NewlandBluetoothSwiper swiper, EmvTransInfo info, String factor)
  {
    swiper.buildIccData(info, factor);
  }

  /**
   * Returns length bytes from SecureRandom, or null when length is below 1.
   */
  public static byte[] randomBytes(int length)
  {
    if (length < 1)
      return null;
    Random random = new SecureRandom();
    byte[] bytes = new byte[length];
    random.nextBytes(bytes);
    return bytes;
  }

  /**
   * Pads only when the length is not already a multiple of 8: first one 0 byte, then padding bytes
   * up to the next multiple. Example: 5 bytes get a 0 and two padding bytes, giving 8; 8 bytes
   * stay unchanged.
   */
  public static byte[] padBytes(byte[] data, int padding)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] padded = null;
    try
    {
      out.write(data);
    }
    catch (IOException e)
    {
      return padded;
    }
    if (out.size() % 8 != 0)
    {
      out.write(0);
      while (out.size() % 8 != 0)
        out.write(padding);
    }
    padded = out.toByteArray();
    return padded;
  }

  /**
   * Concatenates Integer.toHexString of each character with no separator, e.g. "12" gives "3132".
   */
  private String stringToHex(String text)
  {
    String hex = "";
    int length = text.length();
    for (int i = 0; i < length; i++)
      hex = hex + Integer.toHexString(text.charAt(i));
    return hex;
  }

  /**
   * Hex-encodes the text, appends "80" when index is "15", then right-fills with "0" to a multiple
   * of 16 hex digits, that is 8 bytes. Example: "123" gives "313233", then ten zeros make 16
   * digits.
   */
  private String padHex(String text, String index)
  {
    String hex = stringToHex(text);
    if ("15".equals(index))
      hex = hex + "80";
    if (hex.length() % 16 != 0)
    {
      StringBuilder builder = new StringBuilder();
      builder.append(hex);
      while (builder.toString().length() % 16 != 0)
        builder.append("0");
      hex = builder.toString();
    }
    return hex;
  }

  /**
   * Eight random bytes for each swipe's dynamic key; returns null only if generation throws.
   */
  public static byte[] generateRandomKey()
  {
    try
    {
      return randomBytes(8);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Blocks until notifyUnlock has set unlocked. The flag is tested in a loop, so a spurious wakeup
   * does not end the wait. An interrupt is logged and returns with unlocked still false.
   */
  public static void lockWait()
  {
    synchronized (LOCK)
    {
      try
      {
        HpLogger.logError("lock", "lock");
        while (!unlocked)
          LOCK.wait();
        return;
      }
      catch (InterruptedException e)
      {
        HpLogger.logError("unlock", e.toString());
      }
    }
  }

  /**
   * Sets the flag and wakes one waiter under the same monitor lockWait holds, so the flag change
   * and the wakeup are seen together.
   */
  public static void notifyUnlock()
  {
    synchronized (LOCK)
    {
      HpLogger.logError("unlock", "unlock");
      unlocked = true;
      LOCK.notify();
      return;
    }
  }

  /**
   * Null-safe at each step, so it also returns quietly after releaseDevice or when no device
   * object exists.
   */
  private void clearLcd()
  {
    if (this.deviceManager != null)
    {
      Device device = this.deviceManager.getDevice();
      if (device != null)
      {
        LCD lcd = (LCD)device.getStandardModule(ModuleType.COMMON_LCD);
        if (lcd != null)
          lcd.clearScreen();
      }
    }
  }

  private void clearAmount()
  {
    this.amount = null;
  }

  /**
   * Throws DeviceOutofLineException when there is no manager or no device object.
   */
  private void checkDeviceConnected()
  {
    synchronized ("com.newland.me.ME3xDriver")
    {
      if ((this.deviceManager == null) || (this.deviceManager.getDevice() == null))
        throw new DeviceOutofLineException("device not connect!");
    }
  }

  /**
   * Runs one card read: a fresh random key, an emptied resultMap, a prompt that may include the
   * amount, then startCardReading on both swiper and chip reader. A swipe result is mapped here
   * into track2, account and hash entries, and a chip read returns the cachedResult built by
   * buildIccData. Cancel, timeout and failure become SWIPE_CANCEL, SWIPE_TIMEOUT and SWIPE_ERROR.
   */
  @Override
  public SwipeResult startSwipe(String factor, int timeout)
  {
    this.randomKey = HexCodec.toHex(generateRandomKey());
    this.resultMap.clear();
    SwipeResult result;
    try
    {
      String swipePrompt = this.context.getString(StringResourceIds.newland_swipe);
      // The amount is shown divided by 100, except in SUPER_TRANS mode; e.g. "1250" shows as 12.5
      // above the swipe prompt.
      if ((!TextUtils.isEmpty(this.amount)) && (this.transType != TransMode.SUPER_TRANS))
      {
        BigDecimal yuan = new BigDecimal(this.amount).divide(new BigDecimal("100"));
        this.promptText = (this.context.getString(StringResourceIds.newland_amount) + yuan.toString() + "\n" + swipePrompt);
      }
      else
      {
        this.promptText = swipePrompt;
      }
      clearLcd();
      SwipResult swipResult;
      try
      {
        // The EMV start receives the undivided amount, and the listener receives the factor before
        // the read begins.
        BigDecimal cardAmount = !TextUtils.isEmpty(this.amount) ? new BigDecimal(this.amount) : null;
        this.cardListener.setFactor(factor);
        swipResult = startCardReading(new ModuleType[] { ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD }, this.promptText, cardAmount, factor, HexCodec.hexToBytes(this.randomKey), timeout, TimeUnit.SECONDS, this.cardListener);
      }
      catch (DeviceRTException e)
      {
        // an IC card read ends in this exception once the EMV data is ready
        if ((e.code == Integer.MIN_VALUE) && ("IC".equals(e.getMessage())))
        {
          HpLogger.logError("icSwipeResult", "icSwipeResult");
          // cachedResult stays null when the chip data could not be built.
          if (this.cachedResult == null)
            return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
          this.resultMap.put("dynamicKeyData", this.randomKey.toUpperCase(Locale.US));
          return this.cachedResult;
        }
        // Any other device error, and any other exception below, ends the read as SWIPE_ERROR.
        return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
      finally
      {
        clearLcd();
      }
      if (swipResult == null)
      {
        result = new SwipeResult(SwipeResultCode.SWIPE_CANCEL);
      }
      else if (SwipResultType.READTRACK_TIMEOUT == swipResult.getRsltType())
      {
        result = new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
      }
      else if (swipResult.getSecondTrackData() == null)
      {
        result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
      else
      {
        this.resultMap.put("track2", HexCodec.toHex(swipResult.getSecondTrackData()).toUpperCase(Locale.US));
        this.resultMap.put("dynamicKeyData", this.randomKey.toUpperCase(Locale.US));
        this.resultMap.put("PlainAccountKey", swipResult.getAccount().getAcctNo());
        this.resultMap.put("account_hash", swipResult.getAccount().getAcctHashId());
        result = new SwipeResult(SwipeResultCode.SWIPE_OK, swipResult.getAccount().getAcctNo());
        String serviceCode = swipResult.getServiceCode();
        // The message carries only the first character of the service code, or null when there is
        // none.
        result.message = TextUtils.isEmpty(serviceCode) ? null : serviceCode.substring(0, 1);
      }
    }
    catch (ProcessTimeoutException e)
    {
      // These outer handlers cover code outside the inner try, such as prompt building and result
      // mapping.
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
      result = new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
    }
    catch (DeviceRTException e)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
      result = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
    }
    return result;
  }

  /**
   * Starts PIN entry with working key slot 2 and waits for the device event. An interrupt cancels
   * entry on the device and is rethrown. checkEvent turns a user cancel into null and other
   * failures into exceptions.
   */
  public PinInputEvent startPinInput(AccountInputType accountType, byte[] keyData, String account, int maxLength, boolean confirm, String prompt, long timeout)
    throws InterruptedException
  {
    checkDeviceConnected();
    PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    BlockingEventListener eventListener = new BlockingEventListener(this);
    pinInput.startStandardPinInput(new WorkingKey(2, keyData), PinManageType.FIXED, accountType, account, maxLength, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, confirm, prompt, (int)timeout, TimeUnit.SECONDS, eventListener);
    try
    {
      eventListener.awaitEvent();
    }
    catch (InterruptedException e)
    {
      pinInput.cancelPinInput();
      throw e;
    }
    finally
    {
      clearLcd();
    }
    return checkEvent((PinInputEvent)eventListener.event, 1004);
  }

  /**
   * Reads only the IC card's second track, encrypted with slot 4 from the hex key and the random
   * bytes; it throws unless the result is SUCCESS, so callers only see successful results.
   */
  public SwipResult readEncryptTrack(String key, byte[] random)
  {
    Swiper swiper = (Swiper)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
    SwipResult swipResult = swiper.readEncryptResult(new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK }, new WorkingKey(4, HexCodec.hexToBytes(key)), "BY_MIDARIO_MODEL", random, null);
    if (swipResult.getRsltType() != SwipResultType.SUCCESS)
      throw new DeviceRTException(1003, "swip failed:" + swipResult.getRsltType());
    return swipResult;
  }

  /**
   * Index "15" builds a MAC input: data bytes, 0x80, zeros to an 8-byte boundary, then one more
   * block of 0x80 and seven zeros. Example: 5 data bytes plus 0x80 make 6, are zero-filled to 8,
   * then get 8 more for 16. Index "13" encrypts, passing the hex as given in NORMAL_TRANS and
   * padding it with padHex otherwise. Any other index returns null.
   */
  @Override
  public String exchangeEncryptedApdu(String data, String index, String key)
  {
    String result = null;
    if ("15".equals(index))
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try
      {
        out.write(String.valueOf(data.toCharArray()).getBytes());
        out.write(128);
        while (out.size() % 8 != 0)
          out.write(0);
        out.write(128);
        for (int i = 0; i < 7; i++)
          out.write(0);
        byte[] macInput = out.toByteArray();
        HpLogger.logInfo("NewlandSwiperBT", "mac :" + HexCodec.toHex(macInput));
        result = calcMac(macInput, key);
      }
      catch (IOException e)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
        try
        {
          out.close();
        }
        catch (IOException closeError)
        {
          HpLogger.logInfoThrowable("NewlandSwiperBT", "", closeError);
        }
      }
    }
    else if ("13".equals(index))
    {
      result = this.transType == TransMode.NORMAL_TRANS ? encryptData(data, key) : encryptData(padHex(data, index), key);
    }
    return result;
  }

  /**
   * Does nothing; every key reaches this class as a call argument.
   */
  @Override
  public void setKey(String key)
  {
  }

  @Override
  public boolean isOpen()
  {
    return true;
  }

  /**
   * Records the mode and clears the amount, so it must come before startExchange for the amount to
   * survive.
   */
  @Override
  public boolean checkAccess(TransMode mode)
  {
    this.transType = mode;
    clearAmount();
    return true;
  }

  /**
   * Only stores the amount; type is unused and the result is always OK.
   */
  @Override
  public OperationResult startExchange(String amount, int type)
  {
    this.amount = amount;
    return OperationResult.OK;
  }

  @Override
  public boolean isFinished()
  {
    return false;
  }

  /**
   * Completes a read made by startSwipe. It needs chip data, or both account hash and card number,
   * then takes a PIN unless the chip already gave one. It encrypts the card number and amount with
   * index "13" and stores pin, account and amount in resultMap. It returns CANCEL on cancelled
   * entry, TIMEOUT, or ERROR on a failed connect, missing card data or any failed encryption.
   */
  @Override
  public OperationResult tryExchange(String key, int timeout)
  {
    OperationResult result;
    if (!connect())
    {
      result = OperationResult.ERROR;
    }
    else
    {
      String accountHash = this.resultMap.get("account_hash");
      String accountNo = this.resultMap.get("PlainAccountKey");
      String iccData = this.resultMap.get("dcdata");
      String pin = this.resultMap.get("pin");
      if ((TextUtils.isEmpty(iccData)) && ((TextUtils.isEmpty(accountHash)) || (TextUtils.isEmpty(accountNo))))
      {
        HpLogger.logError("NewlandSwiperBT", "no card relative info.");
        result = OperationResult.ERROR;
      }
      else
      {
        String pinPrompt = this.context.getString(StringResourceIds.newland_input_pwd);
        if (!TextUtils.isEmpty(this.amount))
        {
          // Unlike startSwipe, the amount is shown here in every mode.
          BigDecimal yuan = new BigDecimal(this.amount).divide(new BigDecimal("100"));
          pinPrompt = this.context.getString(StringResourceIds.newland_amount) + yuan.toString() + "\n" + pinPrompt;
        }
        if (TextUtils.isEmpty(pin))
        {
          clearLcd();
          try
          {
            PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            // Chip reads use the waiting, interruptible startPinInput; swipes use the device
            // overload that returns its event directly.
            if (!TextUtils.isEmpty(iccData))
            {
              try
              {
                this.pinEvent = startPinInput(AccountInputType.UNUSE_ACCT, HexCodec.hexToBytes(key), "00000000000000000000", 6, true, pinPrompt, timeout);
              }
              catch (InterruptedException e)
              {
                HpLogger.logError("startPininput", e.toString());
                this.pinEvent = null;
              }
            }
            else
            {
              this.pinEvent = pinInput.startStandardPinInput(new WorkingKey(2, HexCodec.hexToBytes(key)), PinManageType.FIXED, AccountInputType.UNUSE_ACCT, "00000000000000000000", 6, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true, pinPrompt, timeout, TimeUnit.SECONDS);
            }
            clearLcd();
            if (this.pinEvent == null)
              return OperationResult.CANCEL;
          }
          catch (ProcessTimeoutException e)
          {
            return OperationResult.TIMEOUT;
          }
          catch (DeviceRTException e)
          {
            return OperationResult.ERROR;
          }
          pin = HexCodec.toHex(this.pinEvent.getEncrypPin());
          // An all-zero PIN block means no PIN, which leads to ERROR below.
          if ("0000000000000000".equals(pin))
            pin = null;
        }
        String encryptedAccount = null;
        // NORMAL_TRANS encrypts the hex of the card number's bytes and SUPER_TRANS the number as
        // given; in any other mode encryptedAccount stays null and the result is ERROR.
        if (this.transType == TransMode.NORMAL_TRANS)
          encryptedAccount = exchangeEncryptedApdu(HexCodec.toHex(accountNo.getBytes()), "13", key);
        else if (this.transType == TransMode.SUPER_TRANS)
          encryptedAccount = exchangeEncryptedApdu(accountNo, "13", key);
        if ((!TextUtils.isEmpty(pin)) && (!TextUtils.isEmpty(encryptedAccount)))
        {
          this.resultMap.put("pin", pin.toUpperCase(Locale.US));
          this.resultMap.put("account", encryptedAccount);
          if (!TextUtils.isEmpty(this.amount))
          {
            // The amount is encrypted in the same string form startExchange stored.
            String encryptedAmount = exchangeEncryptedApdu(this.amount, "13", key);
            if (!TextUtils.isEmpty(encryptedAmount))
            {
              this.resultMap.put("amount", encryptedAmount);
              result = OperationResult.OK;
            }
            else
            {
              HpLogger.logInfo("NewlandSwiperBT", "enc amount error!");
              result = OperationResult.ERROR;
            }
          }
          else
          {
            result = OperationResult.OK;
          }
        }
        else
        {
          HpLogger.logError("NewlandSwiperBT", "encData error!");
          result = OperationResult.ERROR;
        }
      }
    }
    return result;
  }

  /**
   * Connects on every call, attaches the params to the device and records the outcome in initOk.
   * The encryption, MAC, exchange, PIN-only and record methods call it first.
   */
  public boolean connect()
  {
    try
    {
      this.deviceManager.connect();
      this.deviceManager.getDevice().setBundle(this.connParams);
      this.initOk = true;
    }
    catch (Exception e)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
      this.initOk = false;
    }
    return this.initOk;
  }

  /**
   * Takes only a PIN, with slot 2, and returns its encrypted block as hex in an OK result. A null
   * event counts as cancel and ProcessTimeoutException as timeout.
   */
  @Override
  public SwipeResult swipeCard(String key, int timeout)
  {
    if (!connect())
      return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
    String pinPrompt = this.context.getString(StringResourceIds.newland_input_pwd);
    PinInputEvent pinInputEvent;
    try
    {
      PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
      clearLcd();
      pinInputEvent = pinInput.startStandardPinInput(new WorkingKey(2, HexCodec.hexToBytes(key)), PinManageType.FIXED, AccountInputType.UNUSE_ACCT, "00000000000000000000", 6, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true, pinPrompt, timeout, TimeUnit.SECONDS);
      clearLcd();
      if (pinInputEvent == null)
        return new SwipeResult(SwipeResultCode.SWIPE_CANCEL);
    }
    catch (ProcessTimeoutException e)
    {
      return new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
    }
    String pin = HexCodec.toHex(pinInputEvent.getEncrypPin());
    return new SwipeResult(SwipeResultCode.SWIPE_OK, pin);
  }

  @Override
  public boolean isSwiping()
  {
    return true;
  }

  /**
   * Hands over a copy of resultMap and empties it, so a second call returns an empty table until
   * the next read.
   */
  @Override
  public Hashtable<String, String> getCardInfo()
  {
    Hashtable cardInfo = (Hashtable)this.resultMap.clone();
    this.resultMap.clear();
    return cardInfo;
  }

  /**
   * Returns the device CSN, or the configured default when the device config disables the real
   * one, with each '=' replaced by 'D'. It returns null on a failed connect or any error.
   */
  @Override
  public String readRecord()
  {
    String result = null;
    if (connect())
      try
      {
        DeviceInfo deviceInfo = this.deviceManager.getDevice().getDeviceInfo();
        HpLogger.logObject("getCSN", deviceInfo);
        String csn = deviceInfo.getCSN();
        if ((deviceInfo != null) && (!ZZTConfig.deviceConfig.useRealCsn))
          csn = ZZTConfig.defaultCsn;
        if (!TextUtils.isEmpty(csn))
          csn = csn.replace("=", "D");
        HpLogger.logError("CSN", csn);
        return csn;
      }
      catch (ProcessTimeoutException e)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
      }
      catch (Exception e)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "", e);
      }
    return result;
  }

  /**
   * Resets the device only while connected; returns true only when the reset call completed.
   */
  @Override
  public boolean stopSwipe()
  {
    boolean stopped = false;
    if (DeviceManager.DeviceConnState.CONNECTED == this.deviceManager.getDeviceConnState())
      try
      {
        this.deviceManager.getDevice().reset();
        stopped = true;
      }
      catch (Exception e)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "\u64A4\u6D88\u6307\u4EE4\u6267\u884C\u5931\u8D25!", e);
      }
    return stopped;
  }

  /**
   * Destroys the driver and drops manager, context and params; call it last, since most other
   * methods dereference deviceManager directly.
   */
  @Override
  public boolean releaseDevice()
  {
    this.deviceManager.destroy();
    this.deviceManager = null;
    this.context = null;
    this.connParams = null;
    return true;
  }

  /**
   * Reflects the last init or connect attempt, not a live check of the link.
   */
  @Override
  public boolean isAvailable()
  {
    return this.initOk;
  }

  @Override
  public SwiperConnectionType getSwiperType()
  {
    return SwiperConnectionType.BLUETOOTH;
  }

  @Override
  public SwiperType getMagType()
  {
    return SwiperType.NEWLAND_BLUETOOTH;
  }
}
