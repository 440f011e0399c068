package com.renritia.jetbrains;

/**
 * The single field matches its name: 0x7f120125 = 2131886080 + 293 = 2131886373.
 */
public final class R$style {
    public static int style_7f120125 = 2131886373;
}
