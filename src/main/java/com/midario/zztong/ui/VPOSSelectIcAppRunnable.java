/*
 * Chooses which IC card application VPOS should use. It filters the offered names, then reports
 * the choice to the AppSelectionListener directly, through the no-card path, or through a list
 * dialog. Entries equal to the card_credit string are dropped when transactionType is 15, and the
 * number left decides the path. Every index passed to the callback refers to the original items
 * list, not the filtered one.
 */
package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.midario.framework.HpLogger;
import com.midario.framework.swiper.callback.AppSelectionListener;

import java.util.ArrayList;
import java.util.Iterator;

class VPOSSelectIcAppRunnable implements Runnable {
    
    final VPOS vpos;
    final ArrayList items;
    final AppSelectionListener callback;
    
    VPOSSelectIcAppRunnable(VPOS vpos, ArrayList items,
            AppSelectionListener callback) {
        this.vpos = vpos;
        this.items = items;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        ArrayList currentItems = new ArrayList();
        Iterator iter = this.items.iterator();
        while (iter.hasNext()) {
            // Each entry is cast to String, so the list must hold only strings.
            String item = (String) iter.next();
            if (this.vpos.getString(StringResourceIds.card_credit).equals(item)
                    && this.vpos.transactionType == 15) {
                HpLogger.logInfo("showSelectICApp", "ignore " + item
                        + " mAction:" + (int) this.vpos.transactionType);
                continue;
            }
            
            HpLogger.logInfo("showSelectICApp", "Add " + item + " mAction:"
                    + (int) this.vpos.transactionType);
            currentItems.add(item);
        }
        
        // When nothing is left, onSwiperEvent shows the no-card dialog, whose button reports a -1 selection.
        if (currentItems.size() == 0) {
            this.vpos.onSwiperEvent(new VPOSSelectCancelRunnable(this));
        } else if (1 == currentItems.size()) {
            // as there is only one application, just return it to vpos
            int selectedIndex = this.items.indexOf(currentItems.get(0));
            // Example: items [credit, A] with transactionType 15 leaves [A], so index 1 is
            // reported and no dialog is shown.
            this.callback.onAppSelected(selectedIndex);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.vpos);
            // Not cancelable, so the back key or a tap outside cannot close it; the user has to
            // pick a row.
            builder.setCancelable(false);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this.vpos, LayoutIds.simple_list_item, currentItems);
            final DialogInterface.OnClickListener listener = new VPOSSelectIcAppItemListener(
                    this, currentItems);
            builder.setAdapter(adapter, listener);
            builder.setTitle(StringResourceIds.please_select_card_type);
            // The dialog is kept in vpos.dialog, replacing any earlier reference held there.
            this.vpos.dialog = builder.create();
            this.vpos.dialog.show();
        }
    }
    
}
