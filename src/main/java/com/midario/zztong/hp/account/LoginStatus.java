package com.midario.zztong.hp.account;

/**
 * The merchant's audit state: no data uploaded, under review, approved, or refused.
 */
public enum LoginStatus {
	NOUPLOAD, CHECKING, SUCCESS, FAIL
}
