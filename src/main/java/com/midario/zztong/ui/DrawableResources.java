/*
 * Holds 257 named int constants and no behaviour, acting only as a namespace. As compile-time
 * constants they are copied into the classes that read them, and those classes need recompiling
 * when a value changes. The values are distinct and run without gaps from 2130837504 to
 * 2130837760. They rise in the character order of the names, where digits sort before the
 * underscore and the underscore before letters, not in declaration order. None falls in the ranges
 * used by ColorResources, DimenResources or IntegerResources, so a value from here never equals
 * one from those classes.
 */
package com.midario.zztong.ui;

public final class DrawableResources
{
    public static final int vpos_keyboard_bg = 2130837736;

    public static final int about_vpos = 2130837505;

    public static final int close = 2130837570;

    public static final int back = 2130837510;

    public static final int select_card_bg = 2130837699;

    public static final int cancel = 2130837549;

    /**
     * Written in hexadecimal, unlike the other constants, but Java reads it as an ordinary int.
     * 0x7F0200C0 is 2130837696, the slot between radio_btn (2130837695) and sdb (2130837697).
     */
    public static final int repaymentcredit = 0x7F0200C0;

    public static final int forgetpassword = 2130837601;

    public static final int skts = 2130837705;

    public static final int me30 = 2130837662;

    public static final int loadingbg = 2130837648;

    public static final int logininputbg = 2130837652;

    public static final int correct = 2130837579;

    public static final int balance_result_bg = 2130837518;

    /**
     * btn_dropdown, btn_dropdown_normal and btn_dropdown_pressed are 2130837535, 2130837536 and
     * 2130837537. The base name comes first because it is a prefix of the other two.
     */
    public static final int btn_dropdown = 2130837535;

    public static final int wenhao = 2130837738;

    public static final int change_cancle_color = 2130837560;

    public static final int zztbg = 2130837760;

    public static final int whitebutton = 2130837739;

    public static final int arrow = 2130837509;

    public static final int jz03 = 2130837638;

    public static final int iconbg = 2130837624;

    public static final int hx = 2130837610;

    public static final int edit_zzt = 2130837592;

    public static final int balanceinquiry = 2130837519;

    public static final int card_bg = 2130837551;

    public static final int func_tab = 2130837602;

    public static final int cp = 2130837580;

    public static final int point = 2130837680;

    public static final int edit = 2130837589;

    public static final int tab_one = 2130837712;

    public static final int background_white = 2130837513;

    public static final int cashbg = 2130837556;

    public static final int uploadbutton = 2130837731;

    public static final int editbtnbg = 2130837593;

    public static final int pa = 2130837678;

    public static final int collect = 2130837575;

    public static final int radio_btn = 2130837695;

    public static final int kalefu_dialog = 2130837639;

    public static final int back2 = 2130837511;

    public static final int arraw = 2130837508;

    public static final int account_tab = 2130837506;

    public static final int shoppic_large = 2130837701;

    public static final int note_top = 2130837669;

    public static final int success = 2130837710;

    public static final int placephoto = 2130837679;

    public static final int icon_password = 2130837619;

    public static final int dividingline = 2130837586;

    public static final int mactive = 2130837659;

    public static final int loginpassword = 2130837653;

    public static final int agree_check = 2130837507;

    public static final int equipmenton = 2130837594;

    public static final int bankdefault = 2130837520;

    public static final int boc = 2130837530;

    public static final int dy = 2130837588;

    public static final int sk = 2130837704;

    public static final int m = 2130837657;

    public static final int m35 = 2130837658;

    public static final int filled_box = 2130837600;

    public static final int ok = 2130837674;

    public static final int edit_text_bg = 2130837591;

    public static final int spdb = 2130837709;

    public static final int transfer_confirm_bg = 2130837722;

    public static final int transfer_stroke_bg = 2130837725;

    public static final int layout = 2130837642;

    public static final int ceb = 2130837558;

    /**
     * The transfer_ names sort before transferaccounts because the underscore precedes letters, so
     * transfer_success is 2130837726 and transferaccounts is 2130837727.
     */
    public static final int transferaccounts = 2130837727;

    public static final int failstamp = 2130837597;

    public static final int confirm_button_bg = 2130837578;

    /**
     * ic_launcher (2130837611) comes just before icbc (2130837612) because the underscore sorts
     * before the letter b.
     */
    public static final int ic_launcher = 2130837611;

    public static final int line = 2130837644;

    public static final int block_bg = 2130837524;

    public static final int traineidt_bg = 2130837719;

    public static final int sdb = 2130837697;

    public static final int crvpos = 2130837582;

    public static final int zx = 2130837759;

    public static final int pull_down_box = 2130837693;

    public static final int navigation_bar_add = 2130837665;

    /**
     * The lowest value in the class, 2130837504. Each other constant is abc plus its rank in name
     * order: about_vpos is abc + 1 and zztbg is abc + 256.
     */
    public static final int abc = 2130837504;

    public static final int isb = 2130837634;

    public static final int input_msg_bg = 2130837632;

    public static final int userbg = 2130837733;

