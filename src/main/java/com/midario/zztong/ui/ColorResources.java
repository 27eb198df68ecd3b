/*
 * Holds thirty named int constants and no behaviour, so the final class serves only as a
 * namespace. Because they are static final primitives, the values are compile-time constants
 * copied into every class that reads them, and a changed value reaches those classes only after
 * they are recompiled.
 */
package com.midario.zztong.ui;

public final class ColorResources
{
    /**
     * The values are all distinct and fill 2131099648 to 2131099677 without gaps, but not in
     * declaration order. The first three entries take 2131099675, 2131099677 and 2131099676, and
     * from backgournd_gray_color on each entry is one below the last, ending at border with the
     * lowest value.
     */
    public static final int verify_btn = 2131099675;

    public static final int font_button = 2131099677;

    public static final int font_bottom_tabs = 2131099676;

    public static final int backgournd_gray_color = 2131099674;

    public static final int backgournd_white_color = 2131099673;

    public static final int light_green_color = 2131099672;

    public static final int amount_color = 2131099671;

    public static final int red_color = 2131099670;

    public static final int blue_color = 2131099669;

    public static final int keyboardnumber = 2131099668;

    public static final int grey_color = 2131099667;

    public static final int light_grey_color = 2131099666;

    public static final int light_light_grey_color = 2131099665;

    public static final int paymentAmount_ok_color = 2131099664;

    public static final int cancle_ok_color = 2131099663;

    public static final int register_background_color = 2131099662;

    public static final int background_color = 2131099661;

    public static final int bank_name_hint_color = 2131099660;

    public static final int bank_list_view_divider = 2131099659;

    public static final int bottom_button_text = 2131099658;

    public static final int leaves_green = 2131099657;

    public static final int deep_blue = 2131099656;

    public static final int light_light_blue = 2131099655;

    public static final int light_blue = 2131099654;

    public static final int normal_text = 2131099653;

    public static final int clear = 2131099652;

    public static final int bill_backgroundcolor = 2131099651;

    public static final int bill_bordercolor = 2131099650;

    public static final int bordercolor = 2131099649;

    public static final int border = 2131099648;
}
