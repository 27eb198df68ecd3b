/*
 * Outcome of an exchange started through a SwipeSession.
 */
package com.midario.framework.swiper;

public enum OperationResult {
  OK, TIMEOUT, CANCEL, ERROR;
}
