// Stand-in for the UMeng common SDK's UMConfigures (the SDK is not served by any registry, and
// analytics services are not rebuilt): state reports the activity's state and count to the log
// only.
package com.umeng.commonsdk;

import android.app.Activity;
import android.util.Log;

public final class UMConfigures {
    private UMConfigures() {
    }

    public static void state(Activity activity, int state, int count) {
        Log.d("UMConfigures", activity.getClass().getSimpleName() + " state=" + state + " count=" + count);
    }
}
