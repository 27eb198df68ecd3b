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
  private static Object LOCK = new Object();
  /** Set by notifyUnlock, so that lockWait also ends when the listener answered before it began. */
  private static boolean unlocked;
  private DeviceConnParams connParams;
  private Context context;
  private TransMode transType;
  private BluetoothEmvListener cardListener = new BluetoothEmvListener(this);
  private SwipeResult cachedResult;
  private DeviceManager deviceManager;
  volatile boolean initOk = true;
  private String randomKey;
  private Hashtable<String, String> resultMap = new Hashtable();
  private String amount = null;
  PinInputEvent pinEvent = null;
  private String promptText;

  public NewlandBluetoothSwiper(Context paramContext, String paramString)
  {
    this.deviceManager = ConnUtils.getDeviceManager();
    try
    {
      BlueToothV100ConnParams localBlueToothV100ConnParams = new BlueToothV100ConnParams(paramString);
      initDevice(paramContext, localBlueToothV100ConnParams);
    }
    catch (Exception localException)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", localException);
      this.initOk = false;
    }
  }

  private <T extends AbstractProcessDeviceEvent> T checkEvent(T paramT, int paramInt)
  {
    if (!paramT.isSuccess())
    {
      if (!paramT.isUserCanceled())
      {
        if (paramT.getException() == null)
          throw new DeviceRTException(-100, "unknown exception!defaultExCode:" + paramInt);
        if ((paramT.getException() instanceof RuntimeException))
          throw ((RuntimeException)paramT.getException());
        throw new DeviceRTException(1003, "open card reader meet error!", paramT.getException());
      }
      paramT = null;
    }
    return paramT;
  }

  private SwipResult readTrackResult(Swiper paramSwiper, int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte)
  {
    SwipResult localSwipResult = paramSwiper.readSimposResult(new SwiperReadModel[] { SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK }, TrackSecurityPaddingType.STANDARD_MODEL, new WorkingKey(paramInt, HexCodec.hexToBytes(paramString2)), paramString1, paramArrayOfByte, null);
    return localSwipResult;
  }

  private SwipResult startCardReading(ModuleType[] paramArrayOfModuleType, String paramString1, BigDecimal paramBigDecimal, String paramString2, byte[] paramArrayOfByte, long paramLong, TimeUnit paramTimeUnit, EmvListener paramEmvListener)
  {
    checkDeviceConnected();
    CardReader localCardReader = (CardReader)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
    if (localCardReader == null)
      throw new DeviceRTException(1003, "not support read card!");
    try
    {
      BlockingEventListener localBlockingEventListener = new BlockingEventListener(this);
      localCardReader.openCardReader(paramString1, paramArrayOfModuleType, paramLong, paramTimeUnit, localBlockingEventListener);
      try
      {
        localBlockingEventListener.awaitEvent();
      }
      catch (InterruptedException localInterruptedException)
      {
        localCardReader.cancelCardRead();
        return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
      }
      finally
      {
        clearLcd();
      }
      OpenCardReaderEvent localOpenCardReaderEvent = (OpenCardReaderEvent)localBlockingEventListener.event;
      if (!localOpenCardReaderEvent.isSuccess())
      {
        if (localOpenCardReaderEvent.isUserCanceled())
          return null;
        if ((localOpenCardReaderEvent.getException() != null) && ((localOpenCardReaderEvent.getException() instanceof ProcessTimeoutException)))
          return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
        if ((!localOpenCardReaderEvent.isFailed()) && (localOpenCardReaderEvent.getException() == null))
          return new SwipResult(SwipResultType.SWIP_FAILED);
        return new SwipResult(SwipResultType.SWIP_FAILED);
      }
      ModuleType[] arrayOfModuleType = localOpenCardReaderEvent.getOpenedCardReaders();
      if ((arrayOfModuleType != null) && (arrayOfModuleType.length > 0))
      {
        if (arrayOfModuleType.length > 1)
        {
          HpLogger.logWarn("startTransfer", "should return only one type of cardread action!but is " + arrayOfModuleType.length);
          throw new DeviceRTException(1003, "should return only one type of cardread action!but is " + arrayOfModuleType.length);
        }
        switch (arrayOfModuleType[0])
        {
        case COMMON_SWIPER:
        {
          Swiper localSwiper = (Swiper)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
          SwipResult localSwipResult2 = readTrackResult(localSwiper, 4, "BY_MIDARIO_MODEL", paramString2, paramArrayOfByte);
          HpLogger.logError("swipRslt.getRsltType()", localSwipResult2.getRsltType().name());
          HpLogger.logError("SwipResultType.SUCCESS", SwipResultType.SUCCESS.name());
          if (localSwipResult2.getRsltType() == SwipResultType.SUCCESS)
            return localSwipResult2;
          return new SwipResult(SwipResultType.SWIP_FAILED);
        }
        case COMMON_ICCARD:
        {
          EmvModule localEmvModule = (EmvModule)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
          localEmvModule.setOnlinePinConfig(null);
          BigDecimal localBigDecimal = paramBigDecimal != null ? paramBigDecimal : new BigDecimal("0");
          this.cachedResult = null;
          unlocked = false;
          localEmvModule.getEmvTransController(paramEmvListener).startEmv(0, 1, localBigDecimal, true);
          // wait until the EMV listener has built the IC card data
          lockWait();
          throw new DeviceRTException(-2147483648, "IC");
        }
        default:
          throw new DeviceRTException(1003, "not support cardreader module:" + arrayOfModuleType[0]);
        }
      }
      HpLogger.logError("startTransfer", "start cardreader,but return is none!may user canceled?");
      return null;
    }
    finally
    {
      localCardReader.closeCardReader();
    }
  }

  private String encryptData(String paramString1, String paramString2)
  {
    String str = null;
    if (connect())
      try
      {
        HpLogger.logInfo("NewlandSwiperBT", "encData: before");
        WorkingKey localWorkingKey = new WorkingKey(5, HexCodec.hexToBytes(paramString2));
        byte[] arrayOfByte = padBytes(HexCodec.hexToBytes(paramString1), 0);
        HpLogger.logInfo("NewlandSwiperBT", "encData: before");
        PinInput localPinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        str = HexCodec.toHex(localPinInput.encrypt(localWorkingKey, EncryptType.DISPERSE_ECB, arrayOfByte, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }));
        HpLogger.logInfo("NewlandSwiperBT", "encData: after:" + str);
        str = str.toUpperCase(Locale.US);
      }
      catch (Exception localException)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "encData", localException);
      }
    return str;
  }

  private String calcMac(byte[] paramArrayOfByte, String paramString)
  {
    String str = null;
    if (connect())
      try
      {
        PinInput localPinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
        WorkingKey localWorkingKey = new WorkingKey(3, HexCodec.hexToBytes(paramString));
        byte[] arrayOfByte1 = localPinInput.calcMac(MacAlgorithm.DISPERSE_MAC_X99, PinManageType.FIXED, localWorkingKey, paramArrayOfByte);
        byte[] arrayOfByte2 = new byte[4];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, 4);
        str = HexCodec.toHex(arrayOfByte2);
        str = str.toUpperCase(Locale.US);
      }
      catch (Exception localException)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "calc mac failed", localException);
      }
    return str;
  }

  private void initDevice(Context paramContext, DeviceConnParams paramDeviceConnParams)
  {
    this.connParams = paramDeviceConnParams;
    this.context = paramContext;
    this.deviceManager.init(paramContext, "com.newland.me.ME3xDriver", paramDeviceConnParams, new BluetoothCloseListener(this));
  }

  private void buildIccData(EmvTransInfo paramEmvTransInfo, String paramString)
  {
    try
    {
      boolean bool = false;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      HpLogger.logError("82", ISOUtils.hexString(paramEmvTransInfo.getApplicationInterchangeProfile()));
      byte[] arrayOfByte1 = paramEmvTransInfo.getApplicationInterchangeProfile();
      if (arrayOfByte1 != null)
      {
        localByteArrayOutputStream.write(130);
        localByteArrayOutputStream.write(arrayOfByte1.length);
        localByteArrayOutputStream.write(arrayOfByte1);
      }
      HpLogger.logError("9F36", ISOUtils.hexString(paramEmvTransInfo.getAppTransactionCounter()));
      byte[] arrayOfByte2 = paramEmvTransInfo.getAppTransactionCounter();
      if (arrayOfByte2 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(54);
        localByteArrayOutputStream.write(arrayOfByte2.length);
        localByteArrayOutputStream.write(arrayOfByte2);
      }
      HpLogger.logError("9F26", ISOUtils.hexString(paramEmvTransInfo.getAppCryptogram()));
      byte[] arrayOfByte3 = paramEmvTransInfo.getAppCryptogram();
      if (arrayOfByte3 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(38);
        localByteArrayOutputStream.write(arrayOfByte3.length);
        localByteArrayOutputStream.write(arrayOfByte3);
      }
      HpLogger.logError("9F27", HexCodec.toHex(new byte[] { paramEmvTransInfo.getCryptogramInformationData() }));
      byte[] arrayOfByte5 = { paramEmvTransInfo.getCryptogramInformationData() };
      if (arrayOfByte5 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(39);
        localByteArrayOutputStream.write(arrayOfByte5.length);
        localByteArrayOutputStream.write(arrayOfByte5);
      }
      HpLogger.logError("9F33", ISOUtils.hexString(paramEmvTransInfo.getTerminal_capabilities()));
      byte[] arrayOfByte6 = paramEmvTransInfo.getTerminal_capabilities();
      if (arrayOfByte6 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(51);
        localByteArrayOutputStream.write(arrayOfByte6.length);
        localByteArrayOutputStream.write(arrayOfByte6);
      }
      HpLogger.logError("95", ISOUtils.hexString(paramEmvTransInfo.getTerminalVerificationResults()));
      byte[] arrayOfByte7 = paramEmvTransInfo.getTerminalVerificationResults();
      if (arrayOfByte7 != null)
      {
        localByteArrayOutputStream.write(149);
        localByteArrayOutputStream.write(arrayOfByte7.length);
        localByteArrayOutputStream.write(arrayOfByte7);
      }
      HpLogger.logError("9F37", ISOUtils.hexString(paramEmvTransInfo.getUnpredictableNumber()));
      byte[] arrayOfByte8 = paramEmvTransInfo.getUnpredictableNumber();
      if (arrayOfByte8 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(55);
        localByteArrayOutputStream.write(arrayOfByte8.length);
        localByteArrayOutputStream.write(arrayOfByte8);
      }
      HpLogger.logError("9F02", paramEmvTransInfo.getAmountAuthorisedNumeric());
      byte[] arrayOfByte9 = HexCodec.numericToBytes(HexCodec.padLeft(paramEmvTransInfo.getAmountAuthorisedNumeric(), 12));
      if (arrayOfByte9 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(2);
        localByteArrayOutputStream.write(arrayOfByte9.length);
        localByteArrayOutputStream.write(arrayOfByte9);
      }
      HpLogger.logError("9F03", paramEmvTransInfo.getAmountOtherNumeric());
      byte[] arrayOfByte10 = HexCodec.numericToBytes(HexCodec.padLeft(paramEmvTransInfo.getAmountOtherNumeric(), 12));
      if (arrayOfByte10 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(3);
        localByteArrayOutputStream.write(arrayOfByte10.length);
        localByteArrayOutputStream.write(arrayOfByte10);
      }
      HpLogger.logError("9F1A", paramEmvTransInfo.getTerminalCountryCode());
      byte[] arrayOfByte11 = HexCodec.numericToBytes(paramEmvTransInfo.getTerminalCountryCode());
      if (arrayOfByte11 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(26);
        localByteArrayOutputStream.write(arrayOfByte11.length);
        localByteArrayOutputStream.write(arrayOfByte11);
      }
      HpLogger.logError("5F2A", paramEmvTransInfo.getTransactionCurrencyCode());
      byte[] arrayOfByte12 = HexCodec.numericToBytes(paramEmvTransInfo.getTransactionCurrencyCode());
      if (arrayOfByte12 != null)
      {
        localByteArrayOutputStream.write(95);
        localByteArrayOutputStream.write(42);
        localByteArrayOutputStream.write(arrayOfByte12.length);
        localByteArrayOutputStream.write(arrayOfByte12);
      }
      HpLogger.logError("9A", paramEmvTransInfo.getTransactionDate());
      byte[] arrayOfByte13 = HexCodec.numericToBytes(paramEmvTransInfo.getTransactionDate());
      if (arrayOfByte13 != null)
      {
        localByteArrayOutputStream.write(154);
        localByteArrayOutputStream.write(arrayOfByte13.length);
        localByteArrayOutputStream.write(arrayOfByte13);
      }
      HpLogger.logError("9C", HexCodec.toHex(new byte[] { paramEmvTransInfo.getTransactionType().byteValue() }));
      byte[] arrayOfByte15 = { paramEmvTransInfo.getTransactionType().byteValue() };
      if (arrayOfByte15 != null)
      {
        localByteArrayOutputStream.write(156);
        localByteArrayOutputStream.write(arrayOfByte15.length);
        localByteArrayOutputStream.write(arrayOfByte15);
      }
      HpLogger.logError("9F10", ISOUtils.hexString(paramEmvTransInfo.getIssuerApplicationData()));
      byte[] arrayOfByte16 = paramEmvTransInfo.getIssuerApplicationData();
      if (arrayOfByte16 != null)
      {
        localByteArrayOutputStream.write(159);
        localByteArrayOutputStream.write(16);
        localByteArrayOutputStream.write(arrayOfByte16.length);
        localByteArrayOutputStream.write(arrayOfByte16);
      }
      byte[] arrayOfByte17 = localByteArrayOutputStream.toByteArray();
      localByteArrayOutputStream.close();
      String str1 = HexCodec.toHex(arrayOfByte17);
      String str2 = paramEmvTransInfo.getCardSequenceNumber();
      if (!TextUtils.isEmpty(str2))
      {
        while (str2.length() < 3)
          str2 = "0" + str2;
        this.resultMap.put("icnumber", str2);
      }
      String str3 = paramEmvTransInfo.getCardNo();
      byte[] arrayOfByte18 = paramEmvTransInfo.getOnLinePin();
      SwipResult localSwipResult = readEncryptTrack(paramString, ISOUtils.hex2byte(this.randomKey));
      if (localSwipResult.getSecondTrackData() != null)
      {
        String str4 = HexCodec.toHex(localSwipResult.getSecondTrackData());
        this.resultMap.put("track2", str4.toUpperCase(Locale.US));
      }
      this.resultMap.put("dcdata", str1.toUpperCase(Locale.US));
      this.resultMap.put("PlainAccountKey", str3);
      if ((arrayOfByte18 != null) && ("0000000000000000".equals(HexCodec.toHex(arrayOfByte18))))
        arrayOfByte18 = null;
      if (arrayOfByte18 != null)
        this.resultMap.put("pin", HexCodec.toHex(arrayOfByte18));
      else
        bool = true;
      this.cachedResult = new SwipeResult(SwipeResultCode.SWIPE_OK, str3, bool);
    }
    catch (IOException localIOException)
    {
      HpLogger.logError("doICTransfer", localIOException.toString());
    }
  }

  /** The chip card went online: its data becomes the swipe result. factor keys the track read. */
  static void handleOnlineRequest(NewlandBluetoothSwiper swiper, EmvTransInfo info, String factor)
  {
    swiper.buildIccData(info, factor);
  }

  public static byte[] randomBytes(int paramInt)
  {
    if (paramInt < 1)
      return null;
    Random localRandom = new SecureRandom();
    byte[] arrayOfByte = new byte[paramInt];
    localRandom.nextBytes(arrayOfByte);
    return arrayOfByte;
  }

  public static byte[] padBytes(byte[] paramArrayOfByte, int paramInt)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = null;
    try
    {
      localByteArrayOutputStream.write(paramArrayOfByte);
    }
    catch (IOException localIOException)
    {
      return arrayOfByte;
    }
    if (localByteArrayOutputStream.size() % 8 != 0)
    {
      localByteArrayOutputStream.write(0);
      while (localByteArrayOutputStream.size() % 8 != 0)
        localByteArrayOutputStream.write(paramInt);
    }
    arrayOfByte = localByteArrayOutputStream.toByteArray();
    return arrayOfByte;
  }

  private String stringToHex(String paramString)
  {
    String str = "";
    int i = paramString.length();
    for (int j = 0; j < i; j++)
      str = str + Integer.toHexString(paramString.charAt(j));
    return str;
  }

  private String padHex(String paramString1, String paramString2)
  {
    String str1 = stringToHex(paramString1);
    if ("15".equals(paramString2))
      str1 = str1 + "80";
    if (str1.length() % 16 != 0)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(str1);
      while (localStringBuilder.toString().length() % 16 != 0)
        localStringBuilder.append("0");
      str1 = localStringBuilder.toString();
    }
    return str1;
  }

  public static byte[] generateRandomKey()
  {
    try
    {
      byte[] arrayOfByte = randomBytes(8);
      return arrayOfByte;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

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
      catch (InterruptedException localInterruptedException)
      {
        HpLogger.logError("unlock", localInterruptedException.toString());
      }
    }
  }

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

  private void clearLcd()
  {
    if (this.deviceManager != null)
    {
      Device localDevice = this.deviceManager.getDevice();
      if (localDevice != null)
      {
        LCD localLCD = (LCD)localDevice.getStandardModule(ModuleType.COMMON_LCD);
        if (localLCD != null)
          localLCD.clearScreen();
      }
    }
  }

  private void clearAmount()
  {
    this.amount = null;
  }

  private void checkDeviceConnected()
  {
    synchronized ("com.newland.me.ME3xDriver")
    {
      if ((this.deviceManager == null) || (this.deviceManager.getDevice() == null))
        throw new DeviceOutofLineException("device not connect!");
    }
  }

  @Override
  public SwipeResult startSwipe(String paramString, int paramInt)
  {
    this.randomKey = HexCodec.toHex(generateRandomKey());
    this.resultMap.clear();
    SwipeResult localSwipeResult;
    try
    {
      String str = this.context.getString(StringResourceIds.newland_swipe);
      if ((!TextUtils.isEmpty(this.amount)) && (this.transType != TransMode.SUPER_TRANS))
      {
        BigDecimal localBigDecimal = new BigDecimal(this.amount).divide(new BigDecimal("100"));
        this.promptText = (this.context.getString(StringResourceIds.newland_amount) + localBigDecimal.toString() + "\n" + str);
      }
      else
      {
        this.promptText = str;
      }
      clearLcd();
      SwipResult localSwipResult;
      try
      {
        BigDecimal localBigDecimal = !TextUtils.isEmpty(this.amount) ? new BigDecimal(this.amount) : null;
        this.cardListener.setPin(paramString);
        localSwipResult = startCardReading(new ModuleType[] { ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD }, this.promptText, localBigDecimal, paramString, HexCodec.hexToBytes(this.randomKey), paramInt, TimeUnit.SECONDS, this.cardListener);
      }
      catch (DeviceRTException localDeviceRTException)
      {
        // an IC card read ends in this exception once the EMV data is ready
        if ((localDeviceRTException.code == -2147483648) && ("IC".equals(localDeviceRTException.getMessage())))
        {
          HpLogger.logError("icSwipeResult", "icSwipeResult");
          if (this.cachedResult == null)
            return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
          this.resultMap.put("dynamicKeyData", this.randomKey.toUpperCase(Locale.US));
          return this.cachedResult;
        }
        return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
      finally
      {
        clearLcd();
      }
      if (localSwipResult == null)
      {
        localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_CANCEL);
      }
      else if (SwipResultType.READTRACK_TIMEOUT == localSwipResult.getRsltType())
      {
        localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
      }
      else if (localSwipResult.getSecondTrackData() == null)
      {
        localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
      }
      else
      {
        this.resultMap.put("track2", HexCodec.toHex(localSwipResult.getSecondTrackData()).toUpperCase(Locale.US));
        this.resultMap.put("dynamicKeyData", this.randomKey.toUpperCase(Locale.US));
        this.resultMap.put("PlainAccountKey", localSwipResult.getAccount().getAcctNo());
        this.resultMap.put("account_hash", localSwipResult.getAccount().getAcctHashId());
        localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_OK, localSwipResult.getAccount().getAcctNo());
        String serviceCode = localSwipResult.getServiceCode();
        localSwipeResult.message = TextUtils.isEmpty(serviceCode) ? null : serviceCode.substring(0, 1);
      }
    }
    catch (ProcessTimeoutException localProcessTimeoutException)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", localProcessTimeoutException);
      localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
    }
    catch (DeviceRTException localDeviceRTException)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", localDeviceRTException);
      localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
    }
    return localSwipeResult;
  }

  public PinInputEvent startPinInput(AccountInputType paramAccountInputType, byte[] paramArrayOfByte, String paramString1, int paramInt, boolean paramBoolean, String paramString2, long paramLong)
    throws InterruptedException
  {
    checkDeviceConnected();
    PinInput localPinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    BlockingEventListener localBlockingEventListener = new BlockingEventListener(this);
    localPinInput.startStandardPinInput(new WorkingKey(2, paramArrayOfByte), PinManageType.FIXED, paramAccountInputType, paramString1, paramInt, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, paramBoolean, paramString2, (int)paramLong, TimeUnit.SECONDS, localBlockingEventListener);
    try
    {
      localBlockingEventListener.awaitEvent();
    }
    catch (InterruptedException localInterruptedException)
    {
      localPinInput.cancelPinInput();
      throw localInterruptedException;
    }
    finally
    {
      clearLcd();
    }
    PinInputEvent localPinInputEvent = checkEvent((PinInputEvent)localBlockingEventListener.event, 1004);
    return localPinInputEvent == null ? null : localPinInputEvent;
  }

  public SwipResult readEncryptTrack(String paramString, byte[] paramArrayOfByte)
  {
    Swiper localSwiper = (Swiper)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
    SwipResult localSwipResult = localSwiper.readEncryptResult(new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK }, new WorkingKey(4, HexCodec.hexToBytes(paramString)), "BY_MIDARIO_MODEL", paramArrayOfByte, null);
    if (localSwipResult.getRsltType() != SwipResultType.SUCCESS)
      throw new DeviceRTException(1003, "swip failed:" + localSwipResult.getRsltType());
    return localSwipResult;
  }

  @Override
  public String exchangeEncryptedApdu(String paramString1, String paramString2, String paramString3)
  {
    String str = null;
    if ("15".equals(paramString2))
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      try
      {
        localByteArrayOutputStream.write(String.valueOf(paramString1.toCharArray()).getBytes());
        localByteArrayOutputStream.write(128);
        while (localByteArrayOutputStream.size() % 8 != 0)
          localByteArrayOutputStream.write(0);
        localByteArrayOutputStream.write(128);
        for (int i = 0; i < 7; i++)
          localByteArrayOutputStream.write(0);
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        HpLogger.logInfo("NewlandSwiperBT", "mac :" + HexCodec.toHex(arrayOfByte));
        str = calcMac(arrayOfByte, paramString3);
      }
      catch (IOException localIOException1)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "", localIOException1);
        try
        {
          localByteArrayOutputStream.close();
        }
        catch (IOException localIOException2)
        {
          HpLogger.logInfoThrowable("NewlandSwiperBT", "", localIOException2);
        }
      }
    }
    else if ("13".equals(paramString2))
    {
      str = this.transType == TransMode.NORMAL_TRANS ? encryptData(paramString1, paramString3) : encryptData(padHex(paramString1, paramString2), paramString3);
    }
    return str;
  }

  @Override
  public void setKey(String paramString)
  {
  }

  @Override
  public boolean isOpen()
  {
    return true;
  }

  @Override
  public boolean checkAccess(TransMode paramTransMode)
  {
    this.transType = paramTransMode;
    clearAmount();
    return true;
  }

  @Override
  public OperationResult startExchange(String paramString, int paramInt)
  {
    this.amount = paramString;
    return OperationResult.OK;
  }

  @Override
  public boolean isFinished()
  {
    return false;
  }

  @Override
  public OperationResult tryExchange(String paramString, int paramInt)
  {
    OperationResult localOperationResult;
    if (!connect())
    {
      localOperationResult = OperationResult.ERROR;
    }
    else
    {
      String str1 = (String)this.resultMap.get("account_hash");
      String str2 = (String)this.resultMap.get("PlainAccountKey");
      String str3 = (String)this.resultMap.get("dcdata");
      String str4 = (String)this.resultMap.get("pin");
      if ((TextUtils.isEmpty(str3)) && ((TextUtils.isEmpty(str1)) || (TextUtils.isEmpty(str2))))
      {
        HpLogger.logError("NewlandSwiperBT", "no card relative info.");
        localOperationResult = OperationResult.ERROR;
      }
      else
      {
        String str5 = this.context.getString(StringResourceIds.newland_input_pwd);
        if (!TextUtils.isEmpty(this.amount))
        {
          BigDecimal localBigDecimal = new BigDecimal(this.amount).divide(new BigDecimal("100"));
          str5 = this.context.getString(StringResourceIds.newland_amount) + localBigDecimal.toString() + "\n" + str5;
        }
        if (TextUtils.isEmpty(str4))
        {
          clearLcd();
          try
          {
            PinInput localPinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            if (!TextUtils.isEmpty(str3))
            {
              try
              {
                this.pinEvent = startPinInput(AccountInputType.UNUSE_ACCT, HexCodec.hexToBytes(paramString), "00000000000000000000", 6, true, str5, paramInt);
              }
              catch (InterruptedException localInterruptedException)
              {
                HpLogger.logError("startPininput", localInterruptedException.toString());
                this.pinEvent = null;
              }
            }
            else
            {
              this.pinEvent = localPinInput.startStandardPinInput(new WorkingKey(2, HexCodec.hexToBytes(paramString)), PinManageType.FIXED, AccountInputType.UNUSE_ACCT, "00000000000000000000", 6, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true, str5, paramInt, TimeUnit.SECONDS);
            }
            clearLcd();
            if (this.pinEvent == null)
              return OperationResult.CANCEL;
          }
          catch (ProcessTimeoutException localProcessTimeoutException)
          {
            return OperationResult.TIMEOUT;
          }
          catch (DeviceRTException localDeviceRTException)
          {
            return OperationResult.ERROR;
          }
          str4 = HexCodec.toHex(this.pinEvent.getEncrypPin());
          if ("0000000000000000".equals(str4))
            str4 = null;
        }
        String str6 = null;
        if (this.transType == TransMode.NORMAL_TRANS)
          str6 = exchangeEncryptedApdu(HexCodec.toHex(str2.getBytes()), "13", paramString);
        else if (this.transType == TransMode.SUPER_TRANS)
          str6 = exchangeEncryptedApdu(str2, "13", paramString);
        if ((!TextUtils.isEmpty(str4)) && (!TextUtils.isEmpty(str6)))
        {
          this.resultMap.put("pin", str4.toUpperCase(Locale.US));
          this.resultMap.put("account", str6);
          if (!TextUtils.isEmpty(this.amount))
          {
            String str7 = exchangeEncryptedApdu(this.amount, "13", paramString);
            if (!TextUtils.isEmpty(str7))
            {
              this.resultMap.put("amount", str7);
              localOperationResult = OperationResult.OK;
            }
            else
            {
              HpLogger.logInfo("NewlandSwiperBT", "enc amount error!");
              localOperationResult = OperationResult.ERROR;
            }
          }
          else
          {
            localOperationResult = OperationResult.OK;
          }
        }
        else
        {
          HpLogger.logError("NewlandSwiperBT", "encData error!");
          localOperationResult = OperationResult.ERROR;
        }
      }
    }
    return localOperationResult;
  }

  public boolean connect()
  {
    try
    {
      this.deviceManager.connect();
      this.deviceManager.getDevice().setBundle(this.connParams);
      this.initOk = true;
    }
    catch (Exception localException)
    {
      HpLogger.logInfoThrowable("NewlandSwiperBT", "", localException);
      this.initOk = false;
    }
    return this.initOk;
  }

  @Override
  public SwipeResult swipeCard(String paramString, int paramInt)
  {
    if (!connect())
      return new SwipeResult(SwipeResultCode.SWIPE_ERROR);
    String str = this.context.getString(StringResourceIds.newland_input_pwd);
    PinInputEvent localPinInputEvent;
    try
    {
      PinInput localPinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
      clearLcd();
      localPinInputEvent = localPinInput.startStandardPinInput(new WorkingKey(2, HexCodec.hexToBytes(paramString)), PinManageType.FIXED, AccountInputType.UNUSE_ACCT, "00000000000000000000", 6, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true, str, paramInt, TimeUnit.SECONDS);
      clearLcd();
      if (localPinInputEvent == null)
        return new SwipeResult(SwipeResultCode.SWIPE_CANCEL);
    }
    catch (ProcessTimeoutException localProcessTimeoutException)
    {
      return new SwipeResult(SwipeResultCode.SWIPE_TIMEOUT);
    }
    String str1 = HexCodec.toHex(localPinInputEvent.getEncrypPin());
    SwipeResult localSwipeResult = new SwipeResult(SwipeResultCode.SWIPE_OK, str1);
    return localSwipeResult;
  }

  @Override
  public boolean isSwiping()
  {
    return true;
  }

  @Override
  public Hashtable<String, String> getCardInfo()
  {
    Hashtable localHashtable = (Hashtable)this.resultMap.clone();
    this.resultMap.clear();
    return localHashtable;
  }

  @Override
  public String readRecord()
  {
    String str1 = null;
    if (connect())
      try
      {
        DeviceInfo localDeviceInfo = this.deviceManager.getDevice().getDeviceInfo();
        HpLogger.logObject("getCSN", localDeviceInfo);
        String str5 = localDeviceInfo.getCSN();
        if ((localDeviceInfo != null) && (!ZZTConfig.deviceConfig.useRealCsn))
          str5 = ZZTConfig.defaultCsn;
        if (!TextUtils.isEmpty(str5))
          str5 = str5.replace("=", "D");
        HpLogger.logError("CSN", str5);
        return str5;
      }
      catch (ProcessTimeoutException localProcessTimeoutException)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "", localProcessTimeoutException);
      }
      catch (Exception localException)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "", localException);
      }
    return str1;
  }

  @Override
  public boolean stopSwipe()
  {
    boolean bool = false;
    if (DeviceManager.DeviceConnState.CONNECTED == this.deviceManager.getDeviceConnState())
      try
      {
        this.deviceManager.getDevice().reset();
        bool = true;
      }
      catch (Exception localException)
      {
        HpLogger.logInfoThrowable("NewlandSwiperBT", "\u64A4\u6D88\u6307\u4EE4\u6267\u884C\u5931\u8D25!", localException);
      }
    return bool;
  }

  @Override
  public boolean releaseDevice()
  {
    this.deviceManager.destroy();
    this.deviceManager = null;
    this.context = null;
    this.connParams = null;
    return true;
  }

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
