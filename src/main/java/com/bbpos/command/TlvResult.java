package com.bbpos.command;

/**
 * Contains a result for data in the tag-length-value format.
 * 
 * |Value|Meaning|
 * |-|-|
 * |SUCCESS|Success.|
 * |TAG_NOT_FOUND|Tag not found.|
 * |LENGTH_INCORRECT|Length is incorrect.|
 * |TLV_INCORRECT|TLV field is incorrect.|
 * |TAG_INCORRECT|Tag is incorrect.|
 */
public enum TlvResult {
    /**
     * Delivered through onTlvResult, or through onTlvResultWithText when a text accompanies it.
     */
    SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, TAG_INCORRECT,
}
