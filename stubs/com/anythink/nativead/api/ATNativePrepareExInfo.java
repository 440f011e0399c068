// Stand-in for the AnyThink ad SDK's ATNativePrepareExInfo (the SDK is not served by any
// registry). Passed to NativeAd.prepare; the app sets nothing on it.
package com.anythink.nativead.api;

public class ATNativePrepareExInfo {
}
