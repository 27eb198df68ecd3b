/*
 * Confirms the swiper model chosen in SwipeDevice's list. With no row checked it shows a toast and
 * stops; otherwise it maps the checked row to a SwiperType and passes it to selectSwiper.
 */
package com.midario.zztong.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.midario.framework.swiper.SwiperType;

class SwipeDeviceConfirmClickListener implements View.OnClickListener {
    
    final SwipeDevice device;
    
    SwipeDeviceConfirmClickListener(SwipeDevice device) {
        this.device = device;
    }
    
    @Override
    public void onClick(View v) {
        int checkedIndex = this.device.deviceList.getCheckedItemPosition();
        // -1 means no row is checked.
        if (-1 == checkedIndex) {

            // 表明用户未选择刷卡器型号，要求用户必须选择刷卡器型号
            Toast.makeText(this.device,
                    StringResourceIds.please_select_swiper, 0).show();
            return;

        }
        Resources res = this.device.getResources();
        int[] swiperModel = res.getIntArray(IntegerResources.swipe_model);
        // The array entry is a SwiperType ordinal, not the row: with row 2 checked and 0 at index
        // 2 of swipe_model, the first SwiperType constant is chosen. A row with no array entry, or
        // an entry beyond the enum, throws ArrayIndexOutOfBoundsException, and reordering the enum
        // changes which type each row selects.
        SwiperType type = SwiperType.values()[swiperModel[checkedIndex]];
        this.device.selectSwiper(type);
    }
}
