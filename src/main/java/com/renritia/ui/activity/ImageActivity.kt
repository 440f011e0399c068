/*
 * Displays one chapter's images in a vertical RecyclerView and lets the reader continue to the
 * following chapter. initView reads the intent and wires a scroll listener that toggles the
 * scroll-to-top icon and slides the BookNext widget in or out. After a 200 ms delay it asks
 * BookRepository.loadChapter for the images, with this activity as the callback. onSuccess passes
 * the list to showChapters, which appends a footer entry and submits the list to the adapter. When
 * onChapterUnlocked switches chapterId, pendingScroll makes delivered lists also scroll to the top
 * and publish a "chapter" event.
 */
package com.renritia.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import com.renritia.base.BaseActivity
import com.renritia.entity.Book
import com.renritia.entity.Chapter
import com.renritia.entity.Image
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterImage
import com.renritia.ui.widgets.BookNext
import com.renritia.ui.widgets.ListLayoutManager
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import listener.OnItemClickListener
import app.session.AppState
import app.util.BookHelper
import app.util.BookRepository
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.MainThread
import app.util.TextChecks

/**
 * Shows one chapter's images in a vertical list with a floating next/back widget. Requires a
 * non-empty "bookId" extra; "chapterId", "chapters" (a JSON list of Chapter, none when absent) and
 * "book" (JSON) are read from the intent as well.
 */
class ImageActivity : BaseActivity(), OnItemClickListener, View.OnClickListener, AnyDataCallback {
    private var bookId: String? = null
    private var chapterId: String? = null
    private var adapter: AdapterImage? = null
    private var chapters: List<Chapter>? = null
    /**
     * Becomes true in onChapterUnlocked and stays true until onDestroy, so each list delivered
     * after that also triggers scrollToTop and the chapter event.
     */
    private var pendingScroll = false

