/*
 * Wraps a Retrofit-generated ApiInterface in one shared object so callers get each endpoint as an
 * RxJava Observable, mostly of a ResponseModel. Most members forward straight to apiService; a few
 * first build the request body from plain arguments. getVideoPage is the only member that reshapes
 * a response: it uses map to fill paging fields and build a combined allItems list. Every call
 * goes through the single apiService instance created in the object's initializer.
 */
package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.data.net.ApiInterface
import com.cylerix.android.keepdrop.data.net.model.CategoryItems
import com.cylerix.android.keepdrop.data.net.model.FamilyModel
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.FeedbackModel
import com.cylerix.android.keepdrop.data.net.model.GameAlbumModel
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
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModelItem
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
import io.reactivex.functions.Function

object ApiManager {
    /**
     * Created once in the object's initializer and shared by every member below.
     */
    private val apiService: ApiInterface = RetrofitManager.retrofit.create(ApiInterface::class.java)

    /**
     * This is a getter, not a stored value: each read calls apiService.getUserId() again and
     * returns a fresh Observable. The same holds for familyList, launguageList,
     * recommandInstallList and recommandVideoCategory.
     */
    val userId: Observable<ResponseModel<ResponseUser>> get() = apiService.getUserId()

    fun sendFeedback(requestBody: FeedbackModel): Observable<ResponseModel<Any>> = apiService.sendFeedback(requestBody)

    fun getGCSToken(requestBody: RequestTokenModel): Observable<ResponseModel<ResponseTokenModel>> = apiService.getGCSToken(requestBody)

    fun update(): Observable<ResponseModel<VersionModel>> = apiService.update()

    fun uploadFile(requestFileModel: RequestFileModel): Observable<ResponseModel<Any>> = apiService.uploadFile(requestFileModel)

    fun getFavoriteList(requestFavoriteImageModel: RequestFavoriteImageModel): Observable<ResponseModel<FavoriteModel>> = apiService.getFavoriteList(requestFavoriteImageModel)

    val familyList: Observable<ResponseModel<FamilyModel>> get() = apiService.getFamilyList()

    val launguageList: Observable<ResponseModel<HashMap<String, Any>>> get() = apiService.getLaunguageList()

    val recommandInstallList: Observable<ResponseModel<InstallPackageModel>> get() = apiService.getRecommandInstallList()

    /**
     * The argument is copied into RecommentPosModel.recommendPos, so it is sent as the
     * recommendation position whatever its name says.
     */
    fun getRecommandList(reportId: Int): Observable<ResponseModel<RecommentModel>> {
        val model = RecommentPosModel()
        model.recommendPos = reportId
        return apiService.getRecommandList(model)
    }

    val recommandVideoCategory: Observable<ResponseModel<RecommendVedioModel>> get() = apiService.getRecommandVideoCategory()

    /**
     * Fetches one page of videos and returns the response with allItems assembled. On client page
     * 1 the detail video comes first, then the page items, then at most one GameAlbumModel. page
     * is sent as a string and later written back into the response.
     */
    fun getVideoPage(category_id: String?, vedioId: String?, page: Int, client_page: Int, userCloseGame: Boolean = false): Observable<ResponseModel<VedioPageModel>> {
        // The flag is 1 only on the first client page of a request anchored on a given video. For
        // example, client_page 1 with vedioId set gives 1, client_page 2 gives 0, and a null
        // vedioId always gives 0.
        val ise = if (client_page == 1 && vedioId != null)
            1
        else
            0
        // map runs on each emitted response, changes its data in place and returns the same
        // ResponseModel instance.
        return apiService.getRecommandVideoList(VedioRequestBody(category_id, vedioId, page.toString(), client_page, ise)).map(Function<ResponseModel<VedioPageModel>, ResponseModel<VedioPageModel>> { vedioPageModelResponseModel ->
            if (vedioPageModelResponseModel.data != null) {
                // This uses the server's page and next_page, so it must run before the next step
                // overwrites page with the requested value. Equal values mean there is no further
                // page.
                vedioPageModelResponseModel.data.isHasMoreData = vedioPageModelResponseModel.data?.page != vedioPageModelResponseModel.data?.getNext_page()
            }
            vedioPageModelResponseModel.data?.page = page

            if (vedioPageModelResponseModel.data?.items != null) {
                // Every item is stamped with the requested page number set just above.
                val pmp = vedioPageModelResponseModel.data?.page ?: 1
                for (g in vedioPageModelResponseModel.data?.items!!) {
                    g.page = pmp
                }
            }
            // allItems is replaced rather than added to, so it holds only this response's entries.
            vedioPageModelResponseModel.data?.allItems = ArrayList()
            if (client_page == 1 && vedioPageModelResponseModel.data?.getVideo_detail() != null) {
                // The detail video is flagged and placed at index 0, so on client page 1 allItems
                // has one more entry than items.
                vedioPageModelResponseModel.data?.getVideo_detail()?.isDetailMan = true
                vedioPageModelResponseModel.data?.getAllItems()?.add(vedioPageModelResponseModel.data?.getVideo_detail())
            }
            if ((vedioPageModelResponseModel.data?.getItems()?.size ?: 0) > 0) {
                vedioPageModelResponseModel.data?.getAllItems()?.addAll(vedioPageModelResponseModel.data?.getItems()!!)
            }
            // Game albums are skipped entirely when a specific video was requested or when
            // userCloseGame is true.
            if (vedioId == null && !userCloseGame && (vedioPageModelResponseModel.data?.getGame_items()?.size ?: 0) > 0) {
                for (g in vedioPageModelResponseModel.data?.getGame_items()!!) {
                    // Each game item takes the requested category_id, the same value passed to the
                    // GameAlbumModel below.
                    g.category_id = category_id
                }
                // insert the game album at the server-given position, clamped to the list size
                val min = Math.min(Math.max(1, vedioPageModelResponseModel.data?.getGame_pos() ?: 1) - 1, vedioPageModelResponseModel.data?.allItems?.size ?: 0)
                // Example: game_pos 3 with 5 entries gives index 2. A missing or zero game_pos
                // gives index 0. game_pos 10 with 4 entries gives index 4, which appends at the
                // end.
                vedioPageModelResponseModel.data?.allItems?.add(min, GameAlbumModel(vedioPageModelResponseModel.data?.getGame_items(), category_id, client_page))
            }
            vedioPageModelResponseModel
        })
    }

