/*
 * Holds the single ActivityStack, which is created when this class first loads.
 */
package com.midario.framework.async;

final class ActivityStackHolder {
    static final ActivityStack INSTANCE = new ActivityStack();
}
