/*
 * Shows one book's detail page from a "book" JSON extra. It loads the cover, then asks
 * BookRepository for the full detail and fills the header, a horizontal chapter strip, the
 * comments, recommendations and ads. The activity itself is the repository's DataCallback:
 * onSuccess goes to onBookLoaded, onError shows the message in the LoadingView, and that view's
 * refresh asks for the detail again. Chapter taps, the read button and the chapter dialog all end
 * in onChapterUnlocked. onChapterUnlocked opens ImageActivity with the book and chapter list
 * serialized as JSON and records the chapter as the preview. A "chapter" event from EventCenter
 * keeps the read button and the strip in step. onDestroy unregisters the observer and frees the
 * cover bitmap.
 */
package com.renritia.ui.activity

import adcallback.AdCallback
import adcallback.AdOutcome
import ads.AdLoader
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.DataCallback
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayout
import com.renritia.ads.widgets.AdExpress
import com.renritia.base.BaseActivity
import com.renritia.entity.AppJson
import com.renritia.entity.Book
import com.renritia.entity.BookDetail
import com.renritia.entity.Chapter
import com.renritia.entity.Chat
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterChapter
import com.renritia.ui.adapter.AdapterChat
import com.renritia.ui.dialog.ChapterDialog
import com.renritia.ui.widgets.BookRecommend
import com.renritia.ui.widgets.ListLayoutManager
import com.renritia.ui.widgets.LoadingView
import bitmap.BitmapUtil
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import listener.ImageItemListener
import app.session.AppState
import app.util.BookHelper
import app.util.BookRepository
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.ImageLoader
import app.util.MainThread
import app.util.TextChecks
import app.util.TextHelper

