package com.newland.mtype.module.common.emv;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the steps of a chip-card transaction that need the app.
 */
public interface EmvControllerListener {
	void onEmvFinished(boolean isSuccess, EmvTransInfo context);

	void onError(EmvTransController controller, Exception e);

	void onFallback(EmvTransInfo info);

	void onRequestOnline(EmvTransController controller, EmvTransInfo context);

	void onRequestPinEntry(EmvTransController controller, EmvTransInfo info);

	void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info);

	void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info);
}
