package com.midario.rsa.key;

import com.midario.rsa.CipherParams;

/**
 * Carries a key to RsaCoreEngine.init, which unwraps it.
 */
public class WrappedKey implements CipherParams {
	private final CipherParams key;

	public WrappedKey(CipherParams key) {
		this.key = key;
	}

	public CipherParams getKey() {
		return key;
	}
}
