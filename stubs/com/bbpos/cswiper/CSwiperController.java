package com.bbpos.cswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.ReaderCrypto;
import standin.SimulatedCard;

/**
 * Stand-in for the vendor's CSwiper SDK: a simulated audio-jack magnetic reader with only the
 * members the app calls. It swipes the card standin.SimulatedCard holds, reports that card's masked
 * number and its track 2 encrypted under the random number, reads the reader id, and encrypts and
 * MACs with the keys of standin.ReaderCrypto. Like the real reader it answers on its own thread,
 * and only once the caller is waiting for the answer.
 */
public class CSwiperController {

	public enum CSwiperControllerState {
		STATE_IDLE, STATE_WAITING_FOR_CARD_SWIPE
	}

	public enum DecodeResult {
		DECODE_SWIPE_FAIL
	}

	public interface CSwiperStateChangedListener {
		void onWaitingForDevice();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(int error, String message);

		void onInterrupted();

		void onNoDeviceDetected();

		void onTimeout();

		void onWaitingForCardSwipe();

		void onCardSwipeDetected();

		void onDecodeCompleted(HashMap<String, String> decodeData);

		void onDecodeError(DecodeResult error);

		void onGetKsnCompleted(String ksn);

		void onReturnEPBFromViPOS(String epb);

		void onReturnPinPadMappingFromViPOS(String mapping);

		void onApduResponseReceived(String apduResponse);

		void onBatchApduResponseReceived(HashMap<Integer, String> result);
	}

	/** How long a swipe waits for a card, in milliseconds. */

	private final Context context;
	private final CSwiperStateChangedListener listener;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private volatile CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	private volatile boolean stopped;
	private BroadcastReceiver plugReceiver;
	private final ByteArrayOutputStream macData = new ByteArrayOutputStream();

	private CSwiperController(Context context, CSwiperStateChangedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
		return new CSwiperController(context, listener);
	}

	/** Reports the audio jack's plug and unplug events to the listener. */
	public synchronized void setDetectDeviceChange(boolean detect) {
		if (detect && plugReceiver == null) {
			plugReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					if (intent.getIntExtra("state", 0) == 1) {
						listener.onDevicePlugged();
					} else {
						listener.onDeviceUnplugged();
					}
				}
			};
			context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		} else if (!detect && plugReceiver != null) {
			try {
				context.unregisterReceiver(plugReceiver);
			} catch (IllegalArgumentException e) {
				// registered with a context that is gone
			}
			plugReceiver = null;
		}
	}

	public CSwiperControllerState getCSwiperState() {
		return state;
	}

	public void startCSwiperWithRandomNumber(final String randomNumber) {
		state = CSwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE;
		stopped = false;
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingForCardSwipe();
				long end = System.currentTimeMillis() + SimulatedCard.swipeWaitMillis;
				String track2 = SimulatedCard.getTrack2();
				while (track2 == null && !stopped && System.currentTimeMillis() < end) {
					sleep(20);
					track2 = SimulatedCard.getTrack2();
				}
				state = CSwiperControllerState.STATE_IDLE;
				if (stopped) {
					listener.onInterrupted();
				} else if (track2 == null) {
					listener.onTimeout();
				} else if (track2.indexOf('=') < 0) {
					listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
				} else {
					listener.onCardSwipeDetected();
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("maskedPAN", SimulatedCard.maskedPan(track2));
					data.put("encTrack2", ReaderCrypto.encryptTrack(SimulatedCard.getReaderId(), randomNumber, track2));
					data.put("randomNumber", randomNumber);
					listener.onDecodeCompleted(data);
				}
			}
		});
	}

	public void stopCSwiper() {
		stopped = true;
	}

	public synchronized void deleteCSwiper() {
		stopped = true;
		setDetectDeviceChange(false);
		worker.shutdown();
	}

	/** Answers the read of the reader id ("00b082000a"); other commands are not supported. */
	public void exchangeAPDU(final String apdu) {
		answer(new Runnable() {
			@Override
			public void run() {
				String id = SimulatedCard.getReaderId();
				listener.onApduResponseReceived("00b082000a".equalsIgnoreCase(apdu) && id != null ? id + "9000" : "6D00");
			}
		});
	}

	/**
	 * Each entry is {key type, factor, command}: "13" encrypts the command's data, "14" encrypts a
	 * PIN block, "15" adds a block to a MAC (80FA, block type 5 single, 7 first, 3 middle, 1 last).
	 */
	public void batchExchangeAPDU(final HashMap<Integer, String[]> commands) {
		answer(new Runnable() {
			@Override
			public void run() {
				HashMap<Integer, String> result = new HashMap<Integer, String>();
				for (Integer key : commands.keySet()) {
					String[] cmd = commands.get(key);
					result.put(key, ReaderCrypto.execute(SimulatedCard.getReaderId(), cmd[0], cmd[1], ReaderCrypto.unhex(cmd[2]), macData));
				}
				listener.onBatchApduResponseReceived(result);
			}
		});
	}

	/** Runs the answer on the reader's thread once the calling thread is waiting for it. */
	private void answer(final Runnable answer) {
		final Thread caller = Thread.currentThread();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + 5000;
				while (caller.getState() != Thread.State.WAITING && caller.getState() != Thread.State.TIMED_WAITING
						&& System.currentTimeMillis() < end) {
					sleep(2);
				}
				answer.run();
			}
		});
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
