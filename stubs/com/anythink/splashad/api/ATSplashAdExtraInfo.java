// Stand-in for the AnyThink ad SDK's ATSplashAdExtraInfo (the SDK is not served by any
// registry). Handed to ATSplashAdListener.onAdDismiss; the app reads nothing from it.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
