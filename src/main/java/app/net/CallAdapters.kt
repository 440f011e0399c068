package app.net

import retrofit2.CallAdapter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Call adapter of the API services: Retrofit's RxJava2 adapter, so each call returns an Observable.
 */
object CallAdapters {
    fun create(): CallAdapter.Factory = RxJava2CallAdapterFactory.create()
}
