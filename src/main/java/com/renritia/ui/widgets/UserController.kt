/*
 * A panel with three counters, step texts and an unlock prompt, all formatted with strings from
 * AppState's superConfig1. While UserSession has no current count, a main-thread ticker raises the
 * counters by random amounts about once a second. The constructor and onAttachedToWindow start the
 * ticker, and onDetachedFromWindow stops it. update() switches between the unlock panel and the
 * unlocked panel and refreshes the remaining-count text. Once a current count exists it also
 * resets the HandelImage and stops the ticker. Clicks on either panel go to one listener.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import listener.OnItemClickListener
import com.renritia.jetbrains.R
import app.session.AppState
import app.session.UserSession
import app.util.TextHelper

class UserController : ConstraintLayout, View.OnClickListener {
    /**
     * Starting values, shown straight away and then raised by each tick. They live only in this
     * instance and start over for a new view.
     */
    private var count1 = 2353241
    private var count2 = 97885
    private var count3 = 5758
    /**
     * Created on first start, on the main looper, so ticks run on the UI thread and may touch
     * views.
     */
    private var handler: Handler? = null
    private var unlockListener: OnItemClickListener? = null
    /**
     * One Runnable instance so removeCallbacks can find and drop a pending tick before a new chain
     * starts.
     */
    private val tickTask: Runnable

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.tickTask = Runnable { onTick(this) }

        LayoutInflater.from(context).inflate(R.layout.layoutUserController, this)

        val controller = AppState.getInstance().getConfig().superConfig1
        findViewById<TextView>(R.id.idTips1).text = controller?.tips1
        // If the config or its format is null, the format is "" and the counter shows empty text.
        // With a format like "%d", 2353241 shows as "2353241".
        findViewById<TextView>(R.id.idCount1).text = String.format(
            controller?.number1 ?: "",
            this.count1
        )
        findViewById<TextView>(R.id.idCount2).text = String.format(
            controller?.number2 ?: "",
            this.count2
        )
        findViewById<TextView>(R.id.idCount3).text = String.format(
            controller?.number2 ?: "",
            this.count3
        )
        findViewById<TextView>(R.id.idStep1).text = controller?.step1
        findViewById<TextView>(R.id.idStep1Sub).text = controller?.step1Sub
        findViewById<TextView>(R.id.idStep2).text = controller?.step2
        findViewById<TextView>(R.id.idStep3).text = controller?.step3
        findViewById<TextView>(R.id.idTips2).text = controller?.tips2
        // Shows unlocks still needed as getUnlockVipCount minus getCurrentCount. For example, 5
        // and 2 give 3.
        findViewById<TextView>(R.id.idUnlockText).text = String.format(
            controller?.unlock ?: "",
            UserSession.getInstance()
                .getUnlockVipCount() - UserSession.getInstance()
                .getCurrentCount()
        )
        // The constructor starts the ticker, and attaching the view again restarts it. update()
        // can stop it.
        if (!UserSession.getInstance().hasCurrentCount()) {
            startTicker()
        }

        this.findViewById<LinearLayoutCompat>(R.id.idUnlockPanel).setOnClickListener(this)
        this.findViewById<LinearLayoutCompat>(R.id.idUnlockedPanel).setOnClickListener(this)
    }

    private fun startTicker() {
        if (this.handler == null) {
            this.handler = Handler(Looper.getMainLooper())
        }
        // The first tick runs at once. Each tick then reposts itself. A pending tick is dropped
        // first, so only one chain runs.
        this.handler?.removeCallbacks(this.tickTask)
        this.handler?.postDelayed(this.tickTask, 0)
    }

    private fun stopTicker() {
        // Passing null drops every pending callback and message, including the tick, so the chain
        // ends. The handler is kept, and startTicker reuses it.
        this.handler?.removeCallbacksAndMessages(null)
        this.handler?.removeMessages(0)
    }

    /**
     * Each tick adds a random amount to each counter, reformats them and reposts itself after 1000
     * ms. For example, 2353241 plus 37 shows as 2353278.
     */
    private fun updateCounters() {
        this.count1 += TextHelper.randomInRange(0, 100)
        this.count2 += TextHelper.randomInRange(0, 50)
        this.count3 += TextHelper.randomInRange(0, 10)
        val controller = AppState.getInstance().getConfig().superConfig1
        this.findViewById<TextView>(R.id.idCount1).text =
            String.format(controller?.number1 ?: "", this.count1)
        this.findViewById<TextView>(R.id.idCount2).text =
            String.format(controller?.number2 ?: "", this.count2)
        this.findViewById<TextView>(R.id.idCount3).text =
            String.format(controller?.number2 ?: "", this.count3)
        this.handler?.postDelayed(this.tickTask, 1000)
    }

    override fun onClick(view: View) {
        // Both panels send position 0 and id 0, so the listener can only tell them apart by the
        // view it receives.
        this.unlockListener?.onItemClick(0, view, 0)
    }

    /**
     * Restarts the ticker that onDetachedFromWindow stopped, but only while there is still no
     * current count.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!UserSession.getInstance().hasCurrentCount()) {
            this.startTicker()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.stopTicker()
    }

    fun setOnUnlockListener(listener: OnItemClickListener) {
        this.unlockListener = listener
    }

    /**
     * Reads the session on every call, so call it after the session count changes. The two panels
     * are always set to opposite visibility.
     */
    fun update() {
        this.findViewById<LinearLayoutCompat>(R.id.idUnlockPanel)
            .setVisibility(if (UserSession.getInstance().hasCurrentCount()) GONE else VISIBLE)

        this.findViewById<LinearLayoutCompat>(R.id.idUnlockedPanel)
            .setVisibility(if (UserSession.getInstance().hasCurrentCount()) VISIBLE else GONE)

        val controller = AppState.getInstance().getConfig().superConfig1
        this.findViewById<TextView>(R.id.idUnlockText).text = String.format(
            controller?.unlock ?: "",
            UserSession.getInstance().getUnlockVipCount()
                    - UserSession.getInstance().getCurrentCount()
        )

        if (UserSession.getInstance().hasCurrentCount()) {
            this.findViewById<HandelImage>(R.id.idHandelImage).reset()
            this.stopTicker()
        }
    }

    companion object {
        /**
         * tickTask calls this with its owning instance, so each tick updates that view's counters.
         */
        private fun onTick(controller: UserController) {
            controller.updateCounters()
        }
    }
}
