/*
 * Background job that posts a raw string body through ApiClient.connectToUrl and hands the
 * response to the activity with a flag for binary Lua content. Unlike the form task, it skips the
 * response-code check.
 */
package com.midario.framework;

import com.midario.framework.async.AsyncJob;

import java.util.Hashtable;

final class ConnectUrlTask extends AsyncJob {
    final String url;
    final String data;
    final BaseActivity activity;
    final boolean loading;

    ConnectUrlTask(String url, String data, BaseActivity activity,
                   boolean loading) {
        this.url = url;
        this.data = data;
        this.activity = activity;
        this.loading = loading;
    }

    /**
     * Called from doInBackground, so activity.setRequest runs off the calling thread; handleResult
     * does nothing.
     */
    protected Void executeTask(Void... params) {
        Hashtable<String, Object> resp = ApiClient.connectToUrl(url, data);
        activity.setRequest(url, resp, loading,
                ApiClient.contentType == LuaTableUtil.Binary);
        return null;
    }

    protected void handleResult(Void result) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeTask((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Void) result);
    }

    @Override
    protected void onPreExecute() {
    }
}
