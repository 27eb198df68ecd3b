package com.bbpos.command;

/**
 * Contains available transaction types.
 * 
 * |Value|Meaning|
 * |-|-|
 * |GOODS|Goods|
 * |SERVICES|Services|
 * |CASHBACK|Cashback|
 * |INQUIRY|Inquiry|
 * |TRANSFER|Transfer|
 * |PAYMENT|Payment|
 * |REFUND|Refund|
 */
public enum TransactionType {
    /**
     * Declaration order sets each constant's ordinal, so add new types at the end.
     */
    GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND,
}
