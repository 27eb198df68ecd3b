package com.newland.mtype.module.common.pin;

import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

import standin.ReaderCrypto;
import standin.SimulatedCard;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader's keypad and key store. The holder of the card standin.SimulatedCard holds types its
 * PIN; encryption and MACs use the working keys of standin.ReaderCrypto.
 */
public class PinInput {
	private volatile boolean cancelled;

	public byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
		return ReaderCrypto.des(workingKey(key), ReaderCrypto.pad(data, (byte) 0), true);
	}

	public byte[] calcMac(MacAlgorithm algorithm, PinManageType manage, WorkingKey key, byte[] data) {
		return ReaderCrypto.mac(workingKey(key), data);
	}

	/** Waits on the reader's thread and hands the PIN block to listener. */
	public void startStandardPinInput(final WorkingKey key, PinManageType manage, AccountInputType accountType,
			String account, int maxLength, byte[] padding, boolean confirm, String prompt, final int timeout,
			final TimeUnit unit, final DeviceEventListener<PinInputEvent> listener) {
		cancelled = false;
		new Thread("PinInput") {
			@Override
			public void run() {
				PinInputEvent event;
				try {
					byte[] block = awaitPin(key, unit.toMillis(timeout));
					event = new PinInputEvent(block, block == null, null);
				} catch (ProcessTimeoutException e) {
					event = new PinInputEvent(null, false, e);
				}
				listener.onEvent(event, null);
			}
		}.start();
	}

	/** Waits for the PIN; null when cancelled. */
	public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manage, AccountInputType accountType,
			String account, int maxLength, byte[] padding, boolean confirm, String prompt, int timeout, TimeUnit unit) {
		cancelled = false;
		byte[] block = awaitPin(key, unit.toMillis(timeout));
		return block == null ? null : new PinInputEvent(block, false, null);
	}

	public void cancelPinInput() {
		cancelled = true;
	}

	private byte[] awaitPin(WorkingKey key, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (SimulatedCard.getPin() == null && !cancelled) {
			if (System.currentTimeMillis() >= end) {
				throw new ProcessTimeoutException("no pin");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return cancelled ? null : ReaderCrypto.des(workingKey(key), ReaderCrypto.pinBlock(SimulatedCard.getPin()), true);
	}

	private static byte[] workingKey(WorkingKey key) {
		return ReaderCrypto.workingKey(SimulatedCard.getReaderId(), key.factor());
	}
}
