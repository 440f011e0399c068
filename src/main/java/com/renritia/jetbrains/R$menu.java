package com.renritia.jetbrains;

/**
 * R$menu has no fields, so code needing a menu value cannot get it from here.
 */
public final class R$menu {
}
