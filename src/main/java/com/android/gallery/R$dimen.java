/*
 * Empty final class; it declares no fields, constants or methods.
 */
package com.android.gallery;

public final class R$dimen {
}
