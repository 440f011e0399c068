/*
 * Hosts the start-up welcome screen and the four-tab home screen. initView clears the stored user,
 * initialises UMConfigure and AdLoader, and starts WelcomeView. When the welcome completes, the
 * activity either hands over to MainEHActivity and finishes, or runs runStartupTasks. That may
 * open the user screen after a configured delay, then calls showMainContent either at once or
 * after one second. showMainContent hides the welcome view, reveals the ViewPager2 and bottom
 * navigation, and links them so that each real page change emits tab_pause/tab_resume events,
 * adjusts the status bar and shows an ad.
 */
package com.renritia.ui.activity

import ads.AdLoader
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.umeng.commonsdk.UMConfigure
import com.renritia.base.BaseActivity
import com.renritia.jetbrains.R
import com.renritia.ui.fragment.BookshelfFragment
import com.renritia.ui.fragment.CategoryFragment
import com.renritia.ui.fragment.HomeFragment2
import com.renritia.ui.fragment.UnknownFragment
import com.renritia.ui.fragment.UserFragment
import com.renritia.ui.widgets.WelcomeView
import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import app.util.AppHelper
import app.util.DeviceInfo
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.TextHelper

class MainActivity : BaseActivity() {
    private var pager: ViewPager2? = null
    /**
     * Gates onResume: nothing there runs until the welcome flow has completed.
     */
    private var welcomeAccepted = false
    /**
     * Starts at -1 so that the first page reported by the pager always counts as a change.
     */
    private var currentTab = -1
    /**
     * Ensures onResume shows the start-up ad at most once per activity instance, although the
     * UMConfigure.state report repeats on every qualifying resume.
     */
    private var startupAdShown = false

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        UserSession.Companion.getInstance().clearUser()
        val app = AppState.getInstance()
        UMConfigure.init(
            app.getContext(), app.getAppJson().umKey, AppHelper.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE, null
        )
        AdLoader.initialize(this)
        val welcome = findViewById<WelcomeView>(R.id.welcome_view)
        welcome.start(this, object : WelcomeView.OnWelcomeListener {
            override fun onComplete() {
                welcomeAccepted = true
                // Online mode moves straight to MainEHActivity and closes this screen, so the tabs
                // here are never built.
                if (AppState.getInstance().isOnline()) {
                    startActivity(Intent(getContext(), MainEHActivity::class.java))
                    finish()
                } else {
                    runStartupTasks()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (welcomeAccepted) {
            if (UserSession.Companion.getInstance().isVipLimitReached()) {
                if (!startupAdShown) {
                    startupAdShown = true
                    AdLoader.show(this)
                }
                UMConfigure.state(
                    this,
                    1,
                    UserSession.Companion.getInstance().getRewardCount()
                )
            }
        }
    }

    private fun runStartupTasks() {
        val onlineConfig = UserSession.Companion.getInstance().getOnlineConfig()
        // unlockDelay drives both branches below. A positive value opens the user activity with
        // that delay, -1 opens it with 0, and any other value opens nothing. All of this is
        // skipped when the VIP limit is reached or test mode is on.
        val unlockDelay = TextHelper.parseIntOrZero(onlineConfig.delay_unlock_vip)
        if (!UserSession.Companion.getInstance().isVipLimitReached() && !AppState.getInstance()
                .isTestMode()
        ) {
            if (unlockDelay > 0) {
                UserSession.Companion.getInstance()
                    .showUserActivity(unlockDelay, this)
            } else if (-1 == unlockDelay) {
                UserSession.Companion.getInstance().showUserActivity(0, this)
            }
        }
        // The tabs appear immediately when the VIP limit is reached or unlockDelay is 0, and
        // otherwise after 1000 ms. For example, unlockDelay 5 gives a 1000 ms wait while
        // showUserActivity receives 5.
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { showMainContent(this) },
            (if (UserSession.Companion.getInstance()
                    .isVipLimitReached() || unlockDelay == 0
            ) 0 else 1000).toLong()
        )
        // Device details are gathered asynchronously, and DeviceCallback forwards the resulting
        // map to AdReporter.sendRiskReport.
        DeviceInfo.collectAsync(getApplicationContext(), DeviceCallback())
    }

    /**
     * Declared as a nested, non-inner class, so it keeps no reference to the activity.
     */
    private class DeviceCallback : DeviceInfo.InfoCallback {
        override fun onResult(devices: Map<String, String>) {
            AdReporter.sendRiskReport(devices)
        }
    }

    private inner class FragmentAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {
        /**
         * Keeps each created fragment by position, so a repeated createFragment for the same
         * position returns the same instance.
         */
        private var fragmentCache = SparseArrayCompat<Fragment?>()

        override fun createFragment(position: Int): Fragment {
            var fragment = fragmentCache.get(position)
            if (fragment != null) {
                return fragment
            }
            // Positions 0 to 3 map to home, category, bookshelf and user, and each fragment is
            // told its own tab index.
            when (position) {
                0 -> {
                    fragment = HomeFragment2()
                    fragment.setTabPosition(position)
                }

                1 -> {
                    fragment = CategoryFragment()
                    fragment.setTabPosition(position)
                }

                2 -> {
                    fragment = BookshelfFragment()
                    fragment.setTabPosition(position)
                }

                3 -> {
                    fragment = UserFragment()
                    fragment.setTabPosition(position)
                }

                else -> {}
            }
            if (fragment != null) {
                fragmentCache.put(position, fragment)
                return fragment
            }
            // Positions outside 0–3 get an uncached placeholder; with getItemCount at 4 the pager
            // only asks for 0–3.
            return UnknownFragment("未知的Fragment,位置：" + position)
        }

        override fun getItemCount(): Int {
            return 4
        }
    }

    companion object {
        private fun showMainContent(activity: MainActivity) {
            val welcome = activity.findViewById<WelcomeView>(R.id.welcome_view)
            welcome.setVisibility(View.GONE)
            activity.findViewById<View>(R.id.view_pager).setVisibility(View.VISIBLE)
            activity.findViewById<View>(R.id.bottom_navigation).setVisibility(View.VISIBLE)
            activity.applyStatusBarStyle()
            activity.pager = activity.findViewById<ViewPager2?>(R.id.view_pager)
            if (activity.pager != null) {
                // Swiping is disabled, so pages change only through the bottom navigation.
                activity.pager!!.setUserInputEnabled(false)
            }

            val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
            // A null tint list keeps the menu icons in their own drawable colours.
            bottomNav.setItemIconTintList(null)

            bottomNav.setOnItemSelectedListener { item: MenuItem ->
                onTabSelected(activity, item)
                true
            }
            if (activity.pager != null) {
                activity.pager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Re-selecting the current page is ignored, so the events and the ad fire
                        // only on a real change.
                        if (getCurrentTab(activity) == position) {
                            return
                        }
                        // tab_pause carries the old index before currentTab is updated, then
                        // tab_resume carries the new one. Moving from tab 0 to tab 2 sends
                        // tab_pause 0, then tab_resume 2.
                        EventCenter.update("tab_pause", getCurrentTab(activity))
                        setCurrentTab(activity, position)
                        // Tabs 1 and 2 ask for light status-bar text, but only where DisplayUtil
                        // reports colour support. Tab 3 and any other position restore the
                        // activity's default style.
                        when (position) {
                            1 -> {
                                if (DisplayUtil.isStatusBarColorSupported(activity)) {
                                    applyLightStatusBar(activity, true)
                                }
                            }

                            2 -> {
                                if (DisplayUtil.isStatusBarColorSupported(activity)) {
                                    applyLightStatusBar(activity, true)
                                }
                            }

                            3 -> applyDefaultStatusBar(activity)
                            else -> applyDefaultStatusBar(activity)
                        }
                        EventCenter.update("tab_resume", position)
                        AdLoader.show(activity)
                    }
                })
            }
            if (activity.pager != null) {
                activity.pager!!.setAdapter(activity.FragmentAdapter(activity))
            } // 允许预加载更多页面
            if (activity.pager != null) {
                // With four pages, a limit of 3 on each side keeps every tab's fragment alive once
                // created.
                activity.pager!!.setOffscreenPageLimit(3)
            }
            // Sends whatever currentTab holds at this moment, which is -1 unless the pager has
            // already dispatched a page selection.
            EventCenter.update("tab_resume", activity.currentTab)

            // Ads are preloaded only for sessions where the VIP limit is reached.
            if (UserSession.Companion.getInstance().isVipLimitReached()) {
                AdLoader.load(activity)
            }
        }

