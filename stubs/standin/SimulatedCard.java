package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for what a real reader gets from the world: the card held to it (track 2, PIN, whether
 * it has a chip and which applications the chip offers) and the reader's own id. A run or a test
 * sets them; the simulated readers in stubs/ compute every answer from them.
 */
public final class SimulatedCard {
	/** How long a reader waits for a card to be swiped before it times out. */
	public static volatile long swipeWaitMillis = 20000;
	private static String readerId;
	private static String track2;
	private static String pin;
	private static List<String> chipApps;

	private SimulatedCard() {
	}

	/** The id the reader reports (its csn). */
	public static synchronized void setReaderId(String id) {
		readerId = id;
	}

	public static synchronized String getReaderId() {
		return readerId;
	}

	/** A magnetic-stripe card: track 2 as "PAN=YYMMSSS...", and the PIN its holder types. */
	public static synchronized void present(String track2Data, String pinDigits) {
		track2 = track2Data;
		pin = pinDigits;
		chipApps = null;
	}

	/** A chip card offering the given application labels, e.g. "A0000003330101 DEBIT". */
	public static synchronized void presentChip(String track2Data, String pinDigits, String... apps) {
		present(track2Data, pinDigits);
		chipApps = new ArrayList<String>(Arrays.asList(apps));
	}

	public static synchronized void remove() {
		track2 = null;
		pin = null;
		chipApps = null;
	}

	public static synchronized String getTrack2() {
		return track2;
	}

	public static synchronized String getPin() {
		return pin;
	}

	/** null for a card without a chip. */
	public static synchronized List<String> getChipApps() {
		return chipApps;
	}

	/** The card number: the digits before '='. */
	public static String pan(String track2Data) {
		return track2Data.substring(0, track2Data.indexOf('='));
	}

	/** The three digits after the expiry date; fewer, or none, on a short stripe. */
	public static String serviceCode(String track2Data) {
		int sep = track2Data.indexOf('=');
		int end = track2Data.length();
		return track2Data.substring(Math.min(sep + 5, end), Math.min(sep + 8, end));
	}

	/** First six and last four digits, the rest as '*'. */
	public static String maskedPan(String track2Data) {
		String pan = pan(track2Data);
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 6; i < pan.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}
}
