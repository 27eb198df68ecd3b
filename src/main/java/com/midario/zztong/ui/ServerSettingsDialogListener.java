/*
 * Applies the server settings dialog: reads IP, port, key and path from four fields, saves the
 * server URL and path through AppSettings, stores the key in ZZTConfig, then relaunches Welcome.
 * An empty field falls back to its hint text, so fields left untouched take the values shown as
 * hints.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.midario.framework.AppSettings;
import com.midario.zztong.hp.config.ZZTConfig;

class ServerSettingsDialogListener implements DialogInterface.OnClickListener {
	final EditText ipEdit;
	final Welcome welcome;
	final EditText portEdit;

	final EditText keyEdit;
	final EditText pathEdit;

	ServerSettingsDialogListener(final Welcome welcome, final EditText ipEdit,
			final EditText portEdit, final EditText keyEdit, final EditText pathEdit) {
		this.welcome = welcome;
		this.ipEdit = ipEdit;
		this.portEdit = portEdit;
		this.keyEdit = keyEdit;
		this.pathEdit = pathEdit;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		String temp = null;

		temp = ipEdit.getText().toString();
		final String ip = TextUtils.isEmpty(temp) ? ipEdit.getHint()
				.toString() : temp;

		temp = portEdit.getText().toString();
		final String port = TextUtils.isEmpty(temp) ? portEdit.getHint()
				.toString() : temp;

		temp = keyEdit.getText().toString();
		final String key = TextUtils.isEmpty(temp) ? keyEdit.getHint()
				.toString() : temp;

		temp = pathEdit.getText().toString();
		final String path = TextUtils.isEmpty(temp) ? pathEdit.getHint()
				.toString() : temp;
		AppSettings.getInstance()
				.saveServer(welcome.getApplicationContext(),
						ZZTConfig.env.serverUrlKey,
						"http://" + ip.trim() + ":" + port.trim()
								+ "/hpaySft/", path);
		ZZTConfig.configKey = key;
		welcome.launch(welcome, false);

	}

}
