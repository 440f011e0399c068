/*
 * Runs an unlock screen in two phases. The scan phase runs while the session has no current count:
 * it fades in a scan layout, shows loading text for 1200 ms, adds four rows 300 ms apart and then
 * swaps the labels for a result panel. The unlock phase starts from a row's enter button, or at
 * once when a current count exists: it shows the unlock layout and starts a 500 ms ticker.
 * animationHandler carries both the scan posts and the ticker, so any start or stop of the ticker
 * also cancels pending scan steps. Pause, resume and destroy stop or restart the ticker, and a
 * successful unlock re-runs update(), which closes the activity once the VIP limit is reached.
 */
package com.renritia.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import com.renritia.ui.widgets.StrokeTextView
import app.session.AppState
import app.session.UserSession
import app.util.AppHelper
import app.util.TextHelper
import app.util.ToastHelper

class UnlockUser4 : UserBase(), View.OnClickListener {

    /**
     * Counts calls to toggleColorFilter and is never reset, so its parity decides the light tint:
     * tick 1 clears both filters, tick 2 tints them, and so on.
     */
    var tickCount = 0
    /**
     * Main-looper handler, created lazily by startTicker or update, and shared by the ticker loop
     * and the scan sequence.
     */
    var animationHandler: Handler? = null
    /**
     * Assigned only in startTicker; updatePeopleCount reposts it, so that method must not run
     * before startTicker has set it.
     */
    lateinit var tickRunnable: Runnable
    /**
     * Captured in updateUnlockState; while null, toggleColorFilter does nothing for that side.
     */
    var leftImage: ImageView? = null
    var rightImage: ImageView? = null

    /**
     * Inflates one row with no parent and fills its line from the config format with the 1-based
     * index. The loading icon spins for repeatCount + 1 runs of 300 ms, e.g. repeatCount 2 gives
     * 900 ms, before the label and enter button become visible.
     */
    fun createRowView(index: Int): View {
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.itemUnlockRow, null)
        val tvLine = view.findViewById<TextView>(R.id.tvRowLine)
        // Falls back to "%s" when superConfig4 or its line is null, so the row then shows just the
        // number.
        val format = AppState.getInstance().config.superConfig4?.line ?: "%s"
        tvLine.text = String.format(format, index)

        val tvLabel: TextView = view.findViewById(R.id.tvRowLabel)
        val tvEnter: TextView = view.findViewById(R.id.tvRowEnter)
        val ivLoading: ImageView = view.findViewById(R.id.ivRowLoading)

        tvLabel.text = AppState.getInstance().config.superConfig4?.label5
        tvEnter.text = AppState.getInstance().config.superConfig4?.enter

