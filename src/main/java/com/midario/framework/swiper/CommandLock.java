/*
 * Blocks one thread until another thread signals that a given command number has finished, with an
 * optional timeout in seconds. waitFor records the command as current, clears the notified flag
 * and waits on a private monitor. notifyCommand sets the flag and wakes the waiter only when the
 * number matches the current command or is -1. On waking, the waiter resets the current command to
 * -1 and throws TimeoutException unless a notify got through, so timeouts, interrupts and spurious
 * wake-ups all reach the caller as timeouts.
 */
package com.midario.framework.swiper;

import com.midario.framework.HpLogger;

import java.util.concurrent.TimeoutException;

class CommandLock {
    /**
     * Holds -1 whenever no waitFor is in progress; volatile so getCurrentCommand can read it
     * without taking the lock.
     */
    private volatile int currentCommand;
    /**
     * Set only by an accepted notifyCommand; checked after the wait to tell a real signal from an
     * expired timeout or a spurious wake-up.
     */
    private volatile boolean notified;
    private Object lock;

    CommandLock() {
        this.lock = new Object();
        this.currentCommand = -1;
        this.notified = false;
    }

    public int getCurrentCommand() {
        return currentCommand;
    }

    /**
     * Gives log labels for numbers 0 to 10; any other value, including -1, yields "IDLE".
     */
    public String commandName(final int cmdType) {
        String name = "IDLE";
        switch (cmdType) {
            case 0: {
                name = "cmdType0";
                break;
            }
            case 1: {
                name = "getCsn";
                break;
            }
            case 2: {
                name = "affirmAmount";
                break;
            }
            case 3: {
                name = "newSwipeCard";
                break;
            }
            case 4: {
                name = "newInputPwd";
                break;
            }
            case 5: {
                name = "bindCard";
                break;
            }
            case 6: {
                name = "CALCMAC";
                break;
            }
            case 7: {
                name = "CALCDATA";
                break;
            }
            case 8: {
                name = "oldSwipeCard";
                break;
            }
            case 9: {
                name = "oldInputPwd";
                break;
            }
            case 10: {
                name = "connect";
                break;
            }
        }
        return name;
    }

    public void waitFor(final long timeout, final int cmdType) throws TimeoutException {
        synchronized (this.lock) {
            try {
                this.notified = false;
                this.currentCommand = cmdType;
                HpLogger.logInfo("lock", "lock at commandType:" + this.commandName(this.currentCommand));
                // The timeout is in seconds, so 30 waits up to 30000 ms; zero or a negative value
                // waits with no limit.
                if (timeout > 0L) {
                    this.lock.wait(timeout * 1000L);
                } else {
                    this.lock.wait();
                }
                HpLogger.logInfo("lock", "unlock at commandType:" + this.commandName(this.currentCommand));
                // Cleared before the notified check, so a timed-out command no longer matches
                // later notifications.
                this.currentCommand = -1;
                if (!this.notified) {
                    throw new TimeoutException();
                }
            } catch (InterruptedException e) {
                HpLogger.logErrorThrowable("lock", "should never enter!", e);
                this.currentCommand = -1;
                // Restores the interrupt flag and reports the interruption to the caller as a
                // timeout.
                Thread.currentThread().interrupt();
                throw new TimeoutException();
            }
        }
    }

    public void notifyCommand(final int cmdType) {
        synchronized (this.lock) {
            // A value of -1 always passes and wakes whatever is waiting. Any other value must
            // equal the current command while one is pending. With current 3, notifying 4 is
            // logged and ignored, and the waiter keeps waiting.
            if (cmdType != -1 && (cmdType != this.currentCommand || this.currentCommand == -1)) {
                HpLogger.logInfo("unlock", "fail to notify at commandType:" + this.commandName(cmdType));
            } else {
                HpLogger.logInfo("unlock", "notify at commandType:" + this.commandName(cmdType) + " and currentCmd " + this.commandName(this.currentCommand));
                this.notified = true;
                this.lock.notifyAll();
            }
        }
    }
}
