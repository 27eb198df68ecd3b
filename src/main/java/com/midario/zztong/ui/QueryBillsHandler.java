package com.midario.zztong.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class QueryBillsHandler extends Handler {


    final QueryBills owner;
    QueryBillsHandler(QueryBills queryBills) {
        owner = queryBills;
    }

    /**
     * Any message refreshes: the adapter is notified before the list is shown, then the loading dialog
     * closes.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.adapter.notifyDataSetChanged();
        owner.listView.setVisibility(View.VISIBLE);
        owner.dismissProgressDialog();
    };

}