        // Spin the loading icon a few times, then reveal the row's label and button
        val animator = ObjectAnimator.ofFloat(ivLoading, "rotation", 0f, 359f)
        animator.duration = 300
        animator.repeatCount = TextHelper.randomInRange(2, 4)
        animator.start()
        // Attaching the listener after start() still works because the end callback fires only
        // after the last repeat.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ivLoading.visibility = View.GONE
                tvEnter.visibility = View.VISIBLE
                tvLabel.visibility = View.VISIBLE
            }
        })

        // Tapping a row's enter button moves the screen into the unlock phase.
        tvEnter?.setOnClickListener {  updateUnlockState()  }

        return view
    }

    /**
     * Switches to the unlock phase and starts the ticker, which also cancels any scan posts still
     * pending. With a current count, the button shows unlockVipCount minus currentCount through
     * btn2 (e.g. 5 - 2 = 3), and a null btn2 throws here. Without one, the HTML tips are shown and
     * the button uses btn1.
     */
    fun updateUnlockState()
    {
        findViewOrThrow<View>(R.id.layoutScan)?.visibility = View.GONE
        findViewOrThrow<View>(R.id.ivCountBadge)?.visibility = View.GONE
        findViewOrThrow<View>(R.id.layoutUnlock)?.visibility = View.VISIBLE
        findViewOrThrow<HandelImage>(R.id.handelImage)?.setImageResource(R.mipmap.handelUser4)
        leftImage = findViewOrThrow<ImageView>(R.id.ivLightLeft)
        rightImage = findViewOrThrow<ImageView>(R.id.ivLightRight)
        startTicker()

        if (UserSession.getInstance().hasCurrentCount())
        {
            val remainBookCount = UserSession.getInstance().unlockVipCount - UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.tvTips)?.visibility = View.GONE
            findViewOrThrow<TextView>(R.id.tvButton)?.let {
                val format = AppState.getInstance().config.superConfig4?.btn2
                it.text = String.format(format!!, remainBookCount)
            }
        } else {
            findViewOrThrow<TextView>(R.id.tvTips)?.visibility = View.VISIBLE
            findViewOrThrow<TextView>(R.id.tvTips)?.let {
                it.text = TextHelper.fromHtml(AppState.getInstance().config.superConfig4?.tips)
            }
            findViewOrThrow<TextView>(R.id.tvButton)?.text = AppState.getInstance().config.superConfig4?.btn1
        }
    }

    /**
     * Safe to call repeatedly, as happens when onResume follows an updateUnlockState that already
     * started the ticker.
     */
    fun startTicker() {
        if (animationHandler == null) animationHandler = Handler(Looper.getMainLooper())
        // Clearing pending callbacks first keeps repeated calls from running several loops at
        // once. Because animationHandler is shared, this also drops any pending row and result posts from
        // update().
        animationHandler?.removeCallbacksAndMessages(null)

        // Each tick bumps the people counter, flips the light colors and reschedules itself
        tickRunnable = Runnable {
            updatePeopleCount()
            toggleColorFilter()
        }

        // The first tick runs right away; later ticks come from the repost in updatePeopleCount.
        animationHandler?.post(tickRunnable)
    }

    /**
     * Clears every callback on the shared handler, so a scan still in progress stops too.
     */
    fun stopTicker() {
        animationHandler?.removeCallbacksAndMessages(null)
        animationHandler?.removeMessages(0)
    }

    fun toggleColorFilter() {
        tickCount++

        if (tickCount % 2 == 1) {
            leftImage?.clearColorFilter()
            rightImage?.clearColorFilter()
        } else {
            leftImage?.setColorFilter(Color.parseColor("#FE38E6"), PorterDuff.Mode.SRC_IN)
            rightImage?.setColorFilter(Color.parseColor("#38FBBB"), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Starting value of the displayed counter; it only grows and keeps its value across ticker
     * stops and restarts.
     */
    var peopleCount: Int = 874125

    /**
     * Adds a random step from TextHelper.randomInRange(0, 100) per tick, e.g. 874125 plus 40 gives
     * 874165. A missing people format gives empty text.
     */
    fun updatePeopleCount() {
        peopleCount += TextHelper.randomInRange(0, 100)

        findViewOrThrow<TextView>(R.id.tvPeople)?.let {
            val format = AppState.getInstance().config.superConfig4?.people ?: ""
            it.text = String.format(format, peopleCount)
        }

        // Reposting tickRunnable here keeps the ticker looping every 500 ms until the handler's
        // callbacks are removed. toggleColorFilter still runs after this post within the same
        // tick.
        animationHandler?.postDelayed(tickRunnable, 500)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragmentUnlockUser4
    }

    /**
     * Close icons are wired only in test mode. update() picks the phase, and the result of
     * scheduleAutoPlay from the base class is ignored here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.ivClose)?.setOnClickListener(this)
            findViewOrThrow<ImageView>(R.id.ivCloseAlt)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.ivCloseAlt)?.setOnClickListener(this)
        }
        findViewOrThrow<View>(R.id.btnUnlock)?.setOnClickListener {
            requestUnlock()
        }

        update()

        scheduleAutoPlay()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivClose,
            R.id.ivCloseAlt -> activity?.finish()
            R.id.btnUnlock -> requestUnlock()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTicker()
    }

    override fun onPause() {
        super.onPause()
        // Only the ticker stops; a scan still adding rows goes on, as onResume would not restart
        // it.
        if (findViewOrThrow<View>(R.id.layoutUnlock)?.visibility == View.VISIBLE) {
            stopTicker()
        }
    }

    /**
     * Restarts the ticker only in the unlock phase; during the scan phase nothing is restarted.
     */
    override fun onResume() {
        super.onResume()
        if (findViewOrThrow<View>(R.id.layoutUnlock)?.visibility == View.VISIBLE) {
            startTicker()
        }
    }

    /**
     * Re-running update refreshes the remaining count, or closes the screen if the limit is now
     * reached.
     */
    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    /**
     * Three outcomes: limit reached closes with a success toast, a current count goes straight to
     * the unlock phase, and otherwise the scan sequence starts.
     */
    private fun update() {
        if (UserSession.getInstance().isVipLimitReached) {
            findViewOrThrow<HandelImage>(R.id.handelImage)?.reset()
            ToastHelper.showToast(AppState.getInstance().config.superConfig4?.success)
            activity?.finish()
            return
        }

        if (UserSession.getInstance().hasCurrentCount()) {
            updateUnlockState()
        } else {
            val scanView = findViewOrThrow<View>(R.id.layoutScan)
            scanView?.visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(scanView, "alpha", 0f, 1f)
            animator.duration = 300
            animator.start()

            findViewOrThrow<ImageView>(R.id.ivCountBadge)?.visibility = View.VISIBLE

            val superConfig = AppState.getInstance().config.superConfig4;
            // The same random text feeds both tvRandomCount and label3, so the two stay
            // consistent.
            val randomCountText = AppHelper.getRandomCountText()

            findViewOrThrow<StrokeTextView>(R.id.tvRandomCount)?.text = randomCountText
            findViewOrThrow<TextView>(R.id.tvLabel1)?.text = superConfig?.label1
            val tvLoading = findViewOrThrow<TextView>(R.id.tvLoading)
            tvLoading?.text = superConfig?.loading

            if (animationHandler == null) {
                animationHandler = Handler(Looper.getMainLooper());
            }

            // After the loading text, show the labels and add the rows one by one
            animationHandler?.postDelayed ({

                tvLoading?.visibility = View.GONE
                findViewOrThrow<View>(R.id.layoutResult)?.visibility = View.GONE

                val tvLabel2 = findViewOrThrow<TextView>(R.id.tvLabel2)
                val tvLabel3 = findViewOrThrow<TextView>(R.id.tvLabel3)
                val tvLabel4 = findViewOrThrow<TextView>(R.id.tvLabel4)
                val tvVersion = findViewOrThrow<TextView>(R.id.tvVersion)

                tvLabel2?.visibility = View.VISIBLE
                tvLabel3?.visibility = View.VISIBLE
                tvLabel4?.visibility = View.VISIBLE
                tvVersion?.visibility = View.VISIBLE

                tvLabel2?.text = superConfig?.label2
                // Falls back to "%s", so label3 then shows only the random count text.
                tvLabel3?.text = String.format(superConfig?.label3 ?: "%s", randomCountText)
                tvLabel4?.text = superConfig?.label4
                tvVersion?.text = String.format("Ver%s", AppHelper.getAppVersion())

                val layoutRows = findViewOrThrow<LinearLayout>(R.id.layoutRows)
                layoutRows?.visibility = View.VISIBLE
                layoutRows?.removeAllViews()

                // Rows land 0, 300, 600 and 900 ms after this block, i.e. 1200 to 2100 ms after
                // update; each row runs its own spin animation.
                val row = 4
                for (i in 0 until row) {
                    animationHandler?.postDelayed ({
                        layoutRows?.addView(createRowView(i + 1))
                    }, 300L * i)
                }

                // At 3200 ms after update, after all four rows are added, the result panel
                // replaces the temporary labels.
                animationHandler?.postDelayed ({
                    findViewOrThrow<View>(R.id.layoutResult)?.visibility = View.VISIBLE
                    tvLabel2?.visibility = View.GONE
                    tvLabel3?.visibility = View.GONE
                    tvLabel4?.visibility = View.GONE
                    tvVersion?.visibility = View.GONE
                }, 2000L)

            }, 1200L)
        }
    }
}
