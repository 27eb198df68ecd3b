/*
 * Turns a tap in the filtered card-type dialog into a position in the unfiltered list: which
 * indexes the shown list, and indexOf finds that same string in the runnable's full list.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

class VPOSSelectIcAppItemListener implements DialogInterface.OnClickListener {
    
    final VPOSSelectIcAppRunnable listener;
    final ArrayList items;
    
    VPOSSelectIcAppItemListener(VPOSSelectIcAppRunnable listener, ArrayList items) {
        this.listener = listener;
        this.items = items;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: the full list [A, credit, B] shown as [A, B]; tapping B gives which 1, and the
        // callback receives 2. A repeated name maps to its first occurrence.
        int selectedIndex = this.listener.items.indexOf(this.items.get(which));
        this.listener.callback.onAppSelected(selectedIndex);
    }
}
