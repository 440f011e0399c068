// Stand-in for the AnyThink ad SDK's ATNetworkConfirmInfo (the SDK is not served by any
// registry). The app only passes it on in ATRewardVideoAutoEventListener.onDownloadConfirm.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
