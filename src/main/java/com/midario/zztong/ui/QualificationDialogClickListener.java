package com.midario.zztong.ui;

import android.content.DialogInterface;

class QualificationDialogClickListener implements DialogInterface.OnClickListener {

    final QualificationInformation owner;
    QualificationDialogClickListener(QualificationInformation information) {
        owner = information;
    }

    /**
     * The button index is ignored, so any button closes the screen through finishActivity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finishActivity();
    }
}
