// Stand-in for the UMeng common SDK's OnGetOaidListener (the SDK is not served by any
// registry): receives the device id that UMConfigure.getOaid looks up.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
