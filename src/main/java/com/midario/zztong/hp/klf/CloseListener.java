package com.midario.zztong.hp.klf;

/**
 * Hears that the on-screen PIN pad was closed without a PIN.
 */
public interface CloseListener {
	void onCloseClicked();
}
