/*
 * Opens a bill's detail screen when a list row is tapped. A status of 1 starts TransferSuccessed
 * and 0 starts TransferFailure, each with the entry under the "bill" extra, and any other status
 * does nothing.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BillEntry;

class QueryBillsItemClickListener implements AdapterView.OnItemClickListener
{

    final QueryBills owner;

    QueryBillsItemClickListener(QueryBills queryBills) {
        owner = queryBills;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the bills index, so a tap at position 1 reads bills
        // entry 0.
        BillEntry myBillEntry = owner.bills.get(position - 1);
        if (1 == myBillEntry.getStatus()){
            Log.e("==getImageUrl==", " "+myBillEntry.getDetailUri());
            Intent intent = new Intent(owner.activity, TransferSuccessed.class);
            intent.putExtra("bill", myBillEntry);
            owner.activity.startActivity(intent);
        }
        else if (myBillEntry.getStatus() == 0) {
            Intent intent = new Intent(owner.activity, TransferFailure.class);
            intent.putExtra("bill", myBillEntry);
            owner.activity.startActivity(intent);
        }
    }
}
