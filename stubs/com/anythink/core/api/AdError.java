// Stand-in for the AnyThink ad SDK's AdError (the SDK is not served by any registry).
// Carries the text of a failed load or show; the app reads it through getFullErrorInfo.
package com.anythink.core.api;

/**
 * Only the full error text is kept here, while the SDK's AdError also gives an error code and a
 * description.
 */
public class AdError {
    private final String fullErrorInfo;

    public AdError(String fullErrorInfo) {
        this.fullErrorInfo = fullErrorInfo;
    }

    public String getFullErrorInfo() {
        return fullErrorInfo;
    }
}
