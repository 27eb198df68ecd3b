/*
 * Shows the about page, with the title, the application name and the current version number from
 * AppSettings. In this class only the version instruction row gets a click listener, and it opens
 * VersionInstruction. A left bar click closes the page through the base class.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.AppSettings;

/**
 * 关于活动页面
 */
public class HpAboutActivity extends ZZTong {

    /**
     * 显示当前版本号的TextView
     */
    private TextView versionText;

    /**
     * 显示当前的版本是否可升级
     */
    private TextView versionUpdateTipText;

    /**
     * 显示应用程序的名称
     */
    private TextView appNameText;

    /**
     * 检查版本更新
     */
    private LinearLayout versionUpdateLayout;

    /**
     * 版本说明
     */
    private LinearLayout versionInstructionLayout;

    private ImageView arrowImage;

    /**
     * 显示的文本
     */
    private TextView titleText;

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    /**
     * Acts only on the left bar and the version instruction row; any other id, including the
     * version update row, does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.left_bar) {
            super.finishActivity();
        } else if (id != ViewIds.ll_version_update && id == ViewIds.ll_Version_instruction) {
            // The version instruction row opens the version notes.
            Intent versionInstructionIntent = new Intent(this, VersionInstruction.class);
            this.startActivity(versionInstructionIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.hp_about);
        super.onCreate(savedInstanceState);

        titleText = (TextView) this.findViewById(ViewIds.title);
        appNameText = (TextView) this.findViewById(ViewIds.app_client_name);
        versionText = (TextView) this.findViewById(ViewIds.current_version_number);
        versionUpdateTipText = (TextView) this.findViewById(ViewIds.tv_version_update_tip);
        versionUpdateLayout = (LinearLayout) this.findViewById(ViewIds.ll_version_update);
        versionInstructionLayout = (LinearLayout) this.findViewById(ViewIds.ll_Version_instruction);
        arrowImage = (ImageView) this.findViewById(ViewIds.arrow_tip);
        versionInstructionLayout.setOnClickListener(this);

        titleText.setText(this.getResources().getString(StringResourceIds.about_tip));
        // The version line is the resource label followed directly by AppSettings.versionName,
        // with no separator added here.
        versionText.setText(getResources().getString(StringResourceIds.current_version_number) + AppSettings.versionName);
        // The name line joins two string resources with nothing in between.
        appNameText.setText(getString(StringResourceIds.app_name) + getString(StringResourceIds.vpos_client));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
