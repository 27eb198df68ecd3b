package com.midario.rsa.key;

import com.midario.rsa.CipherParams;

/**
 * Base of the RSA keys; remembers whether the key is private.
 */
public class AsymmetricKey implements CipherParams {
	protected final boolean privateKey;

	public AsymmetricKey(boolean privateKey) {
		this.privateKey = privateKey;
	}
}
