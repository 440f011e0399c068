/*
 * Supplies book lists, book details, chapter lists and chapter images, either by forwarding to
 * app.book.BookRepository when AppState reports the app online, or by parsing JSON bundled in
 * assets when it is not. Asset text comes through loadJsonText, which by default passes the name
 * to Core.typeJson and Base64-decodes the result. Gson or kotlinx.serialization then maps that
 * text into ResultData or ResultDataList wrappers. Offline list loaders parse on Dispatchers.IO
 * and deliver to the callback on Dispatchers.Main, while the config loaders, loadAllBooks and
 * loadChapters return synchronously on the calling thread. The loading flag and loadingKey are
 * state that only loadCategory reads and writes.
 */
package app.util

import android.content.Context
import android.util.Base64
import callback.DataCallback
import app.session.AppState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kotlin.Core
import com.renritia.entity.AppJson
import com.renritia.entity.Book
import com.renritia.entity.BookDetail
import com.renritia.entity.CartoonIndexItem
import com.renritia.entity.CartoonItem
import com.renritia.entity.Chapter
import com.renritia.entity.ChapterData
import com.renritia.entity.Config
import com.renritia.entity.HomeBookData
import com.renritia.entity.Image
import com.renritia.entity.TaskConfig
import com.renritia.net.entity.ResultData
import com.renritia.net.entity.ResultDataList
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

object BookRepository {

    /** 防抖：当前是否正在加载，避免重复请求 */
    private var loading = false

    /** The category and sort of the load in flight; only a repeat of that load is dropped. */
    private var loadingKey: String? = null

    /** 读取 assets/json 下的资源（支持纯文本或 Base64） */
    fun loadJsonText(name: String, dir: String = "json/", needBase: Boolean = true, context: Context = AppState.instance.context): String {
        // With needBase true, dir is ignored and the name goes straight to decodeAsset. Otherwise
        // the path is dir + name + ".json", so name "task" with the default dir opens
        // json/task.json, and its bytes are read as UTF-8.
        return if (needBase) {
            decodeAsset(name, context)
        } else {
            val input = context.assets.open("$dir$name.json")
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()
            String(buffer, Charsets.UTF_8)
        }
    }

    /**
     * Core.typeJson supplies Base64 text for the given name, which is decoded with the DEFAULT
     * flags and read as UTF-8; every loader that calls loadJsonText with default arguments goes
     * through here.
     */
    fun decodeAsset(name: String, context: Context): String {
        val encodedString = Core.typeJson(context, name)
        val decodedByteArray = Base64.decode(encodedString, Base64.DEFAULT)
        return String(decodedByteArray, Charsets.UTF_8)
    }

    /** 任务配置：task.json */
    fun loadTaskConfig(): TaskConfig {
        // ignoreUnknownKeys lets the asset carry fields that TaskConfig does not declare; the read
        // and parse run on the caller's thread.
        val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
        return json.decodeFromString(TaskConfig.serializer(), loadJsonText("task"))
    }

    /** 其他配置：json.json */
    fun loadAppJson(): AppJson {
        val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
        return json.decodeFromString(AppJson.serializer(), loadJsonText("json"))
    }