    public static final int btnbg = 2130837546;

    public static final int bg2 = 2130837523;

    public static final int point02 = 2130837682;

    public static final int cgb = 2130837559;

    public static final int point01 = 2130837681;

    public static final int card_manager = 2130837553;

    public static final int business_license_large = 2130837547;

    public static final int me11png = 2130837661;

    public static final int transfer_fail = 2130837724;

    public static final int idcardbackphoto = 2130837626;

    public static final int search = 2130837698;

    public static final int btn_login = 2130837540;

    /**
     * Shares its name with ColorResources.clear but holds a different value (2130837569 against
     * 2131099652). Code that imports both statically must qualify the name, and using one in place
     * of the other still compiles because both are ints.
     */
    public static final int clear = 2130837569;

    public static final int jz02 = 2130837637;

    public static final int manager_card_bg = 2130837660;

    public static final int bsb = 2130837533;

    public static final int pull_down = 2130837692;

    public static final int trans_tab = 2130837720;

    public static final int nz02 = 2130837673;

    public static final int backbox = 2130837512;

    public static final int card = 2130837550;

    public static final int slipbg = 2130837707;

    /**
     * jz01, jz02 and jz03 hold 2130837636 to 2130837638, and psbg1 to psbg3 hold 2130837689 to
     * 2130837691. The suffix order matches the value order there only because the names sort that
     * way.
     */
    public static final int jz01 = 2130837636;

    public static final int tab_two = 2130837713;

    public static final int money = 2130837663;

    public static final int icon_card = 2130837615;

    public static final int iphone = 2130837633;

    public static final int psbg3 = 2130837691;

    public static final int bluebuttonhover = 2130837527;

    public static final int bg = 2130837522;

    public static final int icon_tmzz = 2130837621;

    /**
     * These large forms sit one above their base names: idcardphoto is 2130837628 and
     * idcardphoto_large 2130837629, idcardbackphoto is 2130837626 and its large form 2130837627,
     * withidcardphoto is 2130837741 and its large form 2130837742.
     */
    public static final int idcardphoto_large = 2130837629;

    public static final int btn_numberbg = 2130837542;

    public static final int icon_help = 2130837616;

    public static final int successstamp = 2130837711;

    public static final int smallbutton = 2130837708;

    public static final int hrb = 2130837609;

    public static final int card_delete = 2130837552;

    public static final int zh = 2130837757;

    public static final int hand = 2130837608;

    public static final int btn_delete = 2130837534;

    public static final int icon_yecx = 2130837622;

    public static final int erro = 2130837595;

    public static final int idcardphoto = 2130837628;

    public static final int warn = 2130837737;

    public static final int text_bg_frame = 2130837714;

    /**
     * feetype0_btn_bg is 2130837598 and this one is 2130837599, so feetype0_btn_bg + 1 equals
     * feetype1_btn_bg, an equality that comes from name order alone.
     */
    public static final int feetype1_btn_bg = 2130837599;

    public static final int jsh = 2130837635;

    public static final int loginpasswordhover = 2130837654;

    public static final int icon_bg = 2130837613;

    public static final int unionpay = 2130837729;

    public static final int type = 2130837728;

    public static final int indexmac = 2130837630;

    public static final int gzls = 2130837607;

    public static final int theme_downloadbackground = 2130837716;

    public static final int loginuser = 2130837655;

    public static final int shuacardtop = 2130837703;

    public static final int cmb = 2130837573;

    public static final int skz = 2130837706;

    public static final int user = 2130837732;

    public static final int transfer_success = 2130837726;

    public static final int btn_transfer_agree = 2130837545;

    public static final int cmbc = 2130837574;

    public static final int gz02 = 2130837606;

    public static final int progress_horizontal = 2130837688;

    public static final int delete_touch = 2130837585;

    public static final int transaction = 2130837721;

    public static final int bon = 2130837531;

    public static final int zjtl = 2130837758;

    public static final int delete = 2130837584;

    public static final int icbc = 2130837612;

    public static final int loginuserhover = 2130837656;

    public static final int shuacardbot = 2130837702;

    public static final int icon_record = 2130837620;

    public static final int xian = 2130837743;

    public static final int gz01 = 2130837605;

    /**
     * A separate constant from zero: zerozero is 2130837756, one above zero at 2130837755, because
     * the two names sort next to each other.
     */
    public static final int zerozero = 2130837756;

    public static final int open_msg_bg = 2130837677;

    public static final int bc = 2130837521;

    public static final int icon_kszz = 2130837618;

    public static final int up = 2130837730;

    public static final int btn_edit_bg_hover = 2130837539;

    public static final int icon_kkzz = 2130837617;

    public static final int del = 2130837583;

    public static final int icondot = 2130837625;

    public static final int btn_register = 2130837544;

    public static final int bluebuttonsure = 2130837528;

    public static final int listbtnhov = 2130837646;

    public static final int btn_edit = 2130837538;

    /**
     * Within the checkbox group the order is checkbox 2130837562, checkbox2 2130837563,
     * checkbox_checked 2130837564, checkbox_r_checked 2130837565, checkbox_r_unchecked 2130837566
     * and checkbox_unchecked 2130837567. The name with a digit comes before the names with an
     * underscore.
     */
    public static final int checkbox_r_checked = 2130837565;

