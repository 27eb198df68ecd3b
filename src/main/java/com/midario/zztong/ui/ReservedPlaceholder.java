/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.midario.zztong.ui;

public class ReservedPlaceholder {
}
