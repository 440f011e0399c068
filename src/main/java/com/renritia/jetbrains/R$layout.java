package com.renritia.jetbrains;

/**
 * Values share the high half 0x7f0b, and each equals the hex in its field name. For example,
 * 0x7f0b007c = 2131427328 + 0x7c (124) = 2131427452. The fields are mutable statics rather than
 * constants, so they cannot serve as switch case labels, and reading one gives whatever was last
 * assigned.
 */
public final class R$layout {
    public static int layout_7f0b007c = 2131427452;
    public static int layout_7f0b007d = 2131427453;
    public static int layout_7f0b007e = 2131427454;
    public static int layout_7f0b007f = 2131427455;
    public static int layout_7f0b0080 = 2131427456;
    public static int layout_7f0b0083 = 2131427459;
    public static int layout_7f0b0084 = 2131427460;
    public static int layout_7f0b0085 = 2131427461;
    public static int layout_7f0b0086 = 2131427462;
    public static int layout_7f0b0087 = 2131427463;
    public static int layout_7f0b0088 = 2131427464;
    public static int layout_7f0b0089 = 2131427465;
    public static int layout_7f0b008a = 2131427466;
    public static int layout_7f0b008b = 2131427467;
    public static int layout_7f0b008c = 2131427468;
    public static int layout_7f0b008d = 2131427469;
    public static int layout_7f0b008e = 2131427470;
    public static int layout_7f0b008f = 2131427471;
    public static int layout_7f0b0090 = 2131427472;
    public static int layout_7f0b0091 = 2131427473;
    public static int layout_7f0b0092 = 2131427474;
    public static int layout_7f0b0093 = 2131427475;
    public static int layout_7f0b0094 = 2131427476;
    public static int layout_7f0b0095 = 2131427477;
    public static int layout_7f0b0096 = 2131427478;
    public static int layout_7f0b0097 = 2131427479;
    /**
     * Order is not numeric. 0x7f0b001c (2131427356) is the smallest value here, yet it is declared
     * after 0x7f0b0097. Moving or inserting a field changes no value.
     */
    public static int layout_7f0b001c = 2131427356;
    public static int layout_7f0b0098 = 2131427480;
    public static int layout_7f0b001d = 2131427357;
    public static int layout_7f0b0099 = 2131427481;
    public static int layout_7f0b001e = 2131427358;
    public static int layout_7f0b009a = 2131427482;
    public static int layout_7f0b001f = 2131427359;
    public static int layout_7f0b009b = 2131427483;
    public static int layout_7f0b0020 = 2131427360;
    /**
     * Worked check: 0x7f0b0226 = 2131427328 + 550 = 2131427878.
     */
    public static int layout_7f0b0226 = 2131427878;
    public static int layout_7f0b0021 = 2131427361;
    public static int layout_7f0b0227 = 2131427879;
    public static int layout_7f0b0022 = 2131427362;
    public static int layout_7f0b0228 = 2131427880;
    public static int layout_7f0b0023 = 2131427363;
    public static int layout_7f0b0229 = 2131427881;
    public static int layout_7f0b0024 = 2131427364;
    public static int layout_7f0b022a = 2131427882;
    public static int layout_7f0b0025 = 2131427365;
    public static int layout_7f0b022b = 2131427883;
    public static int layout_7f0b0026 = 2131427366;
    public static int layout_7f0b022c = 2131427884;
    public static int layout_7f0b0056 = 2131427414;
    public static int layout_7f0b022d = 2131427885;
    public static int layout_7f0b006e = 2131427438;
    public static int layout_7f0b022e = 2131427886;
    public static int layout_7f0b006f = 2131427439;
    public static int layout_7f0b022f = 2131427887;
    public static int layout_7f0b0070 = 2131427440;
    public static int layout_7f0b0230 = 2131427888;
    public static int layout_7f0b0071 = 2131427441;
    public static int layout_7f0b0231 = 2131427889;
    public static int layout_7f0b0072 = 2131427442;
    public static int layout_7f0b0232 = 2131427890;
    public static int layout_7f0b0073 = 2131427443;
    public static int layout_7f0b0233 = 2131427891;
    public static int layout_7f0b0074 = 2131427444;
    public static int layout_7f0b0234 = 2131427892;
    public static int layout_7f0b0075 = 2131427445;
    public static int layout_7f0b0235 = 2131427893;
    public static int layout_7f0b0076 = 2131427446;
    public static int layout_7f0b0236 = 2131427894;
    public static int layout_7f0b0077 = 2131427447;
    public static int layout_7f0b0078 = 2131427448;
    public static int layout_7f0b0079 = 2131427449;
    public static int layout_7f0b007a = 2131427450;
    public static int layout_7f0b007b = 2131427451;
}