        /**
         * Maps each menu id to its page without animation. The pager's onPageSelected callback
         * then does the event, status-bar and ad work, and unknown ids change nothing.
         */
        private fun onTabSelected(activity: MainActivity, item: MenuItem): Boolean {
            val itemId = item.getItemId()
            if (itemId == R.id.nav_home) {
                if (activity.pager != null) {
                    activity.pager!!.setCurrentItem(0, false)
                }
            } else if (itemId == R.id.nav_category) {
                if (activity.pager != null) {
                    activity.pager!!.setCurrentItem(1, false)
                }
            } else if (itemId == R.id.nav_bookshelf) {
                if (activity.pager != null) {
                    activity.pager!!.setCurrentItem(2, false)
                }
            } else if (itemId == R.id.nav_user) {
                if (activity.pager != null) {
                    activity.pager!!.setCurrentItem(3, false)
                }
            }
            return true
        }

        private fun getCurrentTab(activity: MainActivity): Int {
            return activity.currentTab
        }

        private fun setCurrentTab(activity: MainActivity, currentTab: Int) {
            activity.currentTab = currentTab
        }

        private fun applyLightStatusBar(activity: MainActivity, lightStatusText: Boolean) {
            activity.setStatusBarLight(lightStatusText)
        }

        private fun applyDefaultStatusBar(activity: MainActivity) {
            activity.applyStatusBarStyle()
        }
    }
}
