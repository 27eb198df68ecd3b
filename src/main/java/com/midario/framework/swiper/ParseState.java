/*
 * Public fields for a label, start, length and value, plus a done flag that starts false.
 */
package com.midario.framework.swiper;

class ParseState {
	public String label;
	public int start;
	public int length;
	public String value;
	public boolean done = false;
}
