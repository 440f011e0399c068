package com.renritia.jetbrains;

/**
 * R$anim declares no fields, so any reference to a member of it fails to compile.
 */
public final class R$anim {
}
