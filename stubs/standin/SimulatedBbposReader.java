package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import com.bbpos.command.ByteUtils;
import com.bbpos.command.Command;
import com.bbpos.command.CrcUtil;
import com.bbpos.command.DeviceConnection;
import com.bbpos.command.Packet;
import com.bbpos.command.Response;
import com.bbpos.command.TrackDecoder;

/**
 * Stand-in for a device: the BBPOS audio-jack EMV reader at the far end of DeviceConnection's link,
 * where a phone's audio modem would carry the frames. It speaks the project's frame format
 * (com.bbpos.command.Packet) on its own threads: it answers each request the phone sends with 0x00
 * (0xF1 for one it does not know), drops a damaged frame so that the phone sends it again, sends its
 * own messages until the phone acknowledges them (again at once on 0xFF, after ACK_WAIT_MS without an
 * answer, MAX_SENDS times at most), and computes every answer from the request and the card
 * standin.SimulatedCard holds: the card number, the track 2 encrypted under the phone's random number,
 * the keys of standin.ReaderCrypto, the chip's applications and its online data.
 */
public final class SimulatedBbposReader implements DeviceConnection.Link {
	static final long ACK_WAIT_MS = 500;
	static final int MAX_SENDS = 3;
	/** The requests it knows. */
	private static final List<Integer> KNOWN = java.util.Arrays.asList(0x50, 0x2A, 0x7A, 0x7E, 0x76, 0x2C, 0x86, 0x87, 0x04,
			0x06, 0x0A, 0x80, 0x24, 0x12);

