/*
 * Seven int constants, distinct and consecutive from 2131034112 to 2131034118. The three cardbin
 * entries take the lowest values, in reverse of their declaration order.
 */
package com.midario.zztong.ui;

public final class IntegerResources
{
    public static final int jshcardbin = 2131034114;

    public static final int abccardbin = 2131034113;

    public static final int cmbccardbin = 2131034112;

    public static final int swipe_model = 2131034117;

    public static final int swipe_pic = 2131034116;

    public static final int swipe_types = 2131034115;

    public static final int Trade = 2131034118;
}
