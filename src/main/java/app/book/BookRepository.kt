/*
 * Wraps each comic API call in the same pipeline. Each call builds a service from DeviceInfo,
 * creates the CartoonApi proxy, runs the request on the io scheduler and delivers the result on
 * the Android main thread through an AnyApiObserver. Each observer passes server errors to the
 * DataCallback as a code and an error text. It turns a successful response into the callback's
 * value by casting response.data to the shape that endpoint returns. The list endpoints report a
 * missing or empty list as an error with code 0, while the chapter and detail loaders always
 * report success. Every method returns at once, and a null callback simply receives nothing.
 */
package app.book

import callback.DataCallback
import app.info.DeviceInfo
import app.net.AnyApiObserver
import com.renritia.entity.BookDetail
import com.renritia.entity.BookDetailNet
import com.renritia.entity.Chapter
import com.renritia.entity.CartoonIndex
import com.renritia.entity.CartoonIndexItem
import com.renritia.entity.CartoonItem
import com.renritia.net.entity.AnyResultData
import com.renritia.net.entity.ResultDataList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 书籍数据仓库（单例）。
 *
 * 封装漫画相关的网络请求，统一处理 API 成功/失败回调，
 * 提供分类列表、推荐、章节内容、漫画详情、排行榜等数据获取方法。
 */
object BookRepository {
    /**
     * 按分类加载漫画列表（第 1 页，每页 6 条）。
     *
     * @param category 分类
     * @param type     数据类型
     * @param callback 回调接口，成功时返回列表，失败时返回错误信息
     */
    @JvmStatic
    fun loadCategory(category: String, type: String, callback: DataCallback<List<CartoonItem?>?>?) {
        // Query parameters are all strings, so this always asks for page 1 with 6 items, while
        // category and type pass through unchanged, including empty strings.
        val map = HashMap<String, String>()
        map["data_type"] = type
        map["page_size"] = "6"
        map["page"] = "1"
        map["category"] = category
        // A new service and API proxy are built for every call. subscribeOn puts the network work
        // on the io pool, and observeOn moves both observer methods to the main thread, so
        // callbacks may update views directly.
        DeviceInfo.createDefaultService().create(CartoonApi::class.java)
            .getCartoonCategories(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AnyApiObserver() {
                // super runs first so the base observer's own error handling happens before the
                // caller gets the server's code and message.
                override fun onResponseError(response: AnyResultData) {
                    super.onResponseError(response)
                    callback?.onError(response.code, response.error())
                }

                override fun onResponseSuccess(response: AnyResultData) {
                    // Generic types are erased, so the elements are not checked against
                    // CartoonItem until they are used. Only a data object that is not a
                    // ResultDataList fails the cast here, with a ClassCastException.
                    val dataList = response.data.let {
                        (it as ResultDataList<CartoonItem?>?)?.list
                    }
                    // A null list and a zero-length list both end here as code 0 with the text
                    // "data empty", so onSuccess never receives an empty list.
                    if (dataList.isNullOrEmpty()) {
                        callback?.onError(0, "data empty")
                        return
                    }
                    callback?.onSuccess(dataList)
                }
            })
    }

