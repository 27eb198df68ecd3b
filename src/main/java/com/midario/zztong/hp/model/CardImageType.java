package com.midario.zztong.hp.model;

/**
 * The merchant's photos; the ordinal is what the server is told (picType).
 */
public enum CardImageType {
	FRONT, BACK, INHAND, SHOPPIC, BUS_LIC
}
