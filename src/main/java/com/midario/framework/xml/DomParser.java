/*
 * Turns XML bytes into a Node tree through PullDomParser and returns null instead of throwing when
 * reading or parsing fails.
 */
package com.midario.framework.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class DomParser {
	private PullDomParser parser;

	public DomParser() {
		parser = new PullDomParser();
	}

	public Node parse(byte[] source) {
		Node doc = null;

		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(source);
			// With no encoding given, the reader uses the platform default charset.
			InputStreamReader reader = new InputStreamReader(stream);
			doc = parser.parse(reader);
		} catch (Exception e) {
		}
		return doc;
	}

	public Node parse(byte[] source, String encoding) {
		Node doc = null;

		try {
			if (encoding == null) {
				doc = parse(source);
			} else {
				ByteArrayInputStream stream = new ByteArrayInputStream(source);
				// An unsupported encoding name throws, and the catch turns that into a null
				// result.
				InputStreamReader reader = new InputStreamReader(stream, encoding);
				doc = parser.parse(reader);
			}
		} catch (Exception e) {
		}
		return doc;
	}
}
