/*
 * Checks that the owner's photo views have pictures. If they do, it forwards their picture strings
 * to ConfirmUploadInfo; if not, it shows a tip dialog naming the first missing picture. The five
 * strings travel as intent extras keyed by the CardImageType names, on the owner's own intent.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.midario.zztong.hp.model.CardImageType;

class PrepareImageSubmitListener implements View.OnClickListener
{

    final PrepareImage owner;

    PrepareImageSubmitListener(PrepareImage image) {
        owner = image;
    }


    @Override
    public void onClick(View v) {
        // Stays empty unless a check below fails. Because the checks are chained with else-if,
        // only the first missing picture is reported: with both the front and shop pictures
        // missing, the dialog names only the front one.
        String errorString = "";
        String idCardFrontViewPic = owner.idCardFrontView.getPicUri();
        String idCardBackViewPic = owner.idCardBackView.getPicUri();
        String personWithIdViewPic = owner.personWithIdView.getPicUri();
        String shopPicPic = owner.shopPicView.getPicUri();
        String businessLicensePic = owner.businessLicenseView.getPicUri();

        // the business licence photo is optional, the other four are required
        if (TextUtils.isEmpty(idCardFrontViewPic)) {
            errorString = owner.getString(StringResourceIds.ID_card_photo);
        }
        else if (TextUtils.isEmpty(idCardBackViewPic)) {
            errorString = owner.getString(StringResourceIds.ID_card_back_photo);
        }
        else if (TextUtils.isEmpty(personWithIdViewPic)) {
            errorString = owner.getString(StringResourceIds.ID_person_with_card);
        }
        else if (TextUtils.isEmpty(shopPicPic)) {
            errorString = owner.getString(StringResourceIds.shop_pic);
        }

        if (!TextUtils.isEmpty(errorString)) {
            String title = owner.getString(StringResourceIds.tip);
            owner.showDialogNoListener(owner, title, errorString, true);
        }
        else {
            // The owner's incoming intent is reused, so its existing extras go to
            // ConfirmUploadInfo along with the five picture extras. The licence extra is put even
            // when its string is empty.
            Intent intent = owner.getIntent();

            intent.putExtra(CardImageType.FRONT.toString(), idCardFrontViewPic);
            intent.putExtra(CardImageType.BACK.toString(), idCardBackViewPic);
            intent.putExtra(CardImageType.INHAND.toString(), personWithIdViewPic);
            intent.putExtra(CardImageType.SHOPPIC.toString(), shopPicPic);
            intent.putExtra(CardImageType.BUS_LIC.toString(), businessLicensePic);
            intent.setClass(owner, ConfirmUploadInfo.class);
            owner.startActivity(intent);
        }
    }
}
