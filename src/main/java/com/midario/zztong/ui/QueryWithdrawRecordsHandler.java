/*
 * On every message, whatever it carries, tells the owner's adapter that its data changed, so the
 * list refreshes from the owner's current data.
 */
package com.midario.zztong.ui;

import android.os.Handler;
import android.os.Message;

class QueryWithdrawRecordsHandler extends Handler {

    final QueryWithdrawRecordsActivity owner;

    QueryWithdrawRecordsHandler(QueryWithdrawRecordsActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.adapter.notifyDataSetChanged();
    }

}
