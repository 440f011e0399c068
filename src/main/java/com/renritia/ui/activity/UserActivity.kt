/*
 * Hosts one unlock fragment chosen from online configuration, and keeps AppState's shown flag in
 * step with the screen. The flag is set true in initView and on every onResume, and false once
 * finish runs; initView also cancels a pending launch in UserSession. The fragment is picked by
 * the position of the configured unlock style in the config's unlockStyle list. Back presses are
 * swallowed, so the screen closes only through finish.
 */
package com.renritia.ui.activity

import android.os.Bundle
import com.renritia.base.BaseActivity
import com.renritia.jetbrains.R
import com.renritia.ui.fragment.UnlockUser2
import com.renritia.ui.fragment.UnlockUser3
import com.renritia.ui.fragment.UnlockUser4
import com.renritia.ui.fragment.UnlockUserBK
import com.renritia.ui.fragment.UnlockUserEH
import com.renritia.ui.fragment.UnlockUserGH
import com.renritia.ui.fragment.UnlockUserJM
import com.renritia.ui.fragment.UnlockUserJM2
import com.renritia.ui.fragment.UnlockUserWa
import com.renritia.ui.fragment.UnlockUserWa2
import com.renritia.ui.fragment.UserDefault
import app.session.AppState
import app.session.UserSession
import app.util.TextChecks

class UserActivity : BaseActivity() {

    override fun finish() {
        super.finish()
        // Cleared after the base finish, so the flag is false once the screen is leaving.
        AppState.instance.setShown(false)
    }

    override fun getLayoutId() = R.layout.activity_user

    override fun onResume() {
        super.onResume()
        // Set again on each resume, so the flag is true whenever the screen is in front.
        AppState.instance.setShown(true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppState.instance.setShown(true)
        UserSession.instance.cancelPendingLaunch()
        // A recreated screen keeps the fragment that the framework restores.
        if (savedInstanceState != null) return
        val style = UserSession.instance.onlineConfig.unlock_vip_conf
        if (TextChecks.isNotEmpty(style)) {
            // indexOfFirst takes the first match, so a duplicated style maps to its first
            // position, and a null list or no match gives -1.
            val unlockIndex = AppState.instance.config.unlockStyle?.indexOfFirst {
                TextChecks.isEqual(it, style)
            } ?: -1
            // Example: unlockStyle [a, b, c] with style c gives 2 and UnlockUserWa. Positions from
            // 10 up, and -1, fall to UserDefault.
            when (unlockIndex) {
                0 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUser2())
                    .commit()

                1 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUser3())
                    .commit()

                // Positions 2 and 4 are the two line-scan pages, UnlockUserWa and UnlockUser4.
                2 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserWa())
                    .commit()

                3 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserJM())
                    .commit()

                4 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUser4())
                    .commit()

                5 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserEH())
                    .commit()

                6 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserBK())
                    .commit()

                7 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserGH())
                    .commit()

                8 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserJM2())
                    .commit()

                9 -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UnlockUserWa2())
                    .commit()

                else -> supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UserDefault())
                    .commit()
            }
        } else {
            // An empty configured style always shows the default page.
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, UserDefault()).commit()
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
