/*
 * Creates three named Symbol markers once at class load. Each is a distinct object, so identity
 * checks can tell them apart.
 */
package app.flow.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class Symbols {

    public static final Symbol NULL_SYMBOL;

    public static final Symbol UNINITIALIZED_SYMBOL;

    public static final Symbol DONE_SYMBOL;

    static {
        NULL_SYMBOL = new Symbol("NULL");
        UNINITIALIZED_SYMBOL = new Symbol("UNINITIALIZED");
        DONE_SYMBOL = new Symbol("DONE");
    }

}
