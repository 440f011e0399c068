/*
 * Step callbacks for the guest login, each one optional.
 */
package callback

/**
 * Steps of the guest login (AdReporter.guestLogin): onSuccess gets the UserInfo, onError a code and
 * a message, and onComplete follows a finished request. Each step does nothing unless overridden.
 */
open class UserInfoCallback {
    /**
     * A start hook alongside the three result steps; empty by default.
     */
    open fun onStart() {}

    open fun onSuccess(userInfo: Any?) {}

    open fun onError(code: Int, error: String) {}

    open fun onComplete() {}
}
