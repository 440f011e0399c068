/*
 * Shows the details of a book passed as JSON in the "book" extra, and lets the user read it or go
 * to the configured more page. initView finishes at once when the extra is empty. Otherwise it
 * registers as an EventCenter observer (removed in onDestroy), sets up the toolbar and read
 * button, decodes the book on the IO dispatcher and binds it on the main thread. Until decoding
 * ends the book field is null, so a tap on read passes a null id.
 */
package com.renritia.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.anythink.core.common.ui.component.RoundImageView
import com.renritia.base.BaseActivity
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.dialog.MoreChapterDialog
import com.renritia.ui.widgets.ToolsBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import app.session.AppState
import app.session.UserSession
import app.util.EventCenter
import app.util.ImageLoader
import app.util.TextChecks
import app.util.TextHelper

class MoreBookActivity : BaseActivity(), EventCenter.EventObserver {
    var book: Book? = null

    override fun getLayoutId() = R.layout.activity_more_book

    override fun initView(savedInstanceState: Bundle?) {
        val bookJson = intent.getStringExtra("book")
        if (TextChecks.isEmpty(bookJson)) {
            finish()
            return
        }
        EventCenter.addObserver(this)

        val toolsBar = findViewById<ToolsBar>(R.id.toolsBar)
        toolsBar.setTitle("漫画详情")
        toolsBar.applyTheme()
        toolsBar.setOnToolsBarListener(object : ToolsBar.OnBackListener {
            override fun onBack() = finish()
        })

        val readLabel = findViewById<TextView>(R.id.readButton)
        readLabel.text = "立即查看"
        readLabel.setOnClickListener { readOrUnlock() }

        CoroutineScope(Dispatchers.IO).launch {
            // Unknown JSON keys are ignored, so extra fields in the passed book don't fail
            // decoding.
            book = Json { ignoreUnknownKeys = true }.decodeFromString(Book.serializer(), bookJson ?: "")
            withContext(Dispatchers.Main) { bindBookInfo() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.removeObserver(this)
    }

    override fun onEvent(event: String, data: Any?) {
        // Only the "more" event is handled, and all others are ignored.
        if (TextChecks.isEqual("more", event)) openMorePage()
    }

    fun openMorePage() {
        val config = AppState.instance.config
        // Opens nothing when there is no config, no more entry, or its path text is empty.
        if (config?.more != null && TextChecks.isNotEmpty(config.more?.path.toString())) {
            TextHelper.openUrl(config.more?.path.toString())
        }
    }

    fun readOrUnlock() {
        // A book over its limit sends the user to the more page instead of the chapter dialog.
        if (UserSession.instance.isBookLimitReached(book?.id)) {
            openMorePage()
            return
        }
        MoreChapterDialog(this).bindBook(book)
    }

    fun bindBookInfo() {
        findViewById<TextView>(R.id.titleText).text = book?.title

        val describeView = findViewById<TextView>(R.id.describeText)
        describeView.text = book?.describe

        val cover = findViewById<RoundImageView>(R.id.coverImage)
        // Rounds the cover corners at 6 dip, and the image is loaded cropped to the centre.
        cover.setNeedRadiu(true)
        cover.setRadiusInDip(6)
        ImageLoader.loadCenterCrop(cover, book?.cover)
    }
}
