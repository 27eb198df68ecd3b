package com.bbpos.command;

/**
 * Contains what kind of error has occurred.
 * 
 * |Value|Meaning|
 * |-|-|
 * |UNKNOWN|Unknown error|
 * |CMD_NOT_AVAILABLE|Command not available|
 * |TIMEOUT|Timeout|
 * |DEVICE_RESET|Device reset|
 * |DEVICE_BUSY|Device busy|
 * |INPUT_OUT_OF_RANGE|Input out of range|
 * |INPUT_INVALID_FORMAT|Input invalid format|
 * |INPUT_ZERO_VALUES|Input zero values|
 * |INPUT_INVALID|Input invalid|
 * |CASHBACK_NOT_SUPPORTED|Cashback not supported|
 * |CRC_ERROR|CRC error|
 * |COMM_ERROR|Communication error|
 */
public enum ErrorCode {
    /**
     * DEVICE_BUSY is posted both when the reader cannot be claimed and when a send fails.
     */
    UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR,
}
