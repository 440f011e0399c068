package com.renritia.jetbrains;

/**
 * Each value equals the hex in its field name: 0x7f05003d is 2131034173.
 */
public final class R$color {
    public static int color_7f05003d = 2131034173;
    public static int color_7f05004c = 2131034188;
    public static int color_7f050344 = 2131034948;
    public static int color_7f050361 = 2131034977;
    public static int color_7f05036c = 2131034988;
    public static int color_7f050373 = 2131034995;
    public static int color_7f0503c4 = 2131035076;
}
