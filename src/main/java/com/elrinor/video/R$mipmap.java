package com.elrinor.video;

public final class R$mipmap {
    /**
     * Not final, so readers load the value at run time instead of inlining it.
     */
    public static int mipmapA = 0x7f0e0001;
    public static int mipmapB = 0x7f0e0002;
}
