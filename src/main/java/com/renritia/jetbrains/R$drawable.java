package com.renritia.jetbrains;

/**
 * The values share the high half 0x7f07, and 0x7f070106 = 2131165446, which matches its name.
 */
public final class R$drawable {
    public static int drawable_7f070106 = 2131165446;
    public static int drawable_7f070117 = 2131165463;
    public static int drawable_7f070127 = 2131165479;
    public static int drawable_7f070336 = 2131166006;
}
