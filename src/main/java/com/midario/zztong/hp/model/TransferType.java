package com.midario.zztong.hp.model;

/**
 * The kind of transfer a bill is for: card to card, or super transfer and repayment.
 */
public enum TransferType {
	TRANS, SUPER_TRANS
}
