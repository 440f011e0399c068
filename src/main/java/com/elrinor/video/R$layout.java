package com.elrinor.video;

public final class R$layout {
    /**
     * Not final, so readers load the value at run time instead of inlining it.
     */
    public static int layoutA = 0x7f0b005a;
    public static int layoutB = 0x7f0b005b;
    public static int layoutC = 0x7f0b005c;
    public static int layoutD = 0x7f0b005e;
}