    public static final int credit_ico_sk = 2130837581;

    public static final int checked_bank = 2130837568;

    public static final int idcardbackphoto_large = 2130837627;

    public static final int btn_dropdown_normal = 2130837536;

    public static final int whitebuttonhover = 2130837740;

    public static final int collecthover = 2130837576;

    public static final int input = 2130837631;

    public static final int query_btn_bg = 2130837694;

    public static final int bluebutton = 2130837525;

    public static final int btn_next = 2130837541;

    public static final int checkbox = 2130837562;

    public static final int bluebuttondisable = 2130837526;

    public static final int icon_zzt = 2130837623;

    public static final int checkbox_unchecked = 2130837567;

    public static final int checkbox2 = 2130837563;

    public static final int backspacebuttonbg = 2130837516;

    public static final int backspace_back = 2130837515;

    public static final int numbg = 2130837672;

    public static final int vpos = 2130837735;

    public static final int navigation_bar_bg = 2130837667;

    public static final int backspace = 2130837514;

    public static final int shns = 2130837700;

    public static final int checkbox_checked = 2130837564;

    public static final int backspacebuttonbghover = 2130837517;

    public static final int bob = 2130837529;

    public static final int bos = 2130837532;

    public static final int btn_dropdown_pressed = 2130837537;

    public static final int btn_pre = 2130837543;

    public static final int button_gb = 2130837548;

    public static final int cardbag1 = 2130837554;

    public static final int cardbag2 = 2130837555;

    public static final int ccb = 2130837557;

    public static final int change_ok_color = 2130837561;

    public static final int checkbox_r_unchecked = 2130837566;

    public static final int closebig = 2130837571;

    public static final int closetext = 2130837572;

    public static final int confirm = 2130837577;

    public static final int done = 2130837587;

    public static final int edit_sigature_phone = 2130837590;

    public static final int errorbg = 2130837596;

    public static final int feetype0_btn_bg = 2130837598;

    public static final int function = 2130837603;

    public static final int functionhover = 2130837604;

    public static final int icon_bghover = 2130837614;

    public static final int klfoff = 2130837640;

    public static final int klfon = 2130837641;

    public static final int light = 2130837643;

    public static final int listbtn = 2130837645;

    public static final int listbtnno = 2130837647;

    public static final int loadingwords = 2130837649;

    public static final int loginbgfw = 2130837650;

    public static final int loginhead = 2130837651;

    public static final int more = 2130837664;

    public static final int navigation_bar_back = 2130837666;

    public static final int njcb = 2130837668;

    /**
     * numberbuttonbg and numberbuttonbghover are 2130837670 and 2130837671. okbuttonbg and
     * okbuttonbghover follow the same pattern at 2130837675 and 2130837676, and backspacebuttonbg
     * and backspacebuttonbghover at 2130837516 and 2130837517.
     */
    public static final int numberbuttonbg = 2130837670;

    public static final int numberbuttonbghover = 2130837671;

    public static final int okbuttonbg = 2130837675;

    public static final int okbuttonbghover = 2130837676;

    /**
     * poundage_lbtn, poundage_lbtnhov, poundage_line, poundage_rbtn and poundage_rbtnhov run from
     * 2130837683 to 2130837687. The line constant sits between the left and right pairs only
     * because of how its name sorts.
     */
    public static final int poundage_lbtn = 2130837683;

    public static final int poundage_lbtnhov = 2130837684;

    public static final int poundage_line = 2130837685;

    public static final int poundage_rbtn = 2130837686;

    public static final int poundage_rbtnhov = 2130837687;

    public static final int psbg1 = 2130837689;

    public static final int psbg2 = 2130837690;

    public static final int theme_download_process_bg = 2130837715;

    public static final int theme_progressbar = 2130837717;

    public static final int tip_msg_bg = 2130837718;

    public static final int transfer_confirm_info_bg = 2130837723;

    public static final int userhover = 2130837734;

    public static final int withidcardphoto = 2130837741;

    public static final int withidcardphoto_large = 2130837742;

    public static final int yellowbutton = 2130837744;

    public static final int yellowbuttonhover = 2130837745;

    /**
     * The digit constants follow name order, not digit order: z_eight 2130837746, z_five
     * 2130837747, z_four 2130837748, z_nine 2130837749, z_one 2130837750, z_seven 2130837751,
     * z_six 2130837752, z_three 2130837753, z_two 2130837754, zero 2130837755. Code that turns a
     * digit into one of them cannot add the digit to a base value and needs an explicit lookup.
     */
    public static final int z_eight = 2130837746;

    public static final int z_five = 2130837747;

    public static final int z_four = 2130837748;

    public static final int z_nine = 2130837749;

    public static final int z_one = 2130837750;

    public static final int z_seven = 2130837751;

    public static final int z_six = 2130837752;

    public static final int z_three = 2130837753;

    public static final int z_two = 2130837754;

    public static final int zero = 2130837755;

}
