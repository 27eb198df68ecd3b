/*
 * Abstract screen base that gives subclasses a SafeVposHandler built on this activity and requires
 * them to handle integer message codes.
 */
package com.midario.zztong.ui;

import android.view.View;

public abstract class ActivityBase extends ZZTong implements View.OnClickListener {

	protected SafeVposHandler helper = new SafeVposHandler(this);

	protected abstract void onHandlerMessage(int what);

}
