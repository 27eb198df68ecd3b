package com.newland.mtype.event;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the end of an operation: done, cancelled by the user, or failed with an exception.
 */
public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
	private final boolean success;
	private final boolean userCanceled;
	private final Throwable exception;

	protected AbstractProcessDeviceEvent(boolean success, boolean userCanceled, Throwable exception) {
		this.success = success;
		this.userCanceled = userCanceled;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isUserCanceled() {
		return userCanceled;
	}

	public boolean isFailed() {
		return !success && !userCanceled;
	}

	public Throwable getException() {
		return exception;
	}
}
