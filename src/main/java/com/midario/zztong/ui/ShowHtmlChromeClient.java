/*
 * Hides a page-loading ProgressBar once the WebView reports full progress, logging every progress
 * value first.
 */
package com.midario.zztong.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.midario.framework.HpLogger;

class ShowHtmlChromeClient extends WebChromeClient {
    
    final ShowHtml html;
    
    final ProgressBar progressBar;
    
    ShowHtmlChromeClient(ShowHtml showHtml, ProgressBar progressBar) {
        this.html = showHtml;
        this.progressBar = progressBar;
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        HpLogger.logInfo("ShowHtml", "newProgress:" + newProgress);
        // Values below 100 leave the bar as it is, and this class never shows it again, so it
        // stays hidden for later page loads.
        if (newProgress >= 100) {
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
