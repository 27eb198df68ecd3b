/*
 * Shows the supported swiper types in a ListView through SwiperTypeAdapter, with names from the
 * swipe_types string array and images from swipe_pic. The next button is handled by
 * SwipeDeviceConfirmClickListener.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.zztong.hp.adapter.SwiperTypeAdapter;

/**
 *  刷卡设备选择页面。
 */
public class SwipeDevice extends ZZTong{
	ListView deviceList;

	@Override
	protected boolean keepsScreenOn() {
    	return false;
	}
	
	@Override
	public void onCreate(Bundle bundle){
        // The layout is set before super.onCreate, as in the other screens here.
        setContentView(LayoutIds.swipe_device);

        super.onCreate(bundle);

		TextView title = (TextView) findViewById(ViewIds.title);
		title.setText(StringResourceIds.swipe_select_title);
		deviceList = (ListView) findViewById(ViewIds.rg_device_type);
		String names[] = getResources().getStringArray(IntegerResources.swipe_types);
		SwiperTypeAdapter adapter = new  SwiperTypeAdapter(this,names,IntegerResources.swipe_pic);
		deviceList.setAdapter(adapter);      
		findViewById(ViewIds.nextButton).setOnClickListener(new SwipeDeviceConfirmClickListener(this));
	}
	
}
