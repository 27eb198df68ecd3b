/*
 * Hands the receiver's stored intent back to the service, which repeats the whole broadcast.
 */
package com.midario.framework.swiper;

class ResendTask implements Runnable {

	final ResendReceiver receiver;

	ResendTask(ResendReceiver resendReceiver) {
		receiver = resendReceiver;
	}

	@Override
	public void run() {
		receiver.service.handleConnectIntent(receiver.originalIntent);
	}

}
