/*
 * On start, runs Core.init and throws when it returns 0, so the shared AppState is set up only
 * after that check passes; onTerminate releases AppState.
 */
package com.renritia

import android.app.Application
import app.session.AppState
import com.kotlin.Core

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        if (Core.init(applicationContext) == 0) {
            throw RuntimeException("The installation package poses serious risks")
        }

        AppState.getInstance().init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        AppState.getInstance().release(this)
    }
}
