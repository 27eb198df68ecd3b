/*
 * Holds int constants that code passes where Android expects a layout resource id, as
 * VPOSSelectIcAppRunnable does with simple_list_item for its ArrayAdapter rows. The names are in
 * alphabetical order, and the values rise by exactly one per entry in that same order. Each
 * constant is a static final int set from a literal, so javac copies the number into every class
 * that reads it; after a value here changes, those callers must be recompiled or they keep the old
 * number. A value that matches no real layout makes inflation fail at run time rather than at
 * compile time.
 */
package com.midario.zztong.ui;

public final class LayoutIds {
    /**
     * Lowest value in the class; every following constant is exactly one higher than the one above
     * it.
     */
    public static final int account_item = 2130903040;
    public static final int accounts = 2130903041;
    public static final int activity_main = 2130903042;
    public static final int addaccount = 2130903043;
    public static final int alert_dialog = 2130903044;
    public static final int amount_dialog = 2130903045;
    public static final int application_dialog = 2130903046;
    public static final int audio_activity_main = 2130903047;
    
    /**
     * balance_inquiry and balanceenquiry are distinct ids one apart, differing only by an
     * underscore and a letter, so a slip selects the other layout without any compile error.
     */
    public static final int balance_inquiry = 2130903048;
    
    public static final int balanceenquiry = 2130903049;
    
    public static final int bank_item = 2130903050;
    public static final int base_info_edit = 2130903051;
    
    public static final int basicinformanagement = 2130903052;
    
    public static final int bill_item = 2130903053;
    
    public static final int bottom_tabs = 2130903054;
    
    public static final int btdevice_list = 2130903055;
    public static final int btdevice_name = 2130903056;
    
    public static final int cardpack = 2130903057;
    public static final int cardpacktemplater = 2130903058;
    public static final int cardpin = 2130903059;
    public static final int cashcardmanager = 2130903060;
    
    public static final int check_info_table = 2130903061;
    public static final int confirm_dialog = 2130903062;
    public static final int confirm_money = 2130903063;
    
    public static final int confirm_photo_msg = 2130903064;
    public static final int confirm_upload = 2130903065;
    
    public static final int deal = 2130903066;
    public static final int delete_layout = 2130903067;
    public static final int emv_app_dialog = 2130903068;
    public static final int fast_transfer_cardpackage = 2130903069;
    public static final int findpassword = 2130903070;
    public static final int functions = 2130903071;
    
    public static final int hp_about = 2130903072;
    
    public static final int hp_can_clear_edit_text = 2130903073;
    
    public static final int hp_function = 2130903074;
    public static final int hp_number_keyboard = 2130903075;
    public static final int hp_version_instruction = 2130903076;
    public static final int hp_vpos_keyboard = 2130903077;
    public static final int hp_zzt_keyboard = 2130903078;
    
    public static final int icc_activity_main = 2130903079;
    public static final int kalefudialog = 2130903080;
    public static final int keyboard0 = 2130903081;
    
    public static final int large_image = 2130903082;
    
    /**
     * main and main2 are separate ids, as are mainviewpager1 and mainviewpager2; a wrong suffix
     * still compiles and inflates the other layout.
     */
    public static final int main = 2130903083;
    public static final int main2 = 2130903084;
    public static final int main_tabs = 2130903085;
    public static final int mainviewpager1 = 2130903086;
    public static final int mainviewpager2 = 2130903087;
    
    public static final int modify_cashcard = 2130903088;
    /**
     * modifyloginpassword, modifypassword and modifyphone are three separate values that must not
     * be swapped.
     */
    public static final int modifyloginpassword = 2130903089;
    
    public static final int modifypassword = 2130903090;
    
    public static final int modifyphone = 2130903091;
    public static final int more_item = 2130903092;
    public static final int navigation_bar = 2130903093;
    public static final int newphone = 2130903094;
    public static final int nokeyboard = 2130903095;
    
    public static final int open_msg_phototemplate = 2130903096;
    public static final int p_account = 2130903097;
    public static final int p_baseinfo = 2130903098;
    public static final int p_login = 2130903099;
    public static final int p_register = 2130903100;
    public static final int p_register_result = 2130903101;
    public static final int pin_dialog = 2130903102;
    public static final int pop_subbank_dialog = 2130903103;
    public static final int pwdscreen = 2130903104;
    public static final int qualification_information = 2130903105;
    /**
     * querybills, querybills_zzt, querybillspath and querybillspath_zzt are four consecutive,
     * distinct ids.
     */
    public static final int querybills = 2130903106;
    
    public static final int querybills_zzt = 2130903107;
    
    public static final int querybillspath = 2130903108;
    
    public static final int querybillspath_zzt = 2130903109;
    public static final int real_name_authentication = 2130903110;
    public static final int refer_process_dialog = 2130903111;
    public static final int register = 2130903112;
    public static final int result_bill_item = 2130903113;
    public static final int search_bt_name = 2130903114;
    public static final int securitykeyboard0 = 2130903115;
    public static final int select_device_model_list_item = 2130903116;
    public static final int setting = 2130903117;
    public static final int showhtml = 2130903118;
    public static final int signature_activity = 2130903119;
    public static final int signature_phone = 2130903120;
    /**
     * Passed by VPOSSelectIcAppRunnable to ArrayAdapter as the layout for each card-type row; that
     * ArrayAdapter constructor needs the layout's root to be a TextView, otherwise it throws when
     * the rows are built.
     */
    public static final int simple_list_item = 2130903121;
    public static final int submitsuccess = 2130903122;
    public static final int super_transfer_account = 2130903123;
    public static final int super_transfer_confirm = 2130903124;
    public static final int swipe_device = 2130903125;
    public static final int swiper_item = 2130903126;
    public static final int swiper_on = 2130903127;
    public static final int swipercard = 2130903128;
    public static final int swiperscreen = 2130903129;
    public static final int test = 2130903130;
    public static final int text = 2130903131;
    public static final int top_bar = 2130903132;
    
    /**
     * trans_failure_bill, trans_successed_bill, trans_successed_bill_up and
     * trans_super_successed_bill are four distinct ids, close in spelling.
     */
    public static final int trans_failure_bill = 2130903133;
    
    public static final int trans_successed_bill = 2130903134;
    public static final int trans_successed_bill_up = 2130903135;
    
    public static final int trans_super_successed_bill = 2130903136;
    public static final int transfer = 2130903137;
    public static final int transfer_cash_limit_management = 2130903138;
    public static final int transfer_confirm = 2130903139;
    public static final int transferresult = 2130903140;
    public static final int vpos = 2130903141;
    public static final int wd_query = 2130903142;
    public static final int wd_query_header = 2130903143;
    public static final int welcome = 2130903144;
    public static final int whyuan_qualification_information = 2130903145;
    public static final int withdraw = 2130903146;
    public static final int withdrawrecords = 2130903147;
    /**
     * Highest value: the 109 constants span 2130903040 to 2130903148 with no gap and no repeat.
     */
    public static final int zztpwd = 2130903148;
}
