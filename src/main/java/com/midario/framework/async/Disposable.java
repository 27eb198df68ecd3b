/*
 * Declares a single dispose method with no arguments or result.
 */
package com.midario.framework.async;

interface Disposable {
	void dispose();
}
