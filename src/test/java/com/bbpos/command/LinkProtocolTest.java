/*
 * Tests DeviceConnection and Packet with no device by swapping the static DeviceConnection.link
 * for in-memory streams and restoring it after each test. connect plays the far end: every frame
 * written is parsed back into a Command, recorded, and answered through receive as a script
 * decides.
 */
package com.bbpos.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

/** The link's rules: frames checked by their CRC, requests sent again after a NAK or no answer. */
public class LinkProtocolTest {
	private final DeviceConnection.Link saved = DeviceConnection.link;

	@After
	public void restoreLink() {
		DeviceConnection.link = saved;
	}

	/** A far end played by the test: it answers each request it gets as the script says, or not at all. */
	private static List<Command> connect(DeviceConnection connection, Function<Command, Byte> script) {
		// Requests in send order, so a test can count sends and look at each repeat.
		List<Command> sent = new ArrayList<Command>();
		OutputStream toDevice = new OutputStream() {
			@Override
			public void write(int b) {
			}

			@Override
			public void write(byte[] frame, int off, int len) throws IOException {
				Command request = (Command) Packet.read(new ByteArrayInputStream(frame, off, len));
				sent.add(request);
				Byte status = script.apply(request);
				if (status != null) {
					connection.receive(new Response(request.getCommandCode(), status));
				}
			}
		};
		DeviceConnection.link = new DeviceConnection.Link() {
			@Override
			public InputStream fromDevice() {
				// Empty, so answers reach the connection only through receive, not from the read
				// side.
				return new ByteArrayInputStream(new byte[0]);
			}

			@Override
			public OutputStream toDevice() {
				return toDevice;
			}
		};
		connection.start();
		return sent;
	}

	@Test
	public void aRequestGoesAgainAfterANakOrNoAnswerAndGivesUpAfterThreeSends() {
		DeviceConnection connection = new DeviceConnection(null, null);
		// The first send (type 0) gets a NAK and the repeat, of type 1, gets status 0, so two
		// sends with the same data succeed.
		List<Command> sent = connect(connection, request -> request.getType() == 0 ? Response.NAK : (byte) 0);
		assertTrue(connection.sendCommand(new Command((byte) 0x2A, new byte[] { 1 })));
		assertEquals(2, sent.size());
		assertEquals(1, sent.get(1).getType());
		assertArrayEquals(new byte[] { 1 }, sent.get(1).getData());

		// The same connection is wired to a silent far end: sendCommand fails after MAX_SENDS
		// sends, and at least MAX_SENDS - 1 answer waits pass, e.g. two waits for three sends.
		List<Command> unanswered = connect(connection, request -> null);
		long start = System.currentTimeMillis();
		assertFalse(connection.sendCommand(new Command((byte) 0x2A, new byte[] { 1 })));
		assertEquals(DeviceConnection.MAX_SENDS, unanswered.size());
		assertTrue(System.currentTimeMillis() - start >= (DeviceConnection.MAX_SENDS - 1) * DeviceConnection.ANSWER_WAIT_MS);
	}

	@Test
	public void aDamagedFrameIsDroppedAndTheNextOneRead() throws IOException {
		byte[] frame = new Command((byte) 0x51, new byte[] { 0x07, 0x0B, 0x63 }).toFrame();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		byte[] damaged = frame.clone();
		// Flipping one bit breaks the CRC, so the first read gives null after consuming the
		// damaged frame and the intact copy is read next.
		damaged[5] ^= 0x01;
		line.write(damaged);
		line.write(frame);
		InputStream in = new ByteArrayInputStream(line.toByteArray());
		assertNull(Packet.read(in));
		Command version = (Command) Packet.read(in);
		assertEquals(0x51, version.getCommandCode());
		assertArrayEquals(new byte[] { 0x07, 0x0B, 0x63 }, version.getData());
	}
}
