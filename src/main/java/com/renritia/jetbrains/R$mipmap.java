package com.renritia.jetbrains;

/**
 * Each value is 0x7f0e0000 (2131623936) plus the last four hex digits of its name. For example,
 * 0x7f0e0047 gives 2131623936 + 71 = 2131624007. Keep name and value in step when editing either.
 */
public final class R$mipmap {
    public static int mipmap_7f0e0047 = 2131624007;
    public static int mipmap_7f0e0048 = 2131624008;
    public static int mipmap_7f0e0049 = 2131624009;
    public static int mipmap_7f0e004a = 2131624010;
    public static int mipmap_7f0e0064 = 2131624036;
    public static int mipmap_7f0e006d = 2131624045;
    public static int mipmap_7f0e006e = 2131624046;
    public static int mipmap_7f0e006f = 2131624047;
    public static int mipmap_7f0e0070 = 2131624048;
    /**
     * This is the smallest value in the class (2131623950), yet it follows larger ones, so the
     * fields carry no ordering rule.
     */
    public static int mipmap_7f0e000e = 2131623950;
    public static int mipmap_7f0e0010 = 2131623952;
    public static int mipmap_7f0e0011 = 2131623953;
    public static int mipmap_7f0e0012 = 2131623954;
    public static int mipmap_7f0e0015 = 2131623957;
    public static int mipmap_7f0e0016 = 2131623958;
    public static int mipmap_7f0e0019 = 2131623961;
    public static int mipmap_7f0e001a = 2131623962;
    public static int mipmap_7f0e0021 = 2131623969;
    public static int mipmap_7f0e0024 = 2131623972;
    public static int mipmap_7f0e0025 = 2131623973;
    public static int mipmap_7f0e0027 = 2131623975;
    public static int mipmap_7f0e0028 = 2131623976;
    public static int mipmap_7f0e0029 = 2131623977;
    public static int mipmap_7f0e002d = 2131623981;
    public static int mipmap_7f0e002e = 2131623982;
    public static int mipmap_7f0e002f = 2131623983;
    public static int mipmap_7f0e0030 = 2131623984;
    public static int mipmap_7f0e0031 = 2131623985;
    public static int mipmap_7f0e0032 = 2131623986;
    public static int mipmap_7f0e0037 = 2131623991;
    public static int mipmap_7f0e0040 = 2131624000;
    public static int mipmap_7f0e0041 = 2131624001;
    public static int mipmap_7f0e0042 = 2131624002;
    public static int mipmap_7f0e0043 = 2131624003;
    public static int mipmap_7f0e0046 = 2131624006;
}