    /**
     * 加载推荐列表。
     *
     * @param callback 回调接口，成功时返回列表，失败时返回错误信息
     */
    @JvmStatic
    fun loadRecommendList(callback: DataCallback<Any?>?) {
        // Same pipeline as loadCategory but with no query parameters; the callback is typed Any?
        // so the list is handed on without an element type.
        DeviceInfo.createDefaultService().create(CartoonApi::class.java).getBloodList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AnyApiObserver() {
                override fun onResponseError(response: AnyResultData) {
                    super.onResponseError(response)
                    callback?.onError(
                        response.code, response.error()
                    )
                }

                override fun onResponseSuccess(response: AnyResultData) {
                    // The star projection only requires the container type; the elements stay
                    // untyped for the caller to cast.
                    val dataList = response.data.let {
                        (it as ResultDataList<*>?)?.list
                    }
                    if (dataList.isNullOrEmpty()) {
                        callback?.onError(0, "data empty")
                        return
                    }
                    callback?.onSuccess(dataList)
                }
            })
    }

    /**
     * 加载排行榜数据。
     *
     * @param callback 回调接口，成功时返回列表，失败时返回错误信息
     */
    @JvmStatic
    fun loadRanking(callback: DataCallback<List<CartoonItem?>?>?) {
        // Ranking data comes from getLikeList with no parameters and follows the same empty-list
        // rule as loadCategory.
        DeviceInfo.createDefaultService().create(CartoonApi::class.java).getLikeList()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AnyApiObserver() {
                override fun onResponseError(response: AnyResultData) {
                    super.onResponseError(response)
                    callback?.onError(
                        response.code,
                        response.error()
                    )
                }

                override fun onResponseSuccess(response: AnyResultData) {
                    val dataList = response.data.let {
                        (it as ResultDataList<CartoonItem?>?)?.list
                    }
                    if (dataList.isNullOrEmpty()) {
                        callback?.onError(0, "data empty")
                        return
                    }
                    callback?.onSuccess(dataList)
                }
            })
    }

    /**
     * 加载指定章节的内容。
     *
     * @param bookId   书籍 ID
     * @param chapterId 章节 ID
     * @param callback 回调接口，成功时返回 ChapterData，失败时返回错误信息
     */
    @JvmStatic
    fun loadChapter(bookId: String?, chapterId: String?, callback: DataCallback<Any?>?) {
        // Both ids may be null and are passed to getCartoonChapter exactly as received.
        DeviceInfo.createDefaultService().create(CartoonApi::class.java)
            .getCartoonChapter(bookId, chapterId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AnyApiObserver() {
                override fun onResponseError(response: AnyResultData) {
                    super.onResponseError(response)
                    callback?.onError(
                        response.code, response.error()
                    )
                }

                // Unlike the list loaders there is no empty check: response.data goes to onSuccess
                // as it is, even when null, and the caller must cast it.
                override fun onResponseSuccess(response: AnyResultData) {
                    callback?.onSuccess(response.data)
                }
            })
    }

    /**
     * 加载漫画详情（基本信息 + 章节列表）。
     *
     * @param bookId   书籍 ID
     * @param callback 回调接口，成功时返回 BookDetail，失败时返回错误信息
     */
    @JvmStatic
    fun loadBookDetail(bookId: String, callback: DataCallback<BookDetail>?) {
        DeviceInfo.createDefaultService().create(CartoonApi::class.java)
            .getCartoonDetail(bookId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AnyApiObserver() {
                override fun onResponseError(response: AnyResultData) {
                    super.onResponseError(response)
                    callback?.onError(
                        response.code, response.error()
                    )
                }

                override fun onResponseSuccess(response: AnyResultData) {
                    // A fresh BookDetail is always delivered, so a null data field yields an
                    // object with only its default values rather than an error.
                    val book = BookDetail()
                    val bookNet = response.data as BookDetailNet?
                    // 无数据时保留 BookDetail 的默认值
                    if (bookNet != null) {
                        // Fields are copied one to one except for renames: intro becomes describe
                        // and read becomes readNum.
                        book.bookId = bookNet.id
                        book.title = bookNet.title
                        book.cover = bookNet.cover
                        book.describe = bookNet.intro
                        book.comment = bookNet.comment
                        book.readNum = bookNet.read
                        book.category = bookNet.category
                        // A null chapter array leaves book.chapters at its default. A non-null
                        // array, even an empty one, replaces it with a new list built by calling
                        // build() on each element in server order.
                        val chapters = bookNet.chapters
                        if (chapters != null) {
                            val chapterList = ArrayList<Chapter>()
                            for (item in chapters) {
                                chapterList.add(item.build())
                            }
                            book.chapters = chapterList
                        }
                    }
                    callback?.onSuccess(book)
                }
            })
    }

    /**
     * 加载首页索引（Banner + 推荐列表）。
     *
     * 将 API 返回的 Banner 与书籍列表合并为 CartoonIndexItem 列表：
     * 有 Banner 时首项为 Banner（类别 "4"），随后为类别 "5" 的占位项，其余为书籍列表。
     *
     * @param callback 回调接口，成功时返回合并后的列表，失败时返回错误信息
     */
    @JvmStatic
    fun loadHomeIndex(callback: DataCallback<List<CartoonIndexItem?>?>?) {
        DeviceInfo.createDefaultService().create(CartoonApi::class.java).getIndexList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AnyApiObserver() {
                override fun onResponseError(response: AnyResultData) {
                    callback?.onError(
                        response.code, response.error()
                    )
                }

                override fun onResponseSuccess(response: AnyResultData) {
                    // A null data object makes bookList null, which takes the empty branch below.
                    val indexData = response.data as CartoonIndex?
                    val bookList = indexData?.book_list
                    if (bookList.isNullOrEmpty()) {
                        callback?.onError(0, "data empty")
                        return
                    }
                    // The header items are placed by inserting at index 0, so the "5" item is
                    // added first and a "4" item carrying the banners is then pushed in front of
                    // it. Example: one banner list and two books give 4, 5, book1, book2; with no
                    // banners the result is 5, book1, book2.
                    val dataList = ArrayList<CartoonIndexItem>()
                    val category = CartoonIndexItem()
                    category.item_category = "5"
                    dataList.add(0, category)
                    // A missing banners wrapper and an empty banner list are treated alike, and in
                    // both cases no "4" item is added.
                    val banners = indexData?.banners?.banners
                    if (!banners.isNullOrEmpty()) {
                        val banner = CartoonIndexItem()
                        banner.item_category = "4"
                        banner.banners = banners
                        dataList.add(0, banner)
                    }
                    // Books are appended after the header items in the order the server sent them.
                    for (book in bookList) {
                        dataList.add(book)
                    }
                    callback?.onSuccess(dataList)
                }
            })
    }
}
