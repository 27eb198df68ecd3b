package com.midario.framework;

import com.midario.framework.async.HexCodec;
import com.midario.rsa.RsaCoreEngine;
import com.midario.rsa.key.RsaPublicKey;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key exchange with the server and encryption of personal fields.
 *
 * While no session key is held, getSeed gives a fresh random seed, which ApiClient sends RSA-encrypted
 * with the server's public key in X-HPKeyExchange. The server answers in the same header with a
 * session key, AES-encrypted under the seed. Fields are then AES-encrypted with the session key and
 * sent as hex; until then they go as they are.
 */
public class KeyExchanger {
	private static final BigInteger MODULUS = new BigInteger(
			"f58069644b0f660dcf0b38eec8d4cabe624d32a64c40f8c3f3a2d7e38adaa164c9c47f52733995cd4dd02bf74ff7c1b088ff307f5c83f9c900a631ff0b880b14aa2101540432b2b6ac6ccfd123ca4fbf9200be91fa2b4d1a665588a072ae9fb2ae3724cd3abbb7d318da52d727afda50f67c0ff02e1283e889bd1071ab484d27", 16);
	private static final BigInteger EXPONENT = BigInteger.valueOf(0x10001);

	private static KeyExchanger instance;

	private final SecureRandom random = new SecureRandom();
	private String seed;
	private byte[] sessionKey;

	public static synchronized KeyExchanger getInstance() {
		if (instance == null) {
			instance = new KeyExchanger();
		}
		return instance;
	}

	/** The seed to exchange, or null once a session key is held. */
	public synchronized String getSeed() {
		if (sessionKey != null) {
			return null;
		}
		if (seed == null) {
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);
			seed = HexCodec.toHex(bytes);
		}
		return seed;
	}

	/** RSA-encrypts the seed with the server's public key, as hex. */
	public String encryptSeed(byte[] seedBytes) {
		RsaCoreEngine engine = new RsaCoreEngine();
		engine.init(true, new RsaPublicKey(false, MODULUS, EXPONENT));
		BigInteger block = engine.convertInput(seedBytes, 0, seedBytes.length);
		return HexCodec.toHex(engine.convertOutput(engine.processBlock(block)));
	}

	/**
	 * Takes the server's X-HPKeyExchange answer: the session key encrypted under the seed. null, or an
	 * answer that does not decrypt, drops the key so that the next request exchanges again.
	 */
	public synchronized void setKey(String answer) {
		byte[] key = null;
		if (answer != null && seed != null) {
			try {
				key = aes(Cipher.DECRYPT_MODE, seed.getBytes(StandardCharsets.UTF_8), HexCodec.hexToBytes(answer));
			} catch (Exception e) {
				HpLogger.logErrorThrowable("KeyExchanger", "bad key answer", e);
			}
		}
		sessionKey = key;
		seed = null;
	}

	/**
	 * mode 1 encrypts text to hex, mode 0 decrypts such hex back to text. Without a session key, or
	 * for an empty text, the text is returned as it is. The third argument is unused; callers pass null.
	 */
	public synchronized String encrypt(String text, int mode, Object unused) {
		if (sessionKey == null || text == null || text.length() == 0) {
			return text;
		}
		try {
			if (mode == 1) {
				return HexCodec.toHex(aes(Cipher.ENCRYPT_MODE, sessionKey, text.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(aes(Cipher.DECRYPT_MODE, sessionKey, HexCodec.hexToBytes(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			HpLogger.logErrorThrowable("KeyExchanger", "mode " + mode, e);
			return text;
		}
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
