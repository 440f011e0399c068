package com.elrinor.video;

public final class R$drawable {
    /**
     * Not final, so readers load the value at run time instead of inlining it.
     */
    public static int drawableIcon = 0x7f070133;
}
