package com.bbpos.command;

/**
 * One TLV element as hex: its tag, its length field and its value.
 */
final class Parameter {
	final String tag;
	final String length;
	final String value;

	Parameter(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}
}