class DetailActivity : BaseActivity(),
    View.OnClickListener,
    EventCenter.EventObserver,
    DataCallback<BookDetail?>,
    LoadingView.OnRefreshListener {

    // 当前展示的书籍，用于后续交互
    private var book: Book? = null

    // 章节列表适配器
    private var chapterAdapter: AdapterChapter? = null

    // 评论区适配器
    private var chatAdapter: AdapterChat? = null

    // 章节列表横向滚动布局
    private var layoutManager: ListLayoutManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 读取传入的书籍 JSON 数据
        val bookJson = intent.getStringExtra("book")
        // If the extra is missing or empty, the activity finishes before any view setup or
        // observer registration.
        if (TextChecks.isEmpty(bookJson)) {
            finish()
            return
        }
        applyStatusBarStyle()
        EventCenter.addObserver(this)

        // 调整状态栏高度占位
        findViewById<View>(R.id.view_status_bar).layoutParams.height = DisplayUtil.getStatusBarHeight()

        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_chapter_list).setOnClickListener(this)
        findViewById<View>(R.id.tv_book_read).setOnClickListener(this)
        findViewById<View>(R.id.btn_reward_ad).setOnClickListener(this)
        findViewById<View>(R.id.tv_like).setOnClickListener(this)
        findViewById<View>(R.id.tv_collect).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_private_book).setImageResource(R.mipmap.ic_private_book)

        // Decoded with the same Json { ignoreUnknownKeys = true } setup that onChapterUnlocked uses to encode the
        // book for ImageActivity; keep the two in step.
        book = Json { ignoreUnknownKeys = true }.decodeFromString<Book>(bookJson ?: "")
        loadBookCover(
            book,
            intent.getBooleanExtra("transition", false))
    }

    /**
     * 加载封面背景，并按是否转场决定请求详情的延迟
     */
    private fun loadBookCover(data: Book?, needTransition: Boolean?) {
        // 空数据直接返回
        if (data == null) {
            return
        }
        // If prefetching the cover fails, the error is ignored and the background stays unset. The
        // detail request does not wait for it.
        ImageLoader.prefetch(
            context, data.cover, object : DataCallback<Bitmap> {
                override fun onSuccess(data: Bitmap) {
                    BitmapUtil.setBitmap(findViewById<ImageView>(R.id.iv_cover_background), data, 600)
                }

                override fun onError(code: Int, error: String) {
                }

            }
        )
        findViewById<LoadingView>(R.id.loading_view).setOnRefreshListener(this)
        findViewById<LoadingView>(R.id.loading_view).showLoading()
        // A transition open waits 400ms before the request, and any other open waits 100ms. For
        // example, getBooleanExtra("transition", false) returning true gives 400L. Results come
        // back through onSuccess or onError on this activity.
        BookRepository.loadBookDetail(
            if (needTransition == true) 400L else 100L,
            data,
            this
        )
    }

    /**
     * data may be null. Every binding step below reads it through safe calls, so a null detail
     * gives empty texts and no chapters or comments.
     */
    override fun onSuccess(data: BookDetail?) {
        onBookLoaded(data)
    }

    override fun onError(code: Int, error: String) {
        findViewById<LoadingView>(R.id.loading_view).showError(error)
    }

    /**
     * Retries with no delay, using the book decoded in initView.
     */
    override fun onRefresh() {
        BookRepository.loadBookDetail(0L, book, this)
    }

    private fun onBookLoaded(data: BookDetail?) {
        // 关闭加载动画
        findViewById<LoadingView>(R.id.loading_view).hide()

        // 绑定基础信息、章节、评论
        bindBookDetail(data)
        setupChapterList(data?.chapters, data?.cover)
        setupChat(data?.comment)

        // 根据配置决定推荐列表的加载方式
        if (AppState.getInstance().isOnline()) {
            findViewById<BookRecommend>(R.id.book_recommend).scheduleShow()
        } else {
            findViewById<BookRecommend>(R.id.book_recommend).setData(BookRepository.loadAllBooks())
        }

        findViewById<AdExpress>(R.id.ad_express).loadAd()
        // Preloads the ad that btn_reward_ad shows.
        AdLoader.load(this)
    }

    /**
     * 绑定顶部信息区（封面、标题、简介等）
     */
    private fun bindBookDetail(data: BookDetail?) {
        val coverView = findViewById<RoundImageView>(R.id.iv_book_cover)
        coverView.setNeedRadiu(true)
        coverView.setRadiusInDip(6)
        ImageLoader.loadCenterCrop(coverView, data?.cover)

        findViewById<TextView>(R.id.tv_book_title).text = data?.title

        // 获取最近阅读章节信息，更新阅读按钮文案
        val previewChapter = BookHelper.getPreview(data?.bookId)
        val json: AppJson? = AppState.getInstance().getAppJson()
        if (TextChecks.isNotEmpty(previewChapter)) {
            findViewById<TextView>(R.id.tv_book_read).text =
                TextHelper.fromHtml(String.format(json?.bookRead ?: "", previewChapter))
        } else {
            findViewById<TextView>(R.id.tv_book_read).text = json?.bookReadDef
        }

        findViewById<TextView>(R.id.tv_book_describe).text = data?.describe
        findViewById<TextView>(R.id.tv_chapter_title).text = "章节"
        findViewById<TextView>(R.id.tv_chapter_list).text = "章节列表"
        findViewById<TextView>(R.id.tv_more_comment).text = "更多评论"
        findViewById<TextView>(R.id.tv_comment_title).text = "漫友评论"
        // A null detail shows zero reads, as an empty read count does.
        findViewById<TextView>(R.id.tv_read_count).text = TextHelper.formatCount(data?.getReadBum() ?: 0) + "w观看"
        // true marks these as first-time setup calls, so both the icon and the label are set.
        updateLikeIcon(BookHelper.isLiked(book?.id), true)
        updateCollectIcon(BookHelper.isCollected(book?.id), true)

        val privateBookView = findViewById<RoundImageView>(R.id.iv_private_book)
        privateBookView.setOnClickListener(this)
        privateBookView.setNeedRadiu(true)
        privateBookView.setRadiusInDip(6)

        val tags = findViewById<FlexboxLayout>(R.id.flex_category)
        BookHelper.showCategoryTags(tags, data?.category ?: ArrayList())
    }

    /**
     * 渲染章节列表
     */
    private fun setupChapterList(chapters: List<Chapter>?, cover: String?) {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_chapter)
        // Nested scrolling is turned off so the strip does not take part in the outer page's
        // scrolling.
        recyclerView.isNestedScrollingEnabled = false
        layoutManager = ListLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        // A new adapter and layout manager are made on every load, including after a refresh. The
        // layoutManager field is read later by onEvent.
        chapterAdapter = AdapterChapter(book?.id)
        chapterAdapter?.setItemAnimation(BaseQuickAdapter.AnimationType.SlideInRight)
        chapterAdapter?.setOnItemClickListener { _, _, position ->
            openChapterDetail(chapterAdapter?.getItem(position))
        }
        recyclerView.adapter = chapterAdapter

        // 为每个章节绑定封面
        chapters?.forEach { it.cover = cover }
        // Covers are copied onto the chapter objects before submitList, so the adapter already
        // sees them.
        chapterAdapter?.submitList(chapters)

        // 自动滚动到当前阅读章节
        MainThread.runDelayed({
            // Runs 200ms later, after the list has been submitted, and looks up the index of the
            // chapter that is current at that moment.
            val position = BookHelper.indexOfChapter(chapters, BookHelper.getPreview(book?.id))
            layoutManager?.smoothScrollToPosition(
                recyclerView,
                null,
                position
            )
        }, 200)
    }

    /**
     * 初始化评论列表
     */
    private fun setupChat(comments: List<Chat>?) {
        // The comment adapter is built only once. Later loads, such as after a refresh, only
        // submit the new list.
        if (chatAdapter == null) {
            val recyclerView = findViewById<RecyclerView>(R.id.rv_comment)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            chatAdapter = AdapterChat()
            // Item clicks on comments do nothing.
            chatAdapter?.setOnItemClickListener { _, _, _ ->
            }
            recyclerView.adapter = chatAdapter

        }
        chatAdapter?.submitList(comments)
    }


    /**
     * A null isCollected counts as not collected. Later toggles only swap the icon and keep the
     * label.
     */
    private fun updateCollectIcon(isCollected: Boolean?, isFirstInit: Boolean = false) {
        val collectView = findViewById<TextView>(R.id.tv_collect)
        collectView.setCompoundDrawablesWithIntrinsicBounds(
            if (isCollected == true) R.mipmap.ic_collect_checked else R.mipmap.ic_collect_normal, 0, 0, 0
        )
        if (isFirstInit) {
            collectView.text = "收藏"
        }
    }

    private fun updateLikeIcon(isLiked: Boolean?, isFirstInit: Boolean = false) {
        val likeView = findViewById<TextView>(R.id.tv_like)
        likeView.setCompoundDrawablesWithIntrinsicBounds(
            if (isLiked == true) R.mipmap.ic_like_checked else R.mipmap.ic_like_normal, 0, 0, 0
        )
        // The label is a random value from 10000 to 30000, formatted and followed by "w喜欢", and is
        // set only on first setup. Toggling a like changes only the icon.
        if (isFirstInit) {
            likeView.text = TextHelper.formatCount(
                TextHelper.randomInRange(10000, 30000)
            ) + "w喜欢"
        }
    }

    override fun onEvent(event: String, data: Any?) {
        // 阅读章节变化时同步更新按钮文案与章节列表
        if ("chapter" == event) {
            // data is placed into the bookRead template as it is. The strip is then redrawn and
            // scrolled so the matching chapter sits 123dp from the start.
            findViewById<TextView>(R.id.tv_book_read).text =
                TextHelper.fromHtml(String.format(AppState.getInstance().getAppJson()?.bookRead ?: "", data))
            chapterAdapter?.notifyDataSetChanged()
            layoutManager?.scrollToPositionWithOffset(
                BookHelper.indexOfChapter(chapterAdapter?.items, data?.toString()),
                DisplayUtil.dp2px(123f)
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // The chapters are filled in from the show listener, so showChapters runs only once
            // the dialog is showing. It gets the adapter's current items.
            R.id.tv_chapter_list -> {
                val dialog = ChapterDialog(context)
                dialog.setOnShowListener {
                    dialog.showChapters(
                        chapterAdapter?.items,
                        book?.id,
                        book?.cover,
                        ChapterItemListener(this)
                    )
                }
                dialog.show()
            }

            R.id.tv_book_read -> {
                val previewChapter = BookHelper.getPreview(book?.id)
                // Without a recorded preview chapter, the read button does nothing.
                if (TextChecks.isNotEmpty(previewChapter)) {
                    onChapterUnlocked(book?.id, previewChapter)
                }
            }

            R.id.iv_private_book -> startActivity(Intent(context, PrivateBookActivity::class.java))
            // Whatever the outcome of the ad, the next one is loaded right away, so the button
            // always has a fresh ad to show.
            R.id.btn_reward_ad -> AdLoader.show(
                context,
                object : AdCallback {
                    override fun onOutcome(outcome: AdOutcome) {
                        AdLoader.load(this@DetailActivity)
                    }
                })


            // The returned state drives only the icon. Without isFirstInit, the label stays as it
            // is.
            R.id.tv_like -> updateLikeIcon(BookHelper.toggleLike(book?.id, false))
            R.id.tv_collect -> updateCollectIcon(BookHelper.toggleCollect(book?.id, false))
        }
    }

    /**
     * Holds the activity so that the chapter dialog's item clicks go through the same
     * openChapterDetail path as taps on the strip.
     */
    class ChapterItemListener(private val activity: DetailActivity) : ImageItemListener<Chapter?> {
        override fun onItemClick(item: Chapter?, view: View?, position: Int) {
            activity.openChapterDetail(item)
        }

    }

    private fun openChapterDetail(chapter: Chapter?) {
        openChapter(book?.id, chapter, book)
    }

    /**
     * Also called directly by the read button, with the stored preview chapter.
     */
    override fun onChapterUnlocked(bookId: String?, chapterId: String?) {
        val intent = Intent(context, ImageActivity::class.java)
        // The book uses the ignoreUnknownKeys config, the chapter list the default Json; readers must decode
        // each the same way.
        intent.putExtra("book", Json { ignoreUnknownKeys = true }.encodeToString(book))
        intent.putExtra("bookId", bookId)
        intent.putExtra("chapterId", chapterId)
        // The chapters are encoded from the adapter's current items, and null if no adapter exists
        // yet.
        intent.putExtra("chapters", Json.encodeToString(chapterAdapter?.items))
        startActivity(intent)

        // The button text and the strip are refreshed only when setPreview returns true. Otherwise
        // they keep their current state.
        if (BookHelper.setPreview(bookId, chapterId)) {
            findViewById<TextView>(R.id.tv_book_read).text =
                TextHelper.fromHtml(String.format(
                    AppState.getInstance().getAppJson()?.bookRead ?: "",
                    chapterId))
            chapterAdapter?.notifyDataSetChanged()
        }
        BookHelper.markRead(book)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.removeObserver(this)

        // The drawable is detached from the view before its bitmap is recycled, so the view never
        // draws a recycled bitmap. Any exception during this teardown is swallowed.
        try {
            val coverView = findViewById<ImageView>(R.id.iv_cover_background)
            val drawable = coverView?.drawable
            coverView?.setImageDrawable(null)
            coverView?.setImageBitmap(null)
            if (drawable is BitmapDrawable) {
                drawable.bitmap?.recycle()
            }
        } catch (ignored: Exception) {
        }
    }
}
