/*
 * Deprecated two-value outcome passed to EventListener.onResultCode with a text.
 */
package com.bbpos.command;

@Deprecated
public enum ResultCode {
	SUCCESS, FAIL
}
