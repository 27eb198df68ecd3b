/*
 * RSA key made of a modulus and an exponent, with the encryption flag passed to AsymmetricKey;
 * RsaCoreEngine reads both values for its modPow and block sizes.
 */
package com.midario.rsa.key;

import java.math.BigInteger;

public class RsaPublicKey extends AsymmetricKey{
	private BigInteger modulus;
	private BigInteger exponent;
	
	public RsaPublicKey(boolean _for_encryption, BigInteger _modulus,
			BigInteger _exponent) {
		super(_for_encryption);
		this.modulus = _modulus;
		this.exponent = _exponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getExponent() {
		return exponent;
	}
}
