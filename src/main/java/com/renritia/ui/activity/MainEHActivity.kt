/*
 * Shows a list of cartoons, gated by VIP-limit and ad logic. initView starts the ad loader and
 * calls scheduleUnlockCheck, which may open the user screen and then posts setupViews to the main
 * thread. setupViews wires the refresh layout, list and adapter, and asks BookRepository for index
 * items with this activity as the callback. Results arrive in onSuccess, which flattens and
 * shuffles them in showCartoons, or in onError, which stops refreshing and shows the message. The
 * adapter stays null until setupViews runs, so earlier adapter calls do nothing.
 */
package com.renritia.ui.activity

import ads.AdLoader
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callback.AnyDataCallback
import com.chad.library.adapter4.BaseQuickAdapter
import com.umeng.commonsdk.UMConfigure
import com.renritia.base.BaseActivity
import com.renritia.entity.CartoonIndexItem
import com.renritia.entity.CartoonItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterEHCartoons
import com.renritia.ui.widgets.LoadingView
import app.session.UserSession
import app.util.BookHelper
import app.util.BookRepository
import app.util.TextHelper

class MainEHActivity : BaseActivity(), AnyDataCallback, LoadingView.OnRefreshListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener<CartoonItem> {
    var adapter: AdapterEHCartoons? = null
    /**
     * Set on the first onResume that shows the delayed ad, so later resumes of the same instance
     * don't show it again.
     */
    var delayedAdShown = false

    private fun scheduleUnlockCheck() {
        // Traces when the limit is not reached: 3000 calls showUserActivity(3000) and delays setup
        // by 1000 ms, and -1 calls it with 0 and also delays 1000 ms. 0 calls nothing and sets up
        // at once, and any other negative value calls nothing but still delays 1000 ms. When the
        // limit is reached, setup runs with no delay.
        val ms = TextHelper.parseIntOrZero(UserSession.instance.onlineConfig.delay_unlock_vip)
        if (!UserSession.instance.isVipLimitReached) {
            if (ms > 0) UserSession.instance.showUserActivity(ms, this)
            else if (-1 == ms) UserSession.instance.showUserActivity(0, this)
        }
        Handler(Looper.getMainLooper()).postDelayed(
            { setupViews(this) },
            if (!UserSession.instance.isVipLimitReached && ms != 0) 1000L else 0L
        )
    }

    companion object {
        private fun setupViews(activity: MainEHActivity) {
            activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
            activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener(activity)

            val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            activity.adapter = AdapterEHCartoons()
            activity.adapter?.setOnItemClickListener(activity)
            activity.adapter?.isStateViewEnable = true
            activity.adapter?.setStateViewLayout(recyclerView.context, R.layout.layout_home_loading)
            recyclerView.adapter = activity.adapter
            // The loading view inside the state view uses the same onRefresh as the swipe gesture,
            // so its retry also reloads the index items.
            activity.adapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)
                ?.setOnRefreshListener(activity)
            activity.adapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)
                ?.showLoading()

            // Results come back through onSuccess or onError on this activity, and the ad is
            // loaded only when the VIP limit is reached.
            BookRepository.loadIndexItems(activity)
            if (UserSession.instance.isVipLimitReached) {
                AdLoader.load(activity)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_main_eh

    override fun initView(savedInstanceState: Bundle?) {
        AdLoader.initialize(this)
        scheduleUnlockCheck()
    }

    override fun onError(code: Int, error: String) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        adapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.showError(error)
    }

    override fun onRefresh() {
        adapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.showLoading()
        BookRepository.loadIndexItems(this)
    }

    override fun onResume() {
        super.onResume()
        if (UserSession.instance.isVipLimitReached) {
            if (!delayedAdShown) {
                delayedAdShown = true
                AdLoader.showDelayed(this)
            }
            UMConfigure.state(this, 1, UserSession.instance.rewardCount)
        }
    }

    override fun onClick(adapter: BaseQuickAdapter<CartoonItem, *>, view: View, position: Int) {
        // Reads the item from this activity's adapter field rather than the parameter, and passes
        // the tapped row's cover image view.
        BookHelper.openCartoon(
            this,
            this.adapter?.getItem(position),
            view.findViewById<ImageView>(R.id.iv_cartoon_cover)
        )
    }

    override fun onSuccess(data: Any?) {
        // The unchecked cast lets null through as a null list, and data of any other non-list type
        // would throw ClassCastException.
        showCartoons(data as List<CartoonIndexItem>?)
    }

    fun showCartoons(data: List<CartoonIndexItem>?) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        adapter?.stateView?.findViewById<LoadingView>(R.id.loading_view)?.hide()
        val all = ArrayList<CartoonItem>()
        // Index items with a null list are skipped, and every cartoon kept is marked type 1.
        data?.forEachIndexed { _, item ->
            item.list?.forEachIndexed { _, cartoon ->
                cartoon.itemType = 1
                all.add(cartoon)
            }
        }
        // The order is reshuffled on every load, so each refresh shows the cartoons in a new
        // order.
        val grouped = all.shuffled().toMutableList()
        // The last banner of the first index item is shown as a header entry
        if (data?.firstOrNull()?.banners != null && data?.firstOrNull()?.banners?.size!! > 0) {
            // Example: a first index item with banners [a, b], and five cartoons in all, gives six
            // entries, with banner b built as a type-2 item at position 0. Null or empty data, or
            // no banners, adds nothing.
            val banner = data?.firstOrNull()?.banners!!.get(data?.firstOrNull()?.banners!!.size - 1)
            val item = CartoonItem().build(banner)
            item.itemType = 2
            grouped.add(0, item)
        }
        adapter?.submitList(grouped)
    }
}