    fun deleteFavoriteList(requestDeleteImageModel: RequestDeleteImageModel): Observable<ResponseModel<Any>> = apiService.deleteFavoriteList(requestDeleteImageModel)

    fun addFavourite(model: RequestAddImageModel): Observable<ResponseModel<Any>> = apiService.addFavourite(model)

    fun hotApps(type: Int): Observable<ResponseModel<HotAppsModel>> = apiService.hotApps(HotAppsType(type))

    fun getFavVideoList(sequence: Long): Observable<ResponseModel<VedioFavSeqModel>> {
        return apiService.getFavVideoList(SequenceBody(sequence))
    }

    fun addFavVedio(id: String?): Observable<ResponseModel<Any>> {
        // Builds a one-entry favourite request with type 2. A null id leaves the item's id at its
        // default instead of setting it.
        val model: RequestAddImageModel = RequestAddImageModel()
        val item: RequestAddImageModelItem = RequestAddImageModelItem()
        item.type = 2
        if (id != null) {
            item.id = id
        }
        model.ids.add(item)
        return apiService.favVedio(model)
    }

    fun reportVedioError(id: String, err: Int): Observable<ResponseModel<Any>> {
        return apiService.reportVedioError(VedioErrorBody(id, err))
    }

    /**
     * Mirrors addFavVedio with a one-entry delete list of type 2, but it assigns the id even when
     * it is null.
     */
    fun removeFavVedio(id: String?): Observable<ResponseModel<Any>> {
        val model = RequestDeleteImageModel()
        val images = ArrayList<RequestDeleteImageModel.Image>()
        val image = RequestDeleteImageModel.Image()
        image.type = 2
        image.id = id
        images.add(image)
        model.ids = images
        return apiService.unFavVedio(model)
    }

    fun reportVideo(vedioId: String?, type: Int, report_type: Int): Observable<ResponseModel<Any>> = apiService.reprotVideo(VedioReportBody(vedioId, type, report_type))

    fun gameCenterCategoryList(gameCenterCategoryListRequest: GameCenterCategoryListRequest): Observable<ResponseModel<GameCenterCategoryList>> {
        return apiService.gameCenterCategoryList(gameCenterCategoryListRequest)
    }

    fun gameCenterGameList(gameCenterGameListRequest: GameCenterGameListRequest): Observable<ResponseModel<CategoryItems>> {
        return apiService.gameCenterGameList(gameCenterGameListRequest)
    }

    fun getAppConfig(): Observable<ResponseModel<ResponseAppConfigModel>> {
        return apiService.getAppConfig()
    }

    fun clientRun(): Observable<ResponseModel<Any>> = apiService.clientRun()

    fun qrCodeScan(ip: String, port: Int, cid: String): Observable<ResponseModel<Any>> {
        // The fourth QRCodeScanBody field is always 1; ip, port and cid pass through unchanged.
        return apiService.qrCodeScan(QRCodeScanBody(ip, port, cid, 1))
    }

    /**
     * Unlike the other calls, this returns a PushSetTokenModel directly rather than one wrapped in
     * ResponseModel.
     */
    fun pushSetToken(setTokenModel: SetTokenModel): Observable<PushSetTokenModel> = apiService.pushSetToken(setTokenModel)
}
