/*
 * Shows a titled page in a WebView, with the title from extra ShowHtml_Title_Key and the URL from
 * ShowHtml_Html_Path_Key. When the title equals the Help_center string and the layout has a view
 * with android.R.id.list, that view is shown instead and no URL is loaded. Otherwise JavaScript is
 * enabled, the URL is loaded and ShowHtmlChromeClient receives the progress bar. The left bar
 * finishes the screen, and unplugging the swiper closes it only while it shows the super transfer
 * agreement.
 */
package com.midario.zztong.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midario.framework.HpLogger;

/**
 * Class displaying web pages
 */
public class ShowHtml extends ZZTong implements View.OnClickListener {

	@Override
	protected boolean usesTitleBar() {
		return true;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onPlugOff() {
		String title = getIntent().getStringExtra(
				"ShowHtml_Title_Key");
		// Matches on the title text, so this holds only when the caller passed exactly the
		// agreement string, as SuperTransferAccounts does; the click is simulated with a null
		// view.
		if (getString(StringResourceIds.super_transfer_agreement).equals(title)) {
			onLeftBarClick((View) null);
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled") 
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.showhtml);
		super.onCreate(savedInstanceState);

		TextView header = (TextView) findViewById(ViewIds.title);
		header.setText(getIntent().getStringExtra(
				"ShowHtml_Title_Key"));
		WebView webView = (WebView) findViewById(ViewIds.userServiceWebView);
		ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
		findViewById(ViewIds.left_bar).setOnClickListener(this);
		// findViewById returns null when the layout has no such view; the null check below then
		// sends even the help-center title down the WebView path.
		View bankNumber=findViewById(android.R.id.list);

		if (getString(StringResourceIds.Help_center)
				.equals(getIntent().getStringExtra(
						"ShowHtml_Title_Key"))&&(bankNumber!= null)) {
			bankNumber.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.requestFocus();
			String url = getIntent().getStringExtra("ShowHtml_Html_Path_Key");
			HpLogger.logInfo("ShowHtml", "url:" + url);
			webView.loadUrl(url);
			WebChromeClient chromeClient = new ShowHtmlChromeClient(this,
					progressBar);
			webView.setWebChromeClient(chromeClient);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == ViewIds.left_bar) {
			finish();
		} 
	}

}
