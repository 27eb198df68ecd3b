/*
 * Runnable that cancels the swiper's current reader operation, doing nothing once the reader has
 * been released.
 */
package com.midario.framework.swiper;

class SdkCloseTask implements Runnable {
	
	final BbposVoiceSwiper instance;

	SdkCloseTask(BbposVoiceSwiper instance) {
		this.instance = instance;
	}
	
	@Override
	public void run() {
        if (this.instance.bbposSdk != null) {
            this.instance.bbposSdk.startCancel();
        }
	}

}
