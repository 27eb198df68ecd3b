/*
 * Collects up to five photos for account review: ID card front, ID card back, a person holding the
 * ID card, the shop, and an optional business licence. onCreate gives each HPConfirmPhotoView a
 * title, two drawables, a starting picture, a passed flag and the shared uploadClickListener. When
 * the login status is FAIL, it shows the failure description and pre-fills each slot from Intent
 * extras. Results of photo requests come back to onActivityResult, which picks a slot by request
 * code, hands it picUri and then clears picUri. The next button goes to PrepareImageSubmitListener
 * through HexCodec.throttleClick.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;
import com.midario.framework.ui.HPConfirmPhotoView;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;

public class PrepareImage extends ZZTong {
    HPConfirmPhotoView idCardFrontView;
    HPConfirmPhotoView idCardBackView;
    HPConfirmPhotoView personWithIdView;
    HPConfirmPhotoView shopPicView;
    HPConfirmPhotoView businessLicenseView;

    // Request codes for each photo slot, offset from the base code
    int baseRequestCode = 1;
    /**
     * With a base of 1, the five slots use request codes 2 (front), 3 (back), 4 (person), 5 (shop)
     * and 6 (licence); onActivityResult matches on these values.
     */
    int frontRequestCode = baseRequestCode + 1;
    int backRequestCode = baseRequestCode + 2;
    int personRequestCode = baseRequestCode + 3;
    int shopRequestCode = baseRequestCode + 4;
    int licenseRequestCode = baseRequestCode + 5;

    /**
     * In this class it is only read and set to null, both in onActivityResult.
     */
    Uri picUri;

    private HPConfirmPhotoView.UploadClickListener uploadClickListener =
            new PrepareImageCaptureListener(this);

    /**
     * Only the exact string "1" counts as passed; null, "0" or any other value gives false.
     */
    private static boolean isStatusPassed(String validateStatus) {
        return "1".equals(validateStatus);
    }

    @Override
    protected boolean keepsScreenOn() {
        return false;
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result updates a slot; the slot is chosen by comparing the request code
        // with the five codes above.
        if (Activity.RESULT_OK == resultCode) {
            HPConfirmPhotoView confirmView = null;
            if (frontRequestCode == requestCode) {
                confirmView = idCardFrontView;
            } else if (backRequestCode == requestCode) {
                confirmView = idCardBackView;
            } else if (personRequestCode == requestCode) {
                confirmView = personWithIdView;
            } else if (shopRequestCode == requestCode) {
                confirmView = shopPicView;
            } else if (licenseRequestCode == requestCode) {
                confirmView = businessLicenseView;
            }
            HpLogger.logInfo("shuai", "mPicUri " + picUri);
            if (picUri != null)
                confirmView.setPic(picUri.toString());
        }
        // Cleared after every result, including cancelled ones, so a later result never picks up
        // an earlier URI.
        picUri = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HpLogger.logInfo("time", "onCreate" + SystemClock.elapsedRealtime());
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // layout already in place.
        setContentView(LayoutIds.confirm_photo_msg);
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(ViewIds.title);
        title.setText(StringResourceIds.prepare_image_title);

        idCardFrontView = (HPConfirmPhotoView) findViewById(ViewIds.c_id_front_photo);
        idCardBackView = (HPConfirmPhotoView) findViewById(ViewIds.c_id_back_photo);
        personWithIdView = (HPConfirmPhotoView) findViewById(ViewIds.c_person_with_id);
        shopPicView = (HPConfirmPhotoView) findViewById(ViewIds.c_shop_pic);
        businessLicenseView = (HPConfirmPhotoView) findViewById(ViewIds.c_business_licence);
        // Marks the business licence slot as the only optional one of the five.
        businessLicenseView.setOptional(true);
        // These defaults (no picture, not passed) stay in place unless the login status is FAIL.
        String frontCCPic = null;
        boolean frontCCValidate = false;
        String backCCPic = null;
        boolean backCCValidate = false;
        String holdPic = null;
        boolean holdValidate = false;
        String companyPic = null;
        boolean companyValidate = false;
        String BLicensePic = null;
        boolean BLicenseValidate = false;

        LoginStatus loginStatus = AccountStore.getLoginStatus();

        if (LoginStatus.FAIL == loginStatus) {
            findViewById(ViewIds.reupload_warning).setVisibility(View.VISIBLE);

            TextView reuploadWarningContent =
                    (TextView) findViewById(ViewIds.reupload_warning_content);
            reuploadWarningContent.setText(AccountStore.getFailDesc());

            // Each slot reads two extras: a picture key, and the same key followed by "Status",
            // which isStatusPassed turns into the passed flag.
            Intent intent = getIntent();
            frontCCPic = intent.getStringExtra("frontCCPic");
            frontCCValidate = isStatusPassed(intent.getStringExtra("frontCCPicStatus"));
            backCCPic = intent.getStringExtra("backCCPic");
            backCCValidate = isStatusPassed(intent.getStringExtra("backCCPicStatus"));
            holdPic = intent.getStringExtra("holdPic");
            holdValidate = isStatusPassed(intent.getStringExtra("holdPicStatus"));
            companyPic = intent.getStringExtra("companyPic");
            companyValidate = isStatusPassed(intent.getStringExtra("companyPicStatus"));
            BLicensePic = intent.getStringExtra("BLicensePic");
            BLicenseValidate = isStatusPassed(intent.getStringExtra("BLicensePicStatus"));
        } else {
            findViewById(ViewIds.reupload_warning).setVisibility(View.GONE);
        }

        // This log and the one after the five init calls bracket them with elapsed-time stamps.
        HpLogger.logInfo("", "start time:" + SystemClock.elapsedRealtime());
        idCardFrontView.init(getString(StringResourceIds.ID_card_photo),
                DrawableResources.idcardphoto, DrawableResources.idcardphoto_large, frontCCPic,
                frontCCValidate, uploadClickListener);
        idCardBackView.init(getString(StringResourceIds.ID_card_back_photo),
                DrawableResources.idcardbackphoto, DrawableResources.idcardbackphoto_large,
                backCCPic, backCCValidate, uploadClickListener);
        personWithIdView.init(getString(StringResourceIds.ID_person_with_card),
                DrawableResources.withidcardphoto, DrawableResources.withidcardphoto_large, holdPic,
                holdValidate, uploadClickListener);
        shopPicView.init(getString(StringResourceIds.shop_pic), DrawableResources.placephoto,
                DrawableResources.shoppic_large, companyPic, companyValidate, uploadClickListener);
        businessLicenseView.init(getString(StringResourceIds.business_license),
                DrawableResources.placephoto, DrawableResources.business_license_large, BLicensePic,
                BLicenseValidate, uploadClickListener);
        HpLogger.logInfo("", "end time:" + SystemClock.elapsedRealtime());

        // The submit listener is wrapped by HexCodec.throttleClick with a throttle argument of
        // 1000 before it is attached to the next button.
        findViewById(ViewIds.nextButton).setOnClickListener(
                HexCodec.throttleClick(1000, new PrepareImageSubmitListener(this)));
    }

}
