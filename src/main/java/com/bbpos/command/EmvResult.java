package com.bbpos.command;

/**
 * Contains the result of processing the EMV transaction.
 * 
 * |Value|Meaning|
 * |-|-|
 * |APPROVED|The transaction has been approved.|
 * |TERMINATED|The transaction has been terminated.|
 * |DECLINED|The transaction has been declined.|
 * |CANCEL|The operation has been cancelled.|
 * |CAPK_FAIL|CAPK failure.|
 * |NOT_ICC|Card is not an ICC card.|
 * |CARD_BLOCKED|Card has been blocked.|
 * |DEVICE_ERROR|Device error has occurred.|
 * |CARD_NOT_SUPPORTED|Card is not supported.|
 * |MISSING_MANDATORY_DATA|Missing mandatory data.|
 * |NO_EMV_APPS|No EMV apps found.|
 * |INVALID_ICC_DATA|Invalid ICC card data.|
 * |CONDITION_NOT_SATISFIED|Condition has not been satisfied.|
 * |APPLICATION_BLOCKED|Application has been blocked.|
 * |ICC_CARD_REMOVED|ICC card has been removed.|
 */
public enum EmvResult {
    /**
     * Passed with a data table to onEmvResult through EmvResultNotifier. Declaration order fixes
     * ordinal() and values(), so reordering constants changes them for any code that depends on
     * them.
     */
    APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR,
    CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA,
    CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED,
}
