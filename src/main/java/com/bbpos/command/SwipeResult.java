/*
 * Swipe outcomes delivered with card data through EventListener.onSwipe.
 */
package com.bbpos.command;

public enum SwipeResult {
    NONE,
    ICC,
    NOT_ICC,
    BAD_SWIPE,
    MCR,
    MAG_HEAD_FAIL,
    NO_RESPONSE,
    TRACK2_ONLY,
    NFC_TRACK2,
    USE_ICC_CARD
}