	private final Pipe toDevice = new Pipe();
	private final Pipe fromDevice = new Pipe();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SimulatedBbposReader");
		t.setDaemon(true);
		return t;
	});
	private final Object ackLock = new Object();
	private byte awaited;
	private Byte ack;
	private Command lastRequest;
	private volatile boolean cancelled;
	private final ByteArrayOutputStream macData = new ByteArrayOutputStream();
	// the chip transaction under way
	private String random = "";
	private byte[] amounts = new byte[15];
	private byte[] date = new byte[3];
	private String aid = "";
	private int atc;

	public SimulatedBbposReader() {
		Thread listener = new Thread(this::listen, "SimulatedBbposReader-link");
		listener.setDaemon(true);
		listener.start();
	}

	@Override
	public InputStream fromDevice() {
		return fromDevice.in;
	}

	@Override
	public OutputStream toDevice() {
		return toDevice.out;
	}

	private void listen() {
		while (true) {
			Packet packet;
			try {
				packet = Packet.read(toDevice.in);
			} catch (IOException e) {
				return;
			}
			if (packet instanceof Response) {
				Response answer = (Response) packet;
				synchronized (ackLock) {
					if (answer.getCommandId() == awaited) {
						ack = answer.getStatus();
						ackLock.notifyAll();
					}
				}
			} else if (packet instanceof Command) {
				request((Command) packet);
			}
		}
	}

	/** Answers a request at once and handles it on the worker; a resend of the last one is only answered. */
	private void request(Command command) {
		int code = command.getCommandCode() & 0xFF;
		boolean known = KNOWN.contains(code);
		write(new Response(command.getCommandCode(), known ? (byte) 0 : (byte) 0xF1));
		boolean repeat = command.getType() != 0 && lastRequest != null
				&& lastRequest.getCommandCode() == command.getCommandCode()
				&& java.util.Arrays.equals(lastRequest.getData(), command.getData());
		if (!known || repeat) {
			return;
		}
		lastRequest = command;
		if (code == 0x7E) {
			cancelled = true;
			return;
		}
		if (code == 0x7A) {
			cancelled = false;
		}
		worker.execute(() -> handle(code, command.getData()));
	}

	private void handle(int code, byte[] data) {
		String id = SimulatedCard.getReaderId();
		String track2 = SimulatedCard.getTrack2();
		switch (code) {
		case 0x50: // version; the phone does not acknowledge it
			write(new Command((byte) 0x51, new byte[] { 0x07, 0x0B, 0x63 }));
			break;
		case 0x2A: // keys' serial numbers and the reader's id
			byte[] csn = ReaderCrypto.unhex(id);
			ByteArrayOutputStream ids = new ByteArrayOutputStream();
			ids.write(fit(csn, 42), 0, 42);
			ids.write(fit(csn, 10), 0, 10);
			ids.write(csn.length);
			ids.write(csn, 0, csn.length);
			tell(0x2B, ids.toByteArray());
			break;
		case 0x7A:
			checkCard(data, id);
			break;
		case 0x76:
			apdu(data, id);
			break;
		case 0x2C: // the chip's card number, as BCD
			String pan = SimulatedCard.pan(track2);
			tell(0x45, ReaderCrypto.unhex(pan.length() % 2 == 0 ? pan : pan + "F"));
			break;
		case 0x86:
		case 0x87: // EMV start: accepted, then the amount is asked for
			atc++;
			tell(0x87, new byte[] { 0 });
			tell(0x05, new byte[0]);
			break;
		case 0x04: // amounts; then the application, chosen by the phone when there are several
			amounts = java.util.Arrays.copyOf(data, 15);
			List<String> apps = SimulatedCard.getChipApps();
			if (apps.size() == 1) {
				choose(apps.get(0));
			} else {
				tell(0x07, new byte[] { (byte) (apps.size() + 1), 1, 0 });
				for (int i = 0; i < apps.size(); i++) {
					ByteArrayOutputStream item = new ByteArrayOutputStream();
					item.write(apps.size() + 1);
					item.write(i + 2);
					byte[] label = apps.get(i).getBytes(StandardCharsets.UTF_8);
					item.write(label, 0, label.length);
					item.write(0);
					tell(0x07, item.toByteArray());
				}
			}
			break;
		case 0x06: // the chosen application (1-based); 0 cancels
			if (data[0] == 0 || data[0] > SimulatedCard.getChipApps().size()) {
				tell(0x11, new byte[] { 0x03 });
			} else {
				choose(SimulatedCard.getChipApps().get(data[0] - 1));
			}
			break;
		case 0x0A: // PIN digits, then the terminal's time is asked for; FE cancels
			if (data.length == 1 && data[0] == (byte) 0xFE) {
				tell(0x11, new byte[] { 0x03 });
			} else {
				tell(0x25, new byte[0]);
			}
			break;
		case 0x80: // terminal time yyMMddHHmmss as six decimal bytes; then the final confirmation
			for (int i = 0; i < 3; i++) {
				date[i] = (byte) Integer.parseInt(String.format("%02d", data[i]), 16);
			}
			tell(0x0B, new byte[0]);
			break;
		case 0x24: // final confirmation: 00 goes online with the chip's data
			if (data[0] == 0) {
				online(id, track2);
			} else {
				tell(0x11, new byte[] { 0x02 });
			}
			break;
		case 0x12: // the issuer's answer: response code 00 approves
			tell(0x11, new byte[] { ReaderCrypto.hex(data).contains("8A023030") ? 0 : (byte) 0x02 });
			break;
		default:
			break;
		}
	}

	/** Waits for a card: a chip, a bad swipe, or the stripe's block with its track encrypted. */
	private void checkCard(byte[] data, String id) {
		int at = 3;
		at += 1 + (data[at] & 0xFF);
		byte[] randomBytes = java.util.Arrays.copyOfRange(data, at + 1, at + 1 + (data[at] & 0xFF));
		random = ByteUtils.toHexString(randomBytes).toUpperCase();
		long seconds = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
		long end = System.currentTimeMillis() + Math.min(seconds * 1000, SimulatedCard.swipeWaitMillis);
		String track2 = SimulatedCard.getTrack2();
		while (track2 == null && !cancelled && System.currentTimeMillis() < end) {
			sleep(20);
			track2 = SimulatedCard.getTrack2();
		}
		if (cancelled) {
			return;
		} else if (track2 == null) {
			tell(0x7B, new byte[] { 0x00 });
		} else if (SimulatedCard.getChipApps() != null) {
			tell(0x7B, new byte[] { 0x01 });
		} else if (track2.indexOf('=') < 0) {
			tell(0x7B, new byte[] { 0x03 });
		} else {
			byte[] block = TrackDecoder.encode(SimulatedCard.maskedPan(track2), SimulatedCard.serviceCode(track2), random,
					ReaderCrypto.unhex(ReaderCrypto.encryptTrack(id, random, track2)));
			byte[] message = new byte[block.length + 1];
			message[0] = 0x04;
			System.arraycopy(block, 0, message, 1, block.length);
			tell(0x7B, message);
		}
	}

	/** 0x21: a key command of ReaderCrypto (type, factor, command); 0x1B: a command to the chip. */
	private void apdu(byte[] data, String id) {
		byte[] payload = java.util.Arrays.copyOfRange(data, 7, data.length);
		byte[] answer;
		if (data[1] == 0x21) {
			answer = ReaderCrypto.unhex(ReaderCrypto.execute(id, String.format("%02X", payload[0]),
					ReaderCrypto.hex(java.util.Arrays.copyOfRange(payload, 1, 8)), java.util.Arrays.copyOfRange(payload, 8, payload.length),
					macData));
		} else {
			answer = new byte[] { (byte) 0x90, 0x00 };
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data[1]);
		out.write(answer.length);
		out.write(answer, 0, answer.length);
		out.write(CrcUtil.computeChecksum(out.toByteArray()));
		tell(0x77, out.toByteArray());
	}

	/** An application is chosen: its AID is kept and the PIN is asked for. */
	private void choose(String app) {
		aid = app.split(" ")[0];
		tell(0x0D, new byte[0]);
	}

	/** The chip's online data, in as many messages as it takes. */
	private void online(String id, String track2) {
		byte[] randomBytes = ReaderCrypto.unhex(random);
		byte[] cryptogramInput = new byte[14];
		System.arraycopy(amounts, 0, cryptogramInput, 0, 6);
		System.arraycopy(randomBytes, 0, cryptogramInput, 6, 8);
		ByteArrayOutputStream tlv = new ByteArrayOutputStream();
		tlv(tlv, "C4", SimulatedCard.maskedPan(track2).getBytes(StandardCharsets.US_ASCII));
		tlv(tlv, "C2", ReaderCrypto.unhex(ReaderCrypto.encryptTrack(id, random, track2)));
		tlv(tlv, "C3", random.getBytes(StandardCharsets.US_ASCII));
		tlv(tlv, "5F34", new byte[] { 0x01 });
		tlv(tlv, "9F26", ReaderCrypto.mac(ReaderCrypto.workingKey(id, random), cryptogramInput));
		tlv(tlv, "9F27", new byte[] { (byte) 0x80 });
		tlv(tlv, "9F37", java.util.Arrays.copyOfRange(randomBytes, 4, 8));
		tlv(tlv, "9F36", new byte[] { (byte) (atc >> 8), (byte) atc });
		tlv(tlv, "95", new byte[5]);
		tlv(tlv, "9A", date);
		tlv(tlv, "9C", new byte[] { 0x00 });
		tlv(tlv, "9F02", java.util.Arrays.copyOfRange(amounts, 0, 6));
		tlv(tlv, "5F2A", java.util.Arrays.copyOfRange(amounts, 12, 14));
		tlv(tlv, "9F1A", java.util.Arrays.copyOfRange(amounts, 12, 14));
		tlv(tlv, "82", new byte[] { 0x7C, 0x00 });
		tlv(tlv, "84", ReaderCrypto.unhex(aid));
		byte[] all = tlv.toByteArray();
		int total = (all.length + 199) / 200;
		for (int n = 0; n < total; n++) {
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			part.write(total);
			part.write(n + 1);
			part.write(all, n * 200, Math.min(200, all.length - n * 200));
			tell(0x0F, part.toByteArray());
		}
	}

	private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
		byte[] t = ReaderCrypto.unhex(tag);
		out.write(t, 0, t.length);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	/** The bytes right-aligned in a field of the given size, zeros before them. */
	private static byte[] fit(byte[] bytes, int size) {
		byte[] field = new byte[size];
		int n = Math.min(size, bytes.length);
		System.arraycopy(bytes, bytes.length - n, field, size - n, n);
		return field;
	}

	/** Sends a message until the phone acknowledges it; false when it never does. */
	private boolean tell(int code, byte[] data) {
		for (int sending = 0; sending < MAX_SENDS; sending++) {
			synchronized (ackLock) {
				awaited = (byte) code;
				ack = null;
				write(new Command((byte) code, (byte) sending, data));
				long end = System.currentTimeMillis() + ACK_WAIT_MS;
				long left;
				try {
					while (ack == null && (left = end - System.currentTimeMillis()) > 0) {
						ackLock.wait(left);
					}
				} catch (InterruptedException e) {
					return false;
				}
				if (ack != null && ack != Response.NAK) {
					return true;
				}
			}
		}
		return false;
	}

	private void write(Packet packet) {
		byte[] frame = packet.toFrame();
		fromDevice.put(frame);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** One direction of the jack: bytes written are read in order on the other side. */
	private static final class Pipe {
		private final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<Integer>();
		final InputStream in = new InputStream() {
			@Override
			public int read() throws IOException {
				try {
					return bytes.take();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		};
		final OutputStream out = new OutputStream() {
			@Override
			public void write(int b) {
				bytes.add(b & 0xFF);
			}
		};

		/** A whole frame at once, so that frames from two threads do not mix. */
		synchronized void put(byte[] frame) {
			for (byte b : frame) {
				bytes.add(b & 0xFF);
			}
		}
	}
}
