/*
 * RSA private key holding the CRT values p, q, dP, dQ and qInv that RsaCoreEngine's CRT path
 * reads; its constructor leaves the modulus and exponent null.
 */
package com.midario.rsa.key;

import java.math.BigInteger;

public class RsaPrivateCrtKey extends RsaPublicKey {
	private BigInteger p, q;
	private BigInteger dp, dq;
	private BigInteger qInv;

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getDp() {
		return dp;
	}

	public BigInteger getDq() {
		return dq;
	}

	public BigInteger getQInv() {
		return qInv;
	}

	protected RsaPrivateCrtKey() {
		super(false, null, null);
	}

}
