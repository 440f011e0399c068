/*
 * Declares the cartoon endpoints as a Retrofit interface. Each method POSTs and returns an RxJava
 * Observable of ResultData with the parsed body. Methods marked FormUrlEncoded send their
 * arguments as form fields, and the rest post no fields. List endpoints wrap their items in
 * ResultDataList.
 */
package app.book

import com.renritia.entity.BookDetailNet
import com.renritia.entity.CartoonIndex
import com.renritia.entity.CartoonItem
import com.renritia.entity.ChapterData
import com.renritia.net.entity.ResultData
import com.renritia.net.entity.ResultDataList

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CartoonApi {
    /**
     * 获取首页列表
     */
    @POST("user/new_index_list")
    fun getIndexList(): Observable<ResultData<CartoonIndex?>>

    @FormUrlEncoded
    @POST("user/cartoon_detail")
    fun getCartoonDetail(@Field("book_id") bookId: String?): Observable<ResultData<BookDetailNet?>>

    @POST("user/cartoon_like")
    fun getLikeList(): Observable<ResultData<ResultDataList<CartoonItem?>?>>

    @POST("user/cartoon_blood_list")
    fun getBloodList(): Observable<ResultData<ResultDataList<CartoonItem?>?>>

    @FormUrlEncoded
    @POST("user/cartoon_chapter")
    fun getCartoonChapter(
        @Field("book_id") bookId: String?,
        @Field("chapter_id") chapterId: String?
    ): Observable<ResultData<ChapterData?>>

    /**
     * The caller supplies every form field, such as the category or page keys, in the map.
     */
    @FormUrlEncoded
    @POST("user/cartoon_cate")
    fun getCartoonCategories(@FieldMap params: Map<String, String>): Observable<ResultData<ResultDataList<CartoonItem?>?>>
}
