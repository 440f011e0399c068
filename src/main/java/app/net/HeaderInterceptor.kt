/*
 * OkHttp interceptor that rebuilds POST form bodies to include the common device and login fields.
 */
package app.net

import app.info.DeviceInfo
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common request fields (DeviceInfo.getDeviceInfoMap: app, channel, device, and the login
 * token and user id once logged in) to every POST form, beside the call's own fields; a field that
 * the call sets itself keeps the call's value. A POST without a body gets them as its only fields.
 * Other requests go out unchanged.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // A request passes untouched if it is not a POST, or if its body is neither a form nor
        // empty; an unknown length (-1) counts as not empty. Example: a 20-byte JSON body goes out
        // as it is, while a 0-byte body is replaced by the common fields.
        if (request.method != "POST" || (body != null && body !is FormBody && body.contentLength() != 0L)) {
            return chain.proceed(request)
        }
        val form = FormBody.Builder()
        val own = HashSet<String>()
        if (body is FormBody) {
            for (i in 0 until body.size) {
                // Copied still encoded, so nothing is encoded twice. own keeps the decoded names,
                // because those are what the map's keys are compared with.
                form.addEncoded(body.encodedName(i), body.encodedValue(i))
                own.add(body.name(i))
            }
        }
        for ((key, value) in DeviceInfo.getDeviceInfoMap()) {
            if (!own.contains(key)) {
                form.add(key, value)
            }
        }
        // The call's own fields come first, then the common ones; the request stays a POST.
        return chain.proceed(request.newBuilder().post(form.build()).build())
    }
}
