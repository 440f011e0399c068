/*
 * Shows a book's chapters in a bottom-anchored dialog where tapping a row picks that chapter.
 * showChapters does the setup: it stores the caller's listener, sizes the list, fills it with the
 * chapters plus one trailing extra row, and scrolls to the index BookHelper finds for the book's
 * preview chapter. A tap dismisses the dialog, which clears the listener, and then calls the saved
 * callback after a delay.
 */
package com.renritia.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.BookHelper
import app.util.DisplayUtil
import app.util.MainThread
import com.renritia.base.BaseDialog
import com.renritia.entity.Chapter
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterChapterDialog
import com.renritia.ui.widgets.ListLayoutManager
import listener.ImageItemListener
import app.session.AppState

// Chapter list shown as a bottom sheet with the title "目录".
class ChapterDialog(context: Context) : BaseDialog(context, R.style.styleA) {

    private var listener: ImageItemListener<Chapter?>? = null

    override fun getLayoutId() = R.layout.layoutLowerM

    override fun initView() {
        applyWindowLayout(Gravity.BOTTOM, 0)
    }

    override fun dismiss() {
        super.dismiss()
        listener = null
    }

    fun showChapters(
        chapters: List<Chapter>?,
        bookId: String?,
        bookCover: String?,
        listener: ImageItemListener<Chapter?>?
    ) {
        // A null list leaves the dialog untouched and keeps any previous listener.
        if (chapters == null) return
        this.listener = listener

        findViewById<TextView?>(R.id.idLowerM0)?.text = "目录"

        // The list takes two thirds of the screen height.
        val recyclerView = findViewById<RecyclerView?>(R.id.idUpperS1)
        // The integer division runs first. For a 2400 px screen, 2400 / 3 = 800, and 800 * 2 =
        // 1600 px.
        recyclerView?.layoutParams?.height = DisplayUtil.getScreenHeight() / 3 * 2

        val chapterManager = ListLayoutManager(dialogContext, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = chapterManager

        val chapterAdapter = AdapterChapterDialog(bookId).apply {
            setOnItemClickListener { _, _, position ->
                val chapter = getItem(position)
                // Keep the listener: dismiss() clears it.
                val callback = this@ChapterDialog.listener
                this@ChapterDialog.dismiss()
                // The callback receives the tapped item and its position 350 ms after dismissal.
                // The tapped item can be the extra row appended below.
                MainThread.runDelayed({ callback?.onItemClick(chapter, null, position) }, 350L)
            }
        }
        recyclerView?.adapter = chapterAdapter

        // Extra row after the real chapters, marked with itemCategory 1.
        val listData = mutableListOf<Chapter>().apply {
            addAll(chapters)
            add(Chapter().apply {
                cover = bookCover
                // The extra row takes its name from the app config's bookMore2 text and its cover
                // from bookCover.
                name = AppState.instance.appJson?.bookMore2
                itemCategory = 1
            })
        }

        chapterAdapter.submitList(listData)

        // The index is looked up in the original chapters list. It matches listData positions
        // because the extra row is only appended at the end.
        val target = BookHelper.indexOfChapter(chapters, BookHelper.getPreview(bookId))
        chapterManager.smoothScrollToPosition(recyclerView, null, target)
    }
}