    /** 分类列表：all.json */
    fun loadCategory(
        cate: String,
        isPublish: String,
        callback: DataCallback<List<Book?>?>?,
    ) {
        // A call is dropped, with no callback at all, only while a load with the same key is in
        // flight. With "a|1" loading, a second ("a","1") returns here, but ("b","1") goes on and
        // replaces the key.
        if (loading && loadingKey == "$cate|$isPublish") return
        loading = true
        loadingKey = "$cate|$isPublish"
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadCategory(
                cate,
                isPublish,
                object : DataCallback<Any?> {
                    override fun onError(code: Int, error: String) {
                        loading = false
                        callback?.onError(code, error)
                    }

                    override fun onSuccess(data: Any?) {
                        loading = false
                        val result = ArrayList<Book?>()
                        // The online result arrives untyped, so it is cast to a list of
                        // CartoonItem and each item is converted with Book().build; a null result
                        // gives an empty list, not null.
                        val list = data as List<CartoonItem>?
                        list?.forEach { item -> result.add(Book().build(item)) }
                        callback?.onSuccess(result)
                    }
                }
            )
            return
        }
        // The offline fallback parses all.json on the IO dispatcher and hands the result to the
        // callback on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // 解析 json 字符串
            val type: Type = object : TypeToken<ResultDataList<Book>>() {}.type
            val  result = Gson().fromJson<ResultDataList<Book>>(
                loadJsonText("all"), type
            )
            // Stored order is kept only when both filters are empty: cate="" with isPublish=""
            // returns all.json as stored, while cate="x" shuffles it. The filters are not
            // otherwise applied to the asset list.
            if ("" != cate||"" != isPublish) {
                result.list = result.list?.shuffled()
            }
            withContext(Dispatchers.Main) {
                val list = result.list
                // loading is cleared on the main thread just before the callback, so a repeat call
                // made from inside the callback is not dropped.
                loading = false
                callback?.onSuccess(list)
            }
        }
    }

    /** 书籍详情：detail.json，并补齐章节 */
    fun loadBookDetail(millis: Long, book: Book?, callback: DataCallback<BookDetail?>?) {
        // A null book is reported as error code 0 with message "null" before any online or offline
        // work starts.
        if (book == null) {
            callback?.onError(0, "null")
            return
        }
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadBookDetail(book.id!!,callback)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // millis delays the offline result by that many milliseconds before parsing begins.
            delay(millis)
            val type: Type = object : TypeToken<ResultData<BookDetail>>() {}.type
            val result = Gson().fromJson<ResultData<BookDetail>>(
                loadJsonText("detail"), type
            )
            // detail.json acts as a shared template. The id, title, cover, description, read count
            // and category are overwritten from the passed book, and chapters come from
            // loadChapters, which runs synchronously inside this IO coroutine.
            result.data?.bookId = book.id
            result.data?.title = book.title
            result.data?.cover = book.cover
            result.data?.describe = book.describe
            result.data?.readNum = book.readNum
            result.data?.category = book.category
            result.data?.chapters = loadChapters(book.id)
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.data)
            }
        }
    }

    /** 首页索引聚合：index.json */
    fun loadHomeIndex(callback: DataCallback<List<HomeBookData?>?>?) {
        // There is no online branch here: the home index is always read from the index asset and
        // delivered on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val json = Json { ignoreUnknownKeys = true }
            val result: ResultDataList<HomeBookData> = json.decodeFromString(
                ResultDataList.serializer(HomeBookData.serializer()),
                loadJsonText("index")
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.list)
            }
        }
    }


    /**
     *   分类书籍 ： category.json   List<Book>
     */
    fun loadCategoryBooks(category: String?, callback: DataCallback<List<Book>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val json = Json { ignoreUnknownKeys = true }
            val result: ResultDataList<Book> = json.decodeFromString(
                ResultDataList.serializer(Book.serializer()),
                loadJsonText("category")
            )
            // The list keeps its stored order only when the requested category matches
            // appJson.categoryLike under TextChecks.isEqual; any other category gets a shuffled
            // copy.
            if (!TextChecks.isEqual(AppState.instance.appJson.categoryLike, category)) {
                result.list = result.list?.shuffled()
            }
            withContext(Dispatchers.Main) {
                val list = result.list
                callback?.onSuccess(list)
            }
        }
    }

    /** Home 分类索引：categoryIndex.json */
    fun loadCategoryIndex(category: String,  callback: DataCallback<List<CartoonItem?>?>?) {
        // Online, the category index reuses the online category loader with an empty second
        // argument.
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadCategory(category,"",callback)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val type: Type = object : TypeToken<ResultDataList<CartoonItem?>?>() {}.type
            val result = Gson().fromJson<ResultDataList<CartoonItem>>(
                loadJsonText("categoryIndex"), type
            )
            withContext(Dispatchers.Main) {
                // Offline returns at most six random entries: a 10-item list gives 6 picked in
                // random order, and a 4-item list gives all 4 shuffled. The category argument
                // plays no part offline.
                callback?.onSuccess(result.list?.shuffled()?.take(6))
            }
        }
    }

    /** 分类索引：indexOld.json(list[2]) */
    fun loadIndexItemsByCategory(category: String,
        callback: DataCallback<List<CartoonItem?>?>?
    ) {
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadCategory(category,"",callback)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val type: Type = object : TypeToken<ResultDataList<CartoonIndexItem?>?>() {}.type
            val result = Gson().fromJson<ResultDataList<CartoonIndexItem>>(
                loadJsonText("indexOld"), type
            )
            withContext(Dispatchers.Main) {
                // The offline list is the nested list of the third entry (index 2) in indexOld.
                callback?.onSuccess(result.list?.get(2)?.list)
            }
        }
    }

    /**  排行 ： changed.json
     */
    fun loadChangedBooks( callback: DataCallback<List<CartoonItem?>?>?) {
        if (AppState.instance.isOnline) {
            // Online, the ranking list stands in for the changed asset.
            app.book.BookRepository.loadRanking(callback)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val type: Type = object : TypeToken<ResultDataList<CartoonItem?>?>() {}.type
            val result = Gson().fromJson<ResultDataList<CartoonItem>>(
                loadJsonText("changed"), type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.list)
            }
        }
    }
    /** 首页索引：indexOld.json */
    fun loadIndexItems( callback: DataCallback<List<CartoonIndexItem?>?>?) {
        // Logs the online flag that picks between the online home index and the indexOld asset.
        CartoonLog.log(""+AppState.instance.isOnline)
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadHomeIndex(callback)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val type: Type = object : TypeToken<ResultDataList<CartoonIndexItem?>?>() {}.type
            val result = Gson().fromJson<ResultDataList<CartoonIndexItem>>(
                loadJsonText("indexOld"), type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.list)
            }
        }
    }

    /** 章节列表：Core.cartoon(id) 返回的 Base64 数据 */
    fun loadChapters(bookId: String?): List<Chapter>? {
        // Core.cartoon is given the book id as the integer from TextHelper.parseIntOrZero and
        // returns Base64 text, which is decoded as UTF-8 and parsed by Gson into chapters; all of
        // this runs on the calling thread.
        val encoded = Core.cartoon(AppState.instance.context, TextHelper.parseIntOrZero(bookId))
        val type = object : TypeToken<List<Chapter?>?>() {}.type
        val jsonStr = String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
        return Gson().fromJson(jsonStr, type)
    }

    /** 章节图片：在线接口或 Core.chapter() */
    fun loadChapter(bookId: String?, chapterOrder: String?, callback: DataCallback<List<Image?>?>?) {
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadChapter(bookId, chapterOrder, object : DataCallback<Any?> {
                override fun onError(code: Int, error: String) {
                    callback?.onError(code, error)
                }

                override fun onSuccess(data: Any?) {
                    // A null ChapterData or a null image list is reported as error 0 "empty";
                    // otherwise each entry becomes an Image through Image().build.
                    val chapterData = data as ChapterData?
                    if (chapterData?.list != null) {
                        val images = ArrayList<Image?>()
                        chapterData.list?.forEach { img -> images.add(Image().build(img)) }
                        callback?.onSuccess(images)
                    } else {
                        callback?.onError(0, "empty")
                    }
                }
            })
            return
        }
        val appJson = AppState.instance.appJson
        // The stored chapter number is looked up in MmkvStore under a key formed from
        // appJson.cartoonId and bookId.
        val lastChapter = MmkvStore.getInt(appJson.cartoonId!! + bookId)
        val gson = Gson()
        // 根据章节号读取一份加密的 JSON 数据

        val base64 =
            if (TextHelper.parseIntOrZero(chapterOrder) > 2) {
                val num = TextHelper.randomInRange(1, 2)
                Core.chapter(AppState.instance.context, num)
            } else {
                Core.chapter(AppState.instance.context, lastChapter!!)
            }

        CoroutineScope(Dispatchers.IO).launch {
            val type: Type = object : TypeToken<List<Image?>?>() {}.type
            // 使用 Base64 解码加密的 JSON 数据
            val chapterInfoList = gson.fromJson<List<Image?>?>(
                String(Base64.decode(base64, Base64.DEFAULT),Charsets.UTF_8),
                type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(chapterInfoList)
            }
        }
    }

    /** 私藏列表：private.json */
    fun loadPrivateBooks(isShuffle: Boolean, callback: DataCallback<List<Book?>?>?) {
        if (AppState.instance.isOnline) {
            // Online, the recommend list fills this result, and each item's chapters are also
            // copied onto the Book built from it.
            app.book.BookRepository.loadRecommendList(object : DataCallback<Any?> {
                override fun onError(code: Int, error: String) {
                    callback?.onError(code, error)
                }

                override fun onSuccess(data: Any?) {
                    val result = ArrayList<Book?>()
                    val list = data as List<CartoonItem>?
                    list?.forEach { item -> result.add(Book().build(item).also { it.chapters = item.chapters }) }
                    callback?.onSuccess(result)
                }
            })
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val type: Type = object : TypeToken<ResultDataList<Book?>?>() {}.type
            val result = Gson().fromJson<ResultDataList<Book>>(
                loadJsonText("private"), type
            )
            // isShuffle affects only the offline asset list; the online list keeps the order it
            // arrives in.
            if (isShuffle) {
                result.list = result.list?.shuffled()
            }
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.list)
            }
        }
    }

    /** 其他列表：other.json */
    fun loadOtherBooks( callback: DataCallback<List<Book>?>?, delay: Long) {
        if (AppState.instance.isOnline) {
            app.book.BookRepository.loadRanking(object : DataCallback<Any?> {
                override fun onError(code: Int, error: String) {
                    callback?.onError(code, error)
                }

                override fun onSuccess(data: Any?) {
                    val result = ArrayList<Book>()
                    val list = data as List<CartoonItem>?
                    list?.forEach { item -> result.add(Book().build(item)) }
                    callback?.onSuccess(result)
                }
            })
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // The offline list waits delay milliseconds and is always shuffled, while online
            // results pass through with neither a delay nor a shuffle.
            delay(delay)
            val type: Type = object : TypeToken<ResultDataList<Book?>?>() {}.type
            val result = Gson().fromJson<ResultDataList<Book>>(
                loadJsonText("other"), type
            )
            result.list = result.list?.shuffled()
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.list)
            }
        }
    }

    /** 全部列表：other.json（可打乱） */
    fun loadAllBooks(isShuffle: Boolean = true): List<Book>? {
        // Works like the offline branch of loadOtherBooks but returns synchronously: it reads the
        // same other asset on the calling thread and never checks isOnline.
        val json = Json { ignoreUnknownKeys = true }
        val result: ResultDataList<Book> = json.decodeFromString(
            ResultDataList.serializer(Book.serializer()),
            loadJsonText("other")
        )
        if (isShuffle) {
            result.list = result.list?.shuffled()
        }
        return result.list
    }

    /** 更多列表：more.json（打乱） */
    fun loadMoreBooks(type: String?, callback: DataCallback<List<Book?>?>?) {
        // Always reads the more asset regardless of isOnline and delivers a shuffled list on the
        // main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val json = Json { ignoreUnknownKeys = true }
            val result: ResultDataList<Book> = json.decodeFromString(
                ResultDataList.serializer(Book.serializer()),
                loadJsonText("more")
            )
            result.list = result.list?.shuffled()
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result.list)
            }
        }
    }

    fun loadConfig(): Config {
        // Read synchronously like the other config loaders, with unknown keys in the config asset
        // ignored.
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString(Config.serializer(), loadJsonText("config"))

    }
}
