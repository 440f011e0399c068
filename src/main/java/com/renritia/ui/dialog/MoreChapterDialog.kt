/*
 * A centered dialog that lets the user watch ads to read more chapters of one book. bindBook shows
 * the dialog and fills in the title, a progress line, the description and the cover. Tapping the
 * progress view loads an ad through AdLoader. Each success raises the book's count in UserSession
 * until the limit is reached, and the close view simply dismisses the dialog.
 */
package com.renritia.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import ads.AdLoader
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.ImageLoader
import app.util.ToastHelper
import adcallback.AdCallback
import adcallback.AdOutcome
import com.anythink.core.common.ui.component.RoundImageView
import com.renritia.base.BaseDialog
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import app.session.AppState
import app.session.UserSession

class MoreChapterDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Set by bindBook and read by the click handler to count reads. It stays null when bindBook
     * received no book.
     */
    private var bookId: String? = null

    override fun getLayoutId() = R.layout.layoutLowerN

    override fun initView() {
        applyWindowLayout(Gravity.CENTER, DisplayUtil.dp2px(84f))

        findViewById<View?>(R.id.idUpperD)?.setOnClickListener(this)
        findViewById<View?>(R.id.idUpperJ)?.setOnClickListener(this)
    }

    fun bindBook(book: Book?) {
        // The dialog is shown before any of its views are looked up and filled.
        super.show()
        bookId = book?.id
        val json = AppState.instance.appJson
        val session = UserSession.instance
        findViewById<TextView?>(R.id.idLowerL2)?.text = json?.moreTitle
        val limit = session.bookLimit
        // The moreStatus template gets the limit, the current count and the limit again. For
        // example, a limit of 3 with 1 read passes (3, 1, 3).
        findViewById<TextView?>(R.id.idUpperJ)?.text = String.format(json?.moreStatus ?: "", limit, session.getMoreBookCount(book?.id), limit)
        findViewById<TextView?>(R.id.idLowerL0)?.text = book?.describe
        findViewById<RoundImageView?>(R.id.idLowerH0)?.apply {
            setNeedRadiu(true)
            setRadiusInDip(6)
            ImageLoader.loadCenterInside(this, book?.cover)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Each successful result raises the count; once the limit is reached the dialog closes.
            R.id.idUpperJ -> AdLoader.load(context, object : AdCallback {
                override fun onResult(outcome: AdOutcome) {
                    if (!outcome.isSuccess) {
                        ToastHelper.showToast(AppState.instance.config.superConfig1?.error)
                        return
                    }

                    val session = UserSession.instance
                    // The count returned by the increment is reused below to refresh the text
                    // without reading it again.
                    val reads = session.incrementBookCount(bookId)
                    if (session.isBookLimitReached(bookId)) {
                        dismiss()
                        ToastHelper.showToast(AppState.instance.appJson?.moreSuccess)
                        // The "more" event is posted only on the success that reaches the limit,
                        // never on earlier ones.
                        EventCenter.update("more")
                        return
                    }

                    val limit = session.bookLimit
                    // Below the limit the dialog stays open and the template is refilled. For
                    // example, a limit of 3 after the second read passes (3, 2, 3).
                    findViewById<TextView?>(R.id.idUpperJ)?.text = String.format(AppState.instance.appJson?.moreStatus ?: "", limit, reads, limit)
                }
            })

            R.id.idUpperD -> dismiss()
        }
    }
}
