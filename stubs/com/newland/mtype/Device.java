package com.newland.mtype;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.swiper.Swiper;

import standin.SimulatedCard;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the simulated Bluetooth reader. Its parts read the card standin.SimulatedCard holds and use the
 * keys of standin.ReaderCrypto.
 */
public class Device {
	private final CardReader cardReader = new CardReader();
	private final Swiper swiper = new Swiper();
	private final EmvModule emvModule = new EmvModule();
	private final PinInput pinInput = new PinInput();
	private final LCD lcd = new LCD();

	/** The part of the reader of the given type, or null for a type it has no part for. */
	public Object getStandardModule(ModuleType type) {
		switch (type) {
		case COMMON_CARDREADER:
			return cardReader;
		case COMMON_SWIPER:
			return swiper;
		case COMMON_EMV:
			return emvModule;
		case COMMON_PININPUT:
			return pinInput;
		case COMMON_LCD:
			return lcd;
		default:
			return null;
		}
	}

	public void setBundle(DeviceConnParams params) {
	}

	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo(SimulatedCard.getReaderId());
	}

	/** Stops whatever the reader is waiting for. */
	public void reset() {
		cardReader.cancelCardRead();
		pinInput.cancelPinInput();
	}
}
