/*
 * Builds hex-encoded command frames for the reader and holds the card fields returned to callers.
 * Each frame has two fixed bytes, a block type byte, a zero byte and a one-byte payload length,
 * followed by the payload. formatMacBlocks splits data into frames of at most 160 bytes each.
 * buildCommandString builds a single frame whose payload is padded to a multiple of 8. It treats
 * the input as raw text in SUPER_TRANS mode and as hex otherwise. checkAccess stores the mode that
 * buildCommandString reads; until it is called, transMode is null and the hex path is used.
 * getCardInfo returns a copy of params only when prepareAdditionalData succeeds.
 */
package com.midario.framework.swiper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;

public abstract class AbstractBbposSwiper implements SwipeCardReader {
	private final static String TAG = "AbstractBbposSwiper";
	protected Hashtable<String, String> params = new Hashtable<String, String>();

	protected ArrayList<String> formatMacBlocks(byte[] originData) {

		final int POS_CMD_MAYDATA_MAXSIZE = 160;

		int len = originData.length;
		// The frame count is the length divided by 160, rounded up. For example, 350 bytes gives 3
		// frames, and an empty array gives 0 frames and an empty list.
		int posCount = (int) (Math.ceil((len / (double) 1) / ((double) POS_CMD_MAYDATA_MAXSIZE)));

		HpLogger.logInfo(TAG, "formatMacString:" + posCount + " + "
				+ POS_CMD_MAYDATA_MAXSIZE);

		ArrayList<String> posBos = new ArrayList<String>();

		byte[] bos = null;
		int curBos;

		// block type: 5 single block, 7 first of several, 3 middle, 1 last
		int BosType;
		for (int i = 0; i < posCount; i++) {
			curBos = i + 1;
			if (i == 0) {
				// More than 160 bytes means the first frame is followed by others. Otherwise a
				// single frame carries everything.
				if (originData.length > POS_CMD_MAYDATA_MAXSIZE) {
					BosType = 7;
				} else {
					BosType = 5;
					// curBos is only logged, so 255 just marks a single or last frame in the log.
					curBos = 255;
				}
			} else if (i == posCount - 1) {
				BosType = 1;
				curBos = 255;
			} else {
				BosType = 3;
			}
			ByteArrayOutputStream cmd = new ByteArrayOutputStream();
			cmd.write(128);
			cmd.write(250);
			cmd.write(BosType);
			cmd.write(0x00); // 2byte-length.

			// The bytes left from this frame's offset, capped at 160. For 350 bytes: frame 0 gets
			// 160, frame 1 gets 160 and frame 2 gets 350 - 320 = 30.
			int datalen = len - i * POS_CMD_MAYDATA_MAXSIZE;
			if (datalen > POS_CMD_MAYDATA_MAXSIZE) {
				datalen = POS_CMD_MAYDATA_MAXSIZE;
			}
			// A payload of at most 160 always fits in this low length byte, so the high byte above
			// stays zero.
			cmd.write(datalen);

			bos = new byte[datalen];

			int srcPos = i * POS_CMD_MAYDATA_MAXSIZE;
			System.arraycopy(originData, srcPos, bos, 0, bos.length);
			try {
				cmd.write(bos);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String bosHex = HexCodec.toHex(cmd.toByteArray());

			try {
				cmd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			HpLogger.logInfo(TAG, "bos index:" + curBos + " macStr:" + bosHex);

			posBos.add(bosHex);
		}
		return posBos;
	}

	protected boolean prepareAdditionalData() {

		HpLogger.logInfo(TAG, "prepareAdditionalData");

		return true;
	}

	@Override
	public boolean isSwiping() {
		return true;
	}

	@Override
	public Hashtable<String, String> getCardInfo() {
		return prepareAdditionalData() ? (Hashtable<String, String>) params
				.clone() : null;
	}

	@Override
	public boolean checkAccess(TransMode mode) {
		transMode = mode;
		return true;
	}

	protected CommandLock driver;
	protected TransMode transMode;

	protected String buildCommandString(String data) {
		String commandString = null;
		try {
			ByteArrayOutputStream pre = new ByteArrayOutputStream();
			if (transMode == TransMode.SUPER_TRANS) {
				// getBytes uses the platform default charset, so text is sent unconverted rather
				// than decoded as hex.
				pre.write(data.getBytes());
			} else {
				pre.write(HexCodec.hexToBytes(data));
			}

			// pad the payload to a multiple of 8 bytes
			while (pre.size() % 8 != 0) {
				pre.write(0x0);
			}

			ByteArrayOutputStream cmd = new ByteArrayOutputStream();
			cmd.write(128);
			cmd.write(250);

			cmd.write(0);
			cmd.write(0x00); // 2byte-length.

			// Only the low byte of the padded size is written, after a zero high byte.
			cmd.write(pre.size());
			cmd.write(pre.toByteArray());
			byte[] realCommand = cmd.toByteArray();

			pre.close();
			cmd.close();
			commandString = HexCodec.toHex(realCommand);

		} catch (IOException e) {
			HpLogger.logInfoThrowable(TAG, "", e);
		}
		// null when writing throws.
		return commandString;
	}

}
