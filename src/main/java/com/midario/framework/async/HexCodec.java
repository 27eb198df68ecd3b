package com.midario.framework.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.midario.zztong.hp.model.BillEntry;
import com.midario.zztong.hp.model.TransferType;
import com.midario.zztong.hp.model.WithdrawRecord;
import com.midario.zztong.ui.ZZTApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import com.midario.framework.DataTable;

/**
 * Static helpers: hex, validation of user input and formatting for display.
 */
public class HexCodec {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex of bytes. */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/** Bytes of a hex string; an odd last digit is dropped. */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Packs decimal digits two to a byte (BCD); an odd count gets a leading 0. */
	public static byte[] numericToBytes(String digits) {
		return hexToBytes(digits.length() % 2 == 0 ? digits : "0" + digits);
	}

	/** text with '0's in front up to length. */
	public static String padLeft(String text, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = text.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(text).toString();
	}

	/** A reader id the app can work with: letters and digits only. */
	public static boolean isCompatible(String csn) {
		return csn != null && csn.matches("[0-9A-Za-z]+");
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** A person's name: 2 to 20 Chinese characters (with '·'), or Latin letters and spaces. */
	public static boolean isValidName(String name) {
		return name != null && (name.matches("[\\u4e00-\\u9fa5·]{2,20}") || name.matches("[A-Za-z][A-Za-z ]{1,39}"));
	}

	/** A shop name: 2 to 40 characters that are not all blank. */
	public static boolean isValidShopName(String name) {
		return name != null && name.trim().length() >= 2 && name.length() <= 40;
	}

	/** A bank card number: 12 to 19 digits; spaces between them are allowed. */
	public static boolean isValidCardNo(String cardNo) {
		return cardNo != null && cardNo.replace(" ", "").matches("\\d{12,19}");
	}

	/**
	 * Checks a mainland resident ID number: 18 characters, a real birth date, and the ISO 7064
	 * check character. null when it is valid, otherwise what is wrong. The birth date is parsed,
	 * which can throw.
	 */
	public static String checkIdNumber(String id) throws ParseException {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return "18 characters: 17 digits, then a digit or X";
		}
		SimpleDateFormat birth = new SimpleDateFormat("yyyyMMdd", Locale.US);
		birth.setLenient(false);
		birth.parse(id.substring(6, 14));
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		char check = "10X98765432".charAt(sum % 11);
		return Character.toUpperCase(id.charAt(17)) == check ? null : "wrong check character";
	}

	/** An amount in yuan with two decimals, e.g. 1234.5 gives "1234.50". */
	public static String formatAmount(double yuan) {
		return String.format(Locale.US, "%.2f", yuan);
	}

	/** An amount in cents as a whole number padded with '0's to width, e.g. 1250 and 12 give "000000001250". */
	public static String formatAmount(double cents, int width) {
		return padLeft(String.valueOf(Math.round(cents)), width);
	}

	/** A card number in groups of four, e.g. "6228 4800 0000 0001". */
	public static String formatCardNumber(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cardNo.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(cardNo.charAt(i));
		}
		return sb.toString();
	}

	/** The issuer's identification number: the first six digits of the card number. */
	public static String getBankCode(String cardNo) {
		String digits = cardNo.replace(" ", "");
		return digits.length() < 6 ? digits : digits.substring(0, 6);
	}

	/** The first six and last four digits shown, e.g. "622848******0001". */
	public static String maskCardNumber(String cardNo) {
		if (cardNo == null || cardNo.length() <= 10) {
			return cardNo;
		}
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		for (int i = 6; i < cardNo.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}

	/** "13812345678" gives "138 **** 5678". */
	public static String maskPhone(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + " **** " + phone.substring(phone.length() - 4);
	}

	/** Drops clicks that come within intervalMillis of the last one handled. */
	public static View.OnClickListener throttleClick(int intervalMillis, View.OnClickListener listener) {
		return new ThrottledClickListener(intervalMillis, listener);
	}

	/** The CRC-32 of data as eight hex digits; crc is reset first. */
	public static String crcToHex(CRC32 crc, byte[] data) {
		crc.reset();
		crc.update(data);
		return padLeft(Long.toHexString(crc.getValue()).toUpperCase(Locale.US), 8);
	}

	/** The bitmap as PNG. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The bitmap as JPEG of the given quality (0 to 100). */
	public static byte[] compressBitmap(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** The bitmap scaled to width, keeping its proportions. */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** A new name for a picture file: "pic", a random number, ".jpg". */
	public static String randomFileName() {
		return "pic" + Math.abs(new SecureRandom().nextLong()) + ".jpg";
	}

	/** The file of that name in the app's picture folder. */
	public static File getFile(String name) {
		File dir = ZZTApplication.getInstance().getExternalFilesDir("pics");
		dir.mkdirs();
		return new File(dir, name);
	}

	public static Uri toUri(String name) {
		return Uri.fromFile(getFile(name));
	}

	/** Deletes the picture files, once they have been uploaded. */
	public static void reset() {
		File[] pics = getFile("x").getParentFile().listFiles(new PicFileFilter());
		if (pics != null) {
			for (File pic : pics) {
				pic.delete();
			}
		}
	}

	/** A bill from the server's reply; both kinds of transfer carry the same fields. */
	public static BillEntry parseBill(DataTable table, TransferType type) {
		return new BillEntry(table);
	}

	public static WithdrawRecord parseWithdrawRecord(DataTable table) {
		return new WithdrawRecord(table);
	}

	/** The '|'-separated parts of a reply's service information; none when it is empty or absent. */
	public static List<String> splitServiceInfo(String info) {
		List<String> parts = new ArrayList<String>();
		for (String part : TextUtils.isEmpty(info) ? new String[0] : info.split("\\|")) {
			parts.add(part);
		}
		return parts;
	}
}
