/*
 * Builds an unlock screen that shows the user's avatar, nickname and ID, fills labels and three
 * price options from the `superConfig2` settings, and switches between a before-unlock and an
 * after-unlock layout. `initView` binds views and listeners once, then calls `update`, which reads
 * the `UserSession` counters to pick a state. `onUnlockSuccess` calls `update` again, so the
 * counters are the only state shared between the setup and each unlock. The three option views act
 * as a radio group whose selected value is written into both price-tip labels.
 */
package com.renritia.ui.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.session.AppState
import app.session.UserSession
import app.util.DisplayUtil
import app.util.ImageLoader
import app.util.ToastHelper
import com.elrinor.video.widgets.VideoPlayer
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage

class UnlockUser2 : UserBase(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_unlock_user2

    override fun initView(savedInstanceState: Bundle?) {
        // The close button is made visible and clickable only in test mode; otherwise it keeps the
        // visibility set in the layout.
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<View>(R.id.ivClose)?.visibility = View.VISIBLE
            findViewOrThrow<View>(R.id.ivClose)?.setOnClickListener(this)
        }

        // The spacer view takes the status bar's height so the content starts below it.
        findViewOrThrow<View>(R.id.viewStatusBar)?.layoutParams?.height = DisplayUtil.getStatusBarHeight()

        // 加载用户头像
        findViewOrThrow<ImageView>(R.id.ivAvatar)?.let { imageView ->
            ImageLoader.loadCenterCrop(imageView, UserSession.getInstance().getAvatar())
        }

        // 设置用户信息
        findViewOrThrow<TextView>(R.id.tvNickname)?.text = UserSession.getInstance().getNickname()
        findViewOrThrow<TextView>(R.id.tvUserId)?.text = ("ID: " + UserSession.getInstance().getId())

        // `config` may be null, so every label below gets null text. Each `String.format` call
        // falls back to an empty pattern and so yields an empty string.
        val config = AppState.getInstance().config.superConfig2

        findViewOrThrow<TextView>(R.id.tvTag1)?.text = config?.tag1
        findViewOrThrow<TextView>(R.id.tvTag2)?.text = config?.tag2
        findViewOrThrow<TextView>(R.id.tvTag3)?.text = config?.tag3
        findViewOrThrow<TextView>(R.id.tvTag4)?.text = config?.tag4
        findViewOrThrow<TextView>(R.id.tvTips1)?.text = config?.tips1
        findViewOrThrow<TextView>(R.id.tvLabel1)?.text = config?.label1
        findViewOrThrow<TextView>(R.id.tvLabel2)?.text = config?.label2
        findViewOrThrow<TextView>(R.id.tvHalf)?.text = config?.half
        findViewOrThrow<TextView>(R.id.tvYear)?.text = config?.year
        val originalPrice1 = findViewOrThrow<TextView>(R.id.tvOriginalPrice1)
        val originalPrice2 = findViewOrThrow<TextView>(R.id.tvOriginalPrice2)
        val originalPrice3 = findViewOrThrow<TextView>(R.id.tvOriginalPrice3)

        // The same `oprice` pattern is filled with 38, 99 and 199 for the three options. These are
        // the same values the option listeners later write into the price tips.
        originalPrice1?.text = String.format(config?.oprice ?: "", 38)
        originalPrice2?.text = String.format(config?.oprice ?: "", 99)
        originalPrice3?.text = String.format(config?.oprice ?: "", 199)

        // OR-ing the flag keeps the view's existing paint flags and adds a strike-through line.
        originalPrice1?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        originalPrice2?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        originalPrice3?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }

        findViewOrThrow<TextView>(R.id.tvFree1)?.text = config?.free
        findViewOrThrow<TextView>(R.id.tvFree2)?.text = config?.free
        // The initial tips use 38 to match option 1, which is selected by default just below.
        findViewOrThrow<TextView>(R.id.tvPriceTips1)?.text = String.format(config?.tips2 ?: "", 38)
        findViewOrThrow<TextView>(R.id.tvPriceTips2)?.text = String.format(config?.tips2 ?: "", 38)
        findViewOrThrow<TextView>(R.id.tvBuy)?.text = config?.btn

        // 初始化选中状态
        val option1 = findViewOrThrow<View>(R.id.layoutOption1)
        val option2 = findViewOrThrow<View>(R.id.layoutOption2)
        val option3 = findViewOrThrow<View>(R.id.layoutOption3)
        // Only option 1 starts selected, so exactly one option is selected before any tap.
        option1?.isSelected = true

        // Each listener selects its own option, clears the other two and rewrites both tips with
        // its value. Inside the lambda the option is known to be non-null, because the listener
        // was attached through a safe call.
        option1?.setOnClickListener {
            option1.isSelected = true
            option2?.isSelected = false
            option3?.isSelected = false
            findViewOrThrow<TextView>(R.id.tvPriceTips1)?.text = String.format(config?.tips2 ?: "", 38)
            findViewOrThrow<TextView>(R.id.tvPriceTips2)?.text = String.format(config?.tips2 ?: "", 38)
        }
        option2?.setOnClickListener {
            option1?.isSelected = false
            option2.isSelected = true
            option3?.isSelected = false
            findViewOrThrow<TextView>(R.id.tvPriceTips1)?.text = String.format(config?.tips2 ?: "", 99)
            findViewOrThrow<TextView>(R.id.tvPriceTips2)?.text = String.format(config?.tips2 ?: "", 99)
        }
        option3?.setOnClickListener {
            option1?.isSelected = false
            option2?.isSelected = false
            option3.isSelected = true
            findViewOrThrow<TextView>(R.id.tvPriceTips1)?.text = String.format(config?.tips2 ?: "", 199)
            findViewOrThrow<TextView>(R.id.tvPriceTips2)?.text = String.format(config?.tips2 ?: "", 199)
        }

        // Both unlock buttons go through `onClick` to the same `requestUnlock`.
        findViewOrThrow<View>(R.id.btnUnlockFirst)?.setOnClickListener(this)
        findViewOrThrow<View>(R.id.btnUnlockSecond)?.setOnClickListener(this)

        // `update` runs before `scheduleAutoPlay`, so the screen shows the session's current state
        // first.
        update()
        scheduleAutoPlay()
    }

    /**
     * Picks one of three states from the session: the limit is reached, an unlock is in progress,
     * or nothing has been unlocked yet.
     */
    private fun update() {
        val session = UserSession.getInstance()

        // Once the limit is reached, both step images are reset, the success toast is shown and
        // the activity is closed. The early return skips the layout changes below.
        if (session.isVipLimitReached()) {
            findViewOrThrow<HandelImage>(R.id.ivFirstStep)?.reset()
            findViewOrThrow<HandelImage>(R.id.ivSecondStep)?.reset()
            ToastHelper.showToast(AppState.getInstance().config.superConfig2?.success)
            activity?.finish()
            return
        }

        if (session.hasCurrentCount()) {
            findViewOrThrow<HandelImage>(R.id.ivFirstStep)?.reset()
            findViewOrThrow<HandelImage>(R.id.ivSecondStep)?.let { image ->
                image.setImageResource(R.mipmap.ic_step_done)
            }
            findViewOrThrow<View>(R.id.layoutBeforeUnlock)?.visibility = View.GONE
            findViewOrThrow<View>(R.id.viewStepGuide)?.visibility = View.GONE
            findViewOrThrow<View>(R.id.layoutAfterUnlock)?.visibility = View.VISIBLE

            // `hostActivity!!` throws if the fragment has no host at this point.
            val color = ContextCompat.getColor(hostActivity!!, R.color.text_unlocked)

            findViewOrThrow<TextView>(R.id.tvNickname)?.setTextColor(color)
            findViewOrThrow<TextView>(R.id.tvUserId)?.setTextColor(color)
            findViewOrThrow<TextView>(R.id.tvTag1)?.setTextColor(color)
            findViewOrThrow<TextView>(R.id.tvTag2)?.setTextColor(color)
            findViewOrThrow<TextView>(R.id.tvTag3)?.setTextColor(color)
            findViewOrThrow<TextView>(R.id.tvTag4)?.setTextColor(color)

            findViewOrThrow<TextView>(R.id.tvTips1)?.apply {
                // This colour is white with 0x99 alpha, so the tip text is semi-transparent.
                setTextColor(android.graphics.Color.parseColor("#99FFFFFF"))
                setBackgroundResource(R.drawable.white_10)
            }

            // `left` is the number of unlocks still needed; for example, 5 required minus 2 done
            // gives 3 for the `unlock` pattern. The `!!` throws if `superConfig2` or its `unlock`
            // text is null.
            val left = session.unlockVipCount - session.currentCount
            findViewOrThrow<TextView>(R.id.tvUnlockTip)?.text = String.format(
                AppState.getInstance().config.superConfig2?.unlock!!,
                left
            )

            findViewOrThrow<View>(R.id.layoutVideo)?.visibility = View.VISIBLE
            // The video container is shown before playback of `style1.mp4` starts in the player.
            playVideo(findViewOrThrow<VideoPlayer>(R.id.videoPlayer), "style1.mp4")
        } else {
            // With no unlocks yet, only the first step is shown as done and the before-unlock
            // layout and step guide are visible.
            findViewOrThrow<HandelImage>(R.id.ivFirstStep)?.setImageResource(R.mipmap.ic_step_done)
            findViewOrThrow<View>(R.id.layoutBeforeUnlock)?.visibility = View.VISIBLE
            findViewOrThrow<View>(R.id.viewStepGuide)?.visibility = View.VISIBLE
            findViewOrThrow<View>(R.id.layoutAfterUnlock)?.visibility = View.GONE
        }
    }

    /**
     * The parent handles the success first; `update` then redraws the screen from the new
     * counters.
     */
    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    /**
     * A null view or an unknown ID matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnUnlockFirst, R.id.btnUnlockSecond -> requestUnlock()
            R.id.ivClose -> activity?.finish()
        }
    }
}
