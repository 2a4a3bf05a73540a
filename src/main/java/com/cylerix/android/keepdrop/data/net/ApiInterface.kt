/*
 * Declares the Retrofit endpoints the app calls on its backend, every one as a POST that returns
 * an RxJava Observable. Retrofit generates the implementation, and with the RxJava adapter the
 * HTTP call runs when the Observable is subscribed, so an unsubscribed call sends nothing. The
 * response JSON is converted into the declared type, which for most endpoints is ResponseModel<T>
 * with T as the payload. Methods without a @Body parameter send an empty body, and
 * ShareHeaderInterceptor, when it is on the OkHttp client, swaps that for "{}" and adds the
 * signing headers.
 */
package com.cylerix.android.keepdrop.data.net

import com.cylerix.android.keepdrop.data.net.model.CategoryItems
import com.cylerix.android.keepdrop.data.net.model.FamilyModel
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.FeedbackModel
import com.cylerix.android.keepdrop.data.net.model.GameCenterCategoryList
import com.cylerix.android.keepdrop.data.net.model.GameCenterCategoryListRequest
import com.cylerix.android.keepdrop.data.net.model.GameCenterGameListRequest
import com.cylerix.android.keepdrop.data.net.model.HotAppsModel
import com.cylerix.android.keepdrop.data.net.model.HotAppsType
import com.cylerix.android.keepdrop.data.net.model.InstallPackageModel
import com.cylerix.android.keepdrop.data.net.model.PushSetTokenModel
import com.cylerix.android.keepdrop.data.net.model.QRCodeScanBody
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel
import com.cylerix.android.keepdrop.data.net.model.RecommentModel
import com.cylerix.android.keepdrop.data.net.model.RecommentPosModel
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFavoriteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFileModel
import com.cylerix.android.keepdrop.data.net.model.RequestTokenModel
import com.cylerix.android.keepdrop.data.net.model.ResponseAppConfigModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.ResponseTokenModel
import com.cylerix.android.keepdrop.data.net.model.ResponseUser
import com.cylerix.android.keepdrop.data.net.model.SequenceBody
import com.cylerix.android.keepdrop.data.net.model.VedioErrorBody
import com.cylerix.android.keepdrop.data.net.model.VedioFavSeqModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.data.net.model.VedioReportBody
import com.cylerix.android.keepdrop.data.net.model.VedioRequestBody
import com.cylerix.android.keepdrop.data.net.model.VersionModel
import com.cylerix.android.keepdrop.model.SetTokenModel

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiInterface {
    @POST("update/check")
    fun update(): Observable<ResponseModel<VersionModel>>

    /**
     * The only endpoint here whose result is not wrapped in ResponseModel, so callers read
     * PushSetTokenModel directly.
     */
    @POST("push/setToken")
    fun pushSetToken(@Body requestBody: SetTokenModel): Observable<PushSetTokenModel>

    /**
     * Takes no body, so the server can only tell the caller apart by what the interceptor adds,
     * such as the base device info and the token header.
     */
    @POST("user/getUserId")
    fun getUserId(): Observable<ResponseModel<ResponseUser>>

    @POST("feedback/submit")
    fun sendFeedback(@Body data: FeedbackModel): Observable<ResponseModel<Any>>

    @POST("recommend/list")
    fun getRecommandList(@Body data: RecommentPosModel): Observable<ResponseModel<RecommentModel>>

    @POST("favorite/add")
    fun addFavourite(@Body data: RequestAddImageModel): Observable<ResponseModel<Any>>

    @POST("favorite/del")
    fun deleteFavoriteList(@Body data: RequestDeleteImageModel): Observable<ResponseModel<Any>>

    @POST("favorite/list")
    fun getFavoriteList(@Body data: RequestFavoriteImageModel): Observable<ResponseModel<FavoriteModel>>

    @POST("file/token")
    fun getGCSToken(@Body data: RequestTokenModel): Observable<ResponseModel<ResponseTokenModel>>

    @POST("recommend/video/category/list")
    fun getRecommandVideoCategory(): Observable<ResponseModel<RecommendVedioModel>>

    /**
     * Sends just the RequestFileModel as a JSON body; no multipart parts are declared, so no file
     * bytes travel through this call.
     */
    @POST("file/success")
    fun uploadFile(@Body data: RequestFileModel): Observable<ResponseModel<Any>>

    /**
     * The payload is an untyped map, so callers must cast each value themselves.
     */
    @POST("i18nText/allLangText")
    fun getLaunguageList(): Observable<ResponseModel<HashMap<String, Any>>>

    @POST("recommend/keep/family/list")
    fun getFamilyList(): Observable<ResponseModel<FamilyModel>>

    /**
     * A leading slash makes Retrofit resolve this path against the host root, dropping any path
     * segment in the base URL, unlike the relative paths used elsewhere.
     */
    @POST("/recommend/video/list")
    fun getRecommandVideoList(@Body data: VedioRequestBody): Observable<ResponseModel<VedioPageModel>>

    @POST("recommend/install/list")
    fun getRecommandInstallList(): Observable<ResponseModel<InstallPackageModel>>

    @POST("/favorite/video/list")
    fun getFavVideoList(@Body data: SequenceBody): Observable<ResponseModel<VedioFavSeqModel>>

    @POST("/hot_app/list")
    fun hotApps(@Body data: HotAppsType): Observable<ResponseModel<HotAppsModel>>

    @POST("/qr_code/scan")
    fun qrCodeScan(@Body data: QRCodeScanBody): Observable<ResponseModel<Any>>

    @POST("app/config")
    fun getAppConfig(): Observable<ResponseModel<ResponseAppConfigModel>>

    @POST("/recommend/video/report")
    fun reprotVideo(@Body data: VedioReportBody): Observable<ResponseModel<Any>>

    /**
     * Hits the same endpoint with the same body type as addFavourite.
     */
    @POST("favorite/add")
    fun favVedio(@Body data: RequestAddImageModel): Observable<ResponseModel<Any>>

    /**
     * Hits the same endpoint with the same body type as deleteFavoriteList.
     */
    @POST("favorite/del")
    fun unFavVedio(@Body data: RequestDeleteImageModel): Observable<ResponseModel<Any>>

    @POST("/recommend/video/player/error/report")
    fun reportVedioError(@Body data: VedioErrorBody): Observable<ResponseModel<Any>>

    @POST("game/category/list")
    fun gameCenterCategoryList(@Body data: GameCenterCategoryListRequest): Observable<ResponseModel<GameCenterCategoryList>>

    @POST("game/list")
    fun gameCenterGameList(@Body data: GameCenterGameListRequest): Observable<ResponseModel<CategoryItems>>

    /**
     * Carries no body of its own, so the interceptor posts "{}" and signs that.
     */
    @POST("/client/run")
    fun clientRun(): Observable<ResponseModel<Any>>
}
