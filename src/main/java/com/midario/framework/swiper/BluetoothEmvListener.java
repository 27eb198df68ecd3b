/*
 * Handles EMV controller callbacks for the Bluetooth swiper, and each of them releases the blocked
 * caller through the static NewlandBluetoothSwiper.notifyUnlock. Only an online request takes the
 * transaction further, passing the EMV info and the stored factor to handleOnlineRequest. Requests
 * for PIN entry, application selection and transfer confirmation, and errors, end the EMV run with
 * cancelEmv. setFactor must be called before an online request, because the factor is passed on
 * exactly as stored.
 */
package com.midario.framework.swiper;

import com.midario.framework.HpLogger;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

class BluetoothEmvListener implements EmvListener {
	private String factor;
	final NewlandBluetoothSwiper owner;

	BluetoothEmvListener(NewlandBluetoothSwiper owner) {
		this.owner = owner;
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}

	@Override
	public void onEmvFinished(boolean isSuccess, EmvTransInfo info) {
		NewlandBluetoothSwiper.notifyUnlock();
		HpLogger.logInfo("NewlandSwiperBT", "onEmvFinished");
	}

	@Override
	public void onError(EmvTransController emvHandler, Exception e) {
		HpLogger.logInfoThrowable("NewlandSwiperBT", "onError", e);

		NewlandBluetoothSwiper.notifyUnlock();

		emvHandler.cancelEmv();
	}

	@Override
	public void onFallback(EmvTransInfo info) {
		HpLogger.logInfo("NewlandSwiperBT", "onFallback");
		NewlandBluetoothSwiper.notifyUnlock();
	}

	@Override
	public void onRequestOnline(EmvTransController emvHandler, EmvTransInfo info) {
		HpLogger.logInfo("NewlandSwiperBT", "onRequestOnline");

		// The online request is handled before notifyUnlock, so the waiting caller resumes only
		// after handleOnlineRequest returns.
		NewlandBluetoothSwiper.handleOnlineRequest(owner, info, this.factor);

		NewlandBluetoothSwiper.notifyUnlock();
	}

	/***
	 * 主动调用emvHandler的cancelEmv方法结束该次emv处理操作
	 * 
	 * @param emvHandler
	 *            emv事务控制器
	 */
	@Override
	public void onRequestPinEntry(EmvTransController emvHandler, EmvTransInfo info) {
		HpLogger.logInfo("NewlandSwiperBT", "onRequestPinEntry");

		// Unlocks first and then cancels; the other cancelling callbacks use the same order.
		NewlandBluetoothSwiper.notifyUnlock();

		emvHandler.cancelEmv();
	}

	@Override
	public void onRequestSelectApplication(EmvTransController emvHandler, EmvTransInfo info) {
		HpLogger.logInfo("NewlandSwiperBT", "onRequestSelectApplication");

		NewlandBluetoothSwiper.notifyUnlock();

		emvHandler.cancelEmv();
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController emvHandler, EmvTransInfo info) {
		HpLogger.logInfo("NewlandSwiperBT", "onRequestTransferConfirm");

		NewlandBluetoothSwiper.notifyUnlock();

		emvHandler.cancelEmv();
	}
}
