// Stand-in for the AnyThink ad SDK's ATAdInfo (the SDK is not served by any registry).
// Describes one shown ad: the placement it was loaded for and a show id that is new for each
// ad the stand-in builds. With no real ad network behind it, the network fields name the
// stand-in itself: source type 0, network firm 0, eCPM 0.
package com.anythink.core.api;

import java.util.UUID;

public class ATAdInfo {
    private final String placementId;
    private final String showId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
        this.showId = UUID.randomUUID().toString();
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getShowId() {
        return showId;
    }

    public double getEcpm() {
        return 0;
    }

    public int getAdSourceAdType() {
        return 0;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getAdsourceId() {
        return "0";
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public String getAdNetworkType() {
        return "stand-in";
    }
}
