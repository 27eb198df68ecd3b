package com.midario.zztong.ui;

/**
 * The alignment of Text.
 */
public enum TextAlignment {
	/**
	 * Ordinals follow declaration order: LEFT 0, CENTER 1, RIGHT 2.
	 */
	LEFT,
	CENTER,
	RIGHT;
}
