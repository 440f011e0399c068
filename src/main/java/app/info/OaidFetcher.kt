/*
 * Requests the device OAID through UMConfigure.getOaid and hands the result to a single listener
 * at most once. Devices below Android O get null straight away. deliverOaid clears the listener
 * and cancels the pending 5-second timeout, so whichever of the callback and the timeout arrives
 * first is delivered and the other does nothing.
 */
package app.info

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.util.AppHelper
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener

/**
 * 请求 OAID 的类，包括超时机制
 */
class OaidFetcher {

    private var listener: OnGetOaidListener? = null
    private var handler: Handler? = null

    fun requestOaid(context: Context?, listener: OnGetOaidListener?) {
        this.listener = listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UMConfigure.getOaid(context) { oaid -> onOaidReceived(this,oaid) }
        } else {
            deliverOaid(null)
        }
        // Must be called on a thread with a Looper, or the !! throws. The timeout fires on that
        // same thread.
        handler = Handler(Looper.myLooper()!!)
        handler!!.postDelayed({ onOaidTimeout(this) }, 5000)
    }

    fun deliverOaid(oaid: String?) {
        handler?.let {
            it.removeCallbacksAndMessages(null)
            handler = null
        }
        listener?.let {
            listener = null
            it.onGetOaid(oaid)
        }
    }

    companion object {

        private fun onOaidReceived(fetcher: OaidFetcher, oaid: String?) {
            AppHelper.saveOaid(oaid)
            fetcher.deliverOaid(oaid)
        }

        private fun onOaidTimeout(fetcher: OaidFetcher) {
            fetcher.deliverOaid(null)
        }
    }
}
