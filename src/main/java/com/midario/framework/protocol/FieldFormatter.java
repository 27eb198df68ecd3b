package com.midario.framework.protocol;

import java.util.LinkedHashMap;

/**
 * Builds the text a MAC is computed over from numbered message fields.
 */
public class FieldFormatter {

	/** The field values in the map's order, separated by single spaces. */
	public static String formatFields(LinkedHashMap<Integer, String> fields) {
		StringBuilder sb = new StringBuilder();
		for (String value : fields.values()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(value);
		}
		return sb.toString();
	}
}
