package com.midario.framework.cupmobile;

import com.midario.framework.xml.DomParser;
import com.midario.framework.xml.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Reads the card service's CupMobile replies: XML whose text elements come back under their path
 * of element names, lower case and joined by '.', e.g. "cupmobile.transaction.responsecode".
 */
public class CupMobileS2Codec {
	public static final String MAC_KEY = "cupmobile.mac";

	private static final CupMobileS2Codec INSTANCE = new CupMobileS2Codec();

	public static CupMobileS2Codec getInstance() {
		return INSTANCE;
	}

	/** The reply's fields, or null when it is not well-formed XML. */
	public Hashtable<String, String> parse(byte[] reply) {
		Node root = new DomParser().parse(reply, "UTF-8");
		if (root == null || root.getType() != Node.START_TAG) {
			return null;
		}
		Hashtable<String, String> fields = new Hashtable<String, String>();
		collect(root, "", fields);
		return fields;
	}

	/** What the reply's MAC is computed over: every field but the MAC, in key order, joined by spaces. */
	public String getMacSource(Hashtable<String, String> fields) {
		List<String> keys = new ArrayList<String>(fields.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (!MAC_KEY.equals(key)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(fields.get(key));
			}
		}
		return sb.toString();
	}

	private static void collect(Node node, String prefix, Hashtable<String, String> fields) {
		String path = prefix + node.getName().toLowerCase(Locale.US);
		for (Node child = node.getChild(0); child != null; child = child.getNextSibling()) {
			if (child.getType() == Node.TEXT) {
				fields.put(path, child.getName());
			} else {
				collect(child, path + ".", fields);
			}
		}
	}
}
