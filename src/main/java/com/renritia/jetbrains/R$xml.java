package com.renritia.jetbrains;

/**
 * R$xml has no fields, so any reference to a member of it fails to compile.
 */
public final class R$xml {
}