    private var scrollTopButton: ImageView? = null
    private var layoutManager: ListLayoutManager? = null
    private var nextButton: BookNext? = null
    private var book: Book? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_image
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.bookId = intent.getStringExtra("bookId")
        // Without a bookId there is nothing to load, so the screen closes before any view is
        // wired.
        if (TextChecks.isEmpty(this.bookId)) {
            finish()
            return
        }
        this.chapterId = intent.getStringExtra("chapterId")
        val chaptersJson = intent.getStringExtra("chapters")
        scrollTopButton =findViewById<ImageView?>(R.id.iv_top)
        // A missing extra decodes as an empty list. Lenient parsing also accepts loosely quoted
        // JSON, but a malformed string throws here.
        this.chapters = Json { isLenient = true }
            .decodeFromString(ListSerializer(Chapter.serializer()), chaptersJson ?: "[]")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        if (scrollTopButton != null) {
            scrollTopButton!!.setOnClickListener(this)
        }
        val statusSpace = findViewById<View>(R.id.status_bar)
        statusSpace.layoutParams.height =
            DisplayUtil.getStatusBarHeight(this)
        this.nextButton = findViewById<BookNext?>(R.id.book_next)
        if (nextButton != null) {
            // The label is the next-chapter text when BookHelper finds a chapter after chapterId.
            // Otherwise it is the config's bookMore, or empty when the config or that field is
            // null.
            val buttonTitle = if (BookHelper.hasNextChapter(chapters, chapterId)) "下一章"
            else AppState.getInstance().getAppJson()?.bookMore ?: ""
            nextButton!!.setNextTitle(buttonTitle)
        }
        if (nextButton != null) {
            nextButton!!.setItemClickListener(this)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Visibility is only recomputed once scrolling has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止
                    val firstVisible = layoutManager?.findFirstVisibleItemPosition()
                    if (scrollTopButton != null) {
                        scrollTopButton!!.setVisibility(if (firstVisible == 0) View.INVISIBLE else View.VISIBLE)
                    } // 判断是否到达底部
                    val lastVisible = layoutManager?.findLastVisibleItemPosition()
                    val totalItemCount = adapter?.getItemCount()
                    // Bottom check: with 9 images plus the footer, getItemCount is 10, so the
                    // widget slides in once position 9 is the last visible item.
                    if (lastVisible == totalItemCount?.minus(1)) {
                        if (nextButton != null) {
                            nextButton!!.animateSlide(true)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only finger drags move the widget. Scrolling back toward the top (dy < 0) shows
                // it and scrolling down (dy > 0) hides it, while flings and programmatic scrolls
                // leave it unchanged.
                if (RecyclerView.SCROLL_STATE_DRAGGING == recyclerView.scrollState) {
                    if (dy < 0) {
                        // 向上滑动
                        if (nextButton != null) {
                            nextButton!!.animateSlide(true)
                        }
                    } else if (dy > 0) {
                        // 向下滑动
                        if (nextButton != null) {
                            nextButton!!.animateSlide(false)
                        }
                    }
                }
            }
        })
        layoutManager = ListLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)
        this.adapter = AdapterImage(this)
        recyclerView.setAdapter(adapter)
        // The chapter load and the book decode are deferred 200 ms. Until then book stays null,
        // and it also stays null when the "book" extra is empty.
        MainThread.runDelayed(Runnable {
            BookRepository.loadChapter(bookId, chapterId, this)
            val extra = intent.getStringExtra("book")
            if (TextChecks.isNotEmpty(extra)) {
                this.book = Json { isLenient = true }
                    .decodeFromString(Book.serializer(), extra ?: "")
            }
        }, 200)
    }

    override fun onItemClick(data: Any?, view: View?, position: Int) {
        // BookNext reports a Boolean: true opens the chapter after chapterId, while false or null
        // closes the screen. A non-Boolean payload makes this cast throw.
        val isNext = data as Boolean?
        if (true == isNext) {
            val next = BookHelper.nextChapter(chapters, chapterId)
            openChapter(bookId, next, book)
        } else {
            finish()
        }
    }

    /**
     * Nothing happens unless BookHelper.setPreview accepts the pair. If it does, preview becomes
     * the current chapter, the button label is recomputed against it, and that chapter is reloaded
     * into this same screen.
     */
    override fun onChapterUnlocked(bookId: String?, preview: String?) {
        if (BookHelper.setPreview(bookId, preview)) {
            this.chapterId = preview
            val next = findViewById<BookNext>(R.id.book_next)
            val hasNext = BookHelper.hasNextChapter(chapters, chapterId)
            var buttonTitle = if (hasNext) "下一章"
            else (AppState.getInstance().getAppJson()?.bookMore ?: "")
            next.setNextTitle(buttonTitle)
            pendingScroll = true
            BookRepository.loadChapter(bookId, chapterId, this)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.getId()
        if (id == R.id.iv_back) {
            finish()
        } else if (id == R.id.iv_top) {
            scrollToTop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingScroll = false
    }

    private fun scrollToTop() {
        if (layoutManager != null) {
            layoutManager!!.scrollToPositionWithOffset(0, 0)
        } // 隐藏按钮, 显示下一章
        if (scrollTopButton != null) {
            scrollTopButton!!.setVisibility(View.INVISIBLE)
        }
        if (nextButton != null) {
            nextButton!!.animateSlide(true)
        }
    }

    override fun onSuccess(data: Any?) {
        // The result is cast to a mutable Image list because showChapters appends the footer to it
        // in place.
        showChapters(data as MutableList<Image>?)
    }

    /**
     * Load failures are ignored, so the adapter keeps whatever list it already shows.
     */
    override fun onError(code: Int, error: String) {}

    private fun showChapters(images: MutableList<Image>?) {
        // 添加底部标签
        if (images != null) {
            val footer = Image()
            // itemCategory 1 marks the appended entry as the footer row for AdapterImage. A null
            // list gets no footer.
            footer.itemCategory = 1
            images.add(footer)
        }
        if (adapter != null) {
            adapter!!.submitList(images)
        }
        if (pendingScroll) {
            // 滚动到顶部
            scrollToTop()
            // Listeners registered under "chapter" receive the id of the chapter now being shown.
            EventCenter.update("chapter", chapterId)
        }
    }
}
