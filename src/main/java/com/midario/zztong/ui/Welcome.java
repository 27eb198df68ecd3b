package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midario.framework.AppSettings;

/**
 * The launcher screen: a splash that leads to login. While no server is set it first asks for the
 * server's address.
 */
public class Welcome extends ZZTong {
	static final long SPLASH_MS = 1500;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.welcome);
		super.onCreate(savedInstanceState);
		launch(this, TextUtils.isEmpty(AppSettings.serverUrl));
	}

	/** Goes on to login, after asking for the server's address when askServer is set. */
	void launch(Welcome welcome, boolean askServer) {
		if (askServer) {
			View view = LayoutInflater.from(welcome).inflate(LayoutIds.setting, null);
			new AlertDialog.Builder(welcome).setTitle(StringResourceIds.action_settings).setView(view)
					.setCancelable(false)
					.setPositiveButton(StringResourceIds.ok, new ServerSettingsDialogListener(welcome,
							(EditText) view.findViewById(ViewIds.et_domain), (EditText) view.findViewById(ViewIds.et_port),
							(EditText) view.findViewById(ViewIds.et_channel), (EditText) view.findViewById(ViewIds.et_csn)))
					.show();
		} else {
			handler.postDelayed(new WelcomeToLoginRunnable(welcome), SPLASH_MS);
		}
	}

	@Override
	protected boolean usesTitleBar() {
		return false;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected boolean isFullscreen() {
		return false;
	}
}
