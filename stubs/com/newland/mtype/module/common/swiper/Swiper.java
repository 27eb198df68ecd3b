package com.newland.mtype.module.common.swiper;

import java.security.MessageDigest;

import standin.ReaderCrypto;
import standin.SimulatedCard;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * reads track 2 of the card standin.SimulatedCard holds, encrypted under the random number given.
 */
public class Swiper {

	public SwipResult readSimposResult(SwiperReadModel[] models, TrackSecurityPaddingType padding,
			com.newland.mtype.module.common.pin.WorkingKey key, String model, byte[] random, Object extra) {
		return read(random);
	}

	/** A chip card's track 2 equivalent. */
	public SwipResult readEncryptResult(SwiperReadModel[] models, com.newland.mtype.module.common.pin.WorkingKey key,
			String model, byte[] random, Object extra) {
		return read(random);
	}

	private SwipResult read(byte[] random) {
		String track2 = SimulatedCard.getTrack2();
		if (track2 == null || track2.indexOf('=') < 0) {
			return new SwipResult(SwipResultType.SWIP_FAILED);
		}
		String pan = SimulatedCard.pan(track2);
		String encrypted = ReaderCrypto.encryptTrack(SimulatedCard.getReaderId(), ReaderCrypto.hex(random), track2);
		return new SwipResult(ReaderCrypto.unhex(encrypted), new AccountInfo(pan, hash(pan)),
				SimulatedCard.serviceCode(track2));
	}

	private static String hash(String pan) {
		try {
			return ReaderCrypto.hex(MessageDigest.getInstance("SHA-1").digest(pan.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
