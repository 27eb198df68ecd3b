/*
 * Callbacks through which a swipe reports back: result overloads that differ only in payload, a
 * notice when a card is swiped, one when the operation finishes, and getTimeout, which supplies a
 * timeout.
 */
package com.midario.framework.swiper;

import java.util.HashMap;

import com.midario.framework.swiper.base.UserInteraction;

public interface SwipeListener extends UserInteraction {
  public abstract long getTimeout();

  public abstract void onSwipeResult(int timeout, int operation, String status);

  public abstract void onSwipeResult(int timeout, int operation, String status,
      String status2, String udid);

  public abstract void onSwipeResult(int timeout, int operation, String status,
      boolean needData);

  public abstract void onSwipeResult(int timeout, int operation,
      HashMap<String, String> status);

  public abstract void onCardSwiped();

  public abstract void onFinished();
}
