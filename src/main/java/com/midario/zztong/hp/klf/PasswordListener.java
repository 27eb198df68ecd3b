package com.midario.zztong.hp.klf;

/**
 * Receives the PIN typed on the on-screen pad: its length and the digits.
 */
public interface PasswordListener {
	void onPasswordEntered(int length, String password);
}
