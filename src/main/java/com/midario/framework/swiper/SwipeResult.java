/*
 * Result of a swipe: a status code plus optional card data. The two shorter constructors set
 * success to true even for error codes, and no constructor sets message.
 */
package com.midario.framework.swiper;

public class SwipeResult {
  public SwipeResultCode status;
  public String message;
  public String cardData;
  public boolean success;

  public SwipeResult(SwipeResultCode status) {
    this.status = status;
    this.cardData = null;
    this.success = true;
  }

  public SwipeResult(SwipeResultCode status, String cardData) {
    this.status = status;
    this.cardData = cardData;
    this.success = true;
  }

  public SwipeResult(SwipeResultCode status, String cardData, boolean success) {
    this.status = status;
    this.cardData = cardData;
    this.success = success;
  }
}
