/*
 * Yes-or-no gate that a tab strip checks before it switches tabs.
 */
package listener

/**
 * Asked by a tab strip before it changes tab: while isRefreshable() is true, taps are ignored.
 */
interface MoreEnabledCheck {
    fun isRefreshable(): Boolean
}
