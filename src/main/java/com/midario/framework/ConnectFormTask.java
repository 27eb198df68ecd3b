/*
 * Background job that form-posts params through ApiClient.doConnect, runs the response-code check
 * and hands the result to the activity, together with whether the body is Lua bytecode
 * (contentType Binary).
 */
package com.midario.framework;

import com.midario.framework.async.AsyncJob;

import java.util.Hashtable;

final class ConnectFormTask extends AsyncJob {
    final String url;
    final Hashtable params;
    final BaseActivity activity;
    final boolean loading;

    ConnectFormTask(String url, Hashtable params, BaseActivity activity,
                    boolean loading) {
        this.url = url;
        this.params = params;
        this.activity = activity;
        this.loading = loading;
    }

    /**
     * Called from doInBackground, so activity.setRequest runs on the worker thread, not in
     * onPostExecute. contentType is read after doConnect returns, from the static field this
     * response set.
     */
    protected Void executeTask(Void... params) {
        Hashtable<String, Object> resp = ApiClient.doConnect(url, this.params);
        ApiClient.handleResponseCode(resp, ApiClient.contentType == LuaTableUtil.Binary);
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
