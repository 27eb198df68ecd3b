/*
 * Callback contract through which the reader reports status, card results, texts and errors to the
 * application. Notifier Runnables such as ErrorNotifier and SwipeNotifier each call one method on
 * the static EmvReader.listener, passing the values they stored. Implementations must define every
 * method, the deprecated ones included.
 */
package com.bbpos.command;

import java.util.ArrayList;
import java.util.Hashtable;

public interface EventListener {
    /**
     * Deprecated, like onBatchData, onDisplayText and onResultCode, yet still called by
     * AlertTextNotifier, so implementations keep receiving it.
     */
    @Deprecated
    void onAlertText(String text);

    @Deprecated
    void onBatchData(String text);

    void onBatteryLevel(BatteryLevel batteryLevel);

    void onBegin();

    void onCancel();

    void onCardMessage(String text);

    void onCheckCard(Hashtable<String, String> hashtable);

    void onClear();

    void onCommandTable(Hashtable<Integer, String> hashtable);

    void onDataTable(Hashtable<String, String> hashtable);

    void onDisplayMessage(DisplayMessage displayMessage);

    @Deprecated
    void onDisplayText(String text);

    void onDone();

    /**
     * Receives the result and the data Hashtable exactly as EmvResultNotifier stored them.
     */
    void onEmvResult(EmvResult emvResult, Hashtable<String, String> hashtable);

    void onError(ErrorCode errorCode);

    void onFinish();

    void onFlag(boolean flag);

    void onFlagEvent(boolean flag);

    void onFlagWithCode(boolean flag, String text, int code);

    void onFlagWithText(boolean flag, String text);

    /**
     * Arguments arrive as flag, first text, second text, then code, matching FlagTextsNotifier.
     */
    void onFlagWithTexts(boolean flag, String first, String second, int code);

    /**
     * InfoTextNotifier calls this onInfo, not onInfoText.
     */
    void onInfo(String text);

    void onInfoText(String text);

    void onOptionList(ArrayList<String> arrayList);

    void onPowerOff();

    void onPowerStatus(PowerStatus powerStatus, String text, int code);

    void onRefresh();

    void onRequest();

    @Deprecated
    void onResultCode(ResultCode resultCode, String text);

    void onReset();

    void onStart();

    void onStatusFlag(boolean flag);

    void onStatusText(String text);

    void onStopped();

    void onSwipe(SwipeResult swipeResult, Hashtable<String, String> hashtable);

    void onTextMessage(String text);

    void onTextPair(String first, String second);

    void onTextPairEvent(String first, String second);

    void onTlvResult(TlvResult tlvResult);

    void onTlvResultWithText(TlvResult tlvResult, String text);

    void onToggle(boolean flag);

    void onToggleWithCode(boolean flag, String text, int code);

    void onToggleWithText(boolean flag, String text);

    void onWarningText(String text);
}
