/*
 * Static helpers for the favorites screen that turn millisecond timestamps into day labels or date
 * strings, and remove deleted images from two in-memory list shapes. The day-label methods format
 * with SimpleDateFormat in the default time zone, reparse to strip the time of day, and count
 * whole days back from today's midnight. deleteLocalImages works on a flat list of header entries
 * (item type 1) and image entries (item type 2) linked by parent id; deleteSelectImages works on
 * DateImagesBean groups. Both change the caller's list in place, and a false return can come after
 * some items were already removed.
 */
package com.cylerix.android.keepdrop.account.favorite.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.account.favorite.bean.DateImagesBean;
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean;
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel;
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel;
import com.cylerix.android.keepdrop.util.TimeUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FavoriteUtil {

    public static final String TAG = FavoriteUtil.class.getSimpleName();
    public Context context;

    public FavoriteUtil(Context context) {
        this.context = context;
    }

    /**
     * 获取当前系统时间戳
     */
    public static long getTimeStamp() {
        return TimeUtil.getTimeStamp();
    }


    /**
     * 处理时间
     */
    public static String handleDate(long time, Context context) {

        // Without a context there is no way to read the today/yesterday string resources, so an
        // empty string is returned.
        if (context == null) {
            return "";
        }

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, so
        // concurrent callers never share one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        try {
            // Formatting and then parsing with a day-only pattern truncates to local midnight, so
            // 15:30 on a day becomes 00:00 of that day and the subtraction below counts calendar
            // days.
            Date curDate = sdf.parse(sdf.format(date));
            Date needCompareDate = sdf.parse(sdf.format(new Date()));
            long beginTime = curDate.getTime();
            long nowTime = needCompareDate.getTime();

            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int. The quotient is
            // rounded to the nearest whole day.
            long betweenDays = Math.round((nowTime - beginTime) / (1000.0 * 60 * 60 * 24));

            // Rounding absorbs 23- or 25-hour days at daylight-saving changes, since 23h/24h =
            // 0.958 rounds to 1. A difference of 0 means today, and a future timestamp gives a
            // negative value that also lands here as today.
            if (betweenDays < 1) {
                Log.i(TAG, "is today");

                return context.getString(R.string.text_today);
            } else if (betweenDays == 1) {
                Log.i(TAG, "is yesterday");
                return context.getString(R.string.text_yesterday);
            } else {
                Log.i(TAG, "no today no yesterday");
                // Dates two or more days back yield an empty string here, whereas getDate falls
                // back to a formatted date.
                return "";
            }
        } catch (Exception e) {
            // A parse failure is only logged and falls through to the empty-string return below.
            Log.i(TAG, "handleDate has error");
            e.printStackTrace();
        }

        return "";
    }

    public final static String YEAR = "yyyy";
    public final static String MONTH = "MM";
    public final static String DAY = "dd";

    //毫秒级时间戳转换为日期字符串
    public static String stampToDate(Long time, Context context) {
        String res;
        // A null context is only logged, because formatting does not need it and the date is still
        // returned.
        if (context == null) {
            Log.e(TAG, "context is null");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //这种表达式显示为(2018-01-08)
        // A null time throws NullPointerException here when the Long is unboxed.
        Date date = new Date(time);
        res = simpleDateFormat.format(date);
        return res;
    }

    //毫秒级时间戳转换为日期字符串，今天和昨天显示为对应文字
    public static String getDate(long time, Context context) {

        if (context == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        try {
            Date curDate = sdf.parse(sdf.format(date));
            Date needCompareDate = sdf.parse(sdf.format(new Date()));
            long beginTime = curDate.getTime();
            long nowTime = needCompareDate.getTime();

            // This is the same midnight-to-midnight day count as handleDate, with the same
            // rounding.
            long betweenDays = Math.round((nowTime - beginTime) / (1000.0 * 60 * 60 * 24));

            if (betweenDays < 1) {
                Log.i(TAG, "is today");
                return context.getString(R.string.text_today);
            } else if (betweenDays == 1) {
                Log.i(TAG, "is yesterday");
                return context.getString(R.string.text_yesterday);
            } else {
                Log.i(TAG, "no today no yesterday");
                // Dates at least two days old get the plain yyyy-MM-dd string from stampToDate
                // instead of a label.
                return stampToDate(time, context);
            }
        } catch (Exception e) {
            Log.i(TAG, "handleDate has error");
            e.printStackTrace();
        }

        return "";
    }

    //毫秒级时间戳转换为日期字符串
    public static String stampToDateStr(Long time, Context context) {
        String res;
        if (context == null) {
            Log.e(TAG, "context is null");
        }
        SimpleDateFormat simpleDateFormat;
        // HH is the 24-hour clock, so 9:05 pm prints as 21:05 after the date and two spaces.
        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm"); // yyyy.MM.dd  HH:mm
        Date date = new Date(time);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 从列表中删除选中的图片，重新计算每个headBean下的图片数量，并删除没有图片的headBean
     *
     * @param requestDeleteImageModel 要删除的图片
     * @param dateImagesBeans         headBean与图片混合的列表
     */
    public static boolean deleteLocalImages(RequestDeleteImageModel requestDeleteImageModel, ArrayList<MultiItemEntity> dateImagesBeans) {

        // A null request, or a null or empty list, is rejected before anything is touched, so
        // false here means nothing changed.
        if (requestDeleteImageModel == null || dateImagesBeans == null || dateImagesBeans.size() == 0) {
            Log.i(TAG, "deleteSelectImages requestDeleteImageModel == null || dateImagesBeans == null || dateImagesBeans.size() == 0");
            return false;
        }
        List<RequestDeleteImageModel.Image> ids = requestDeleteImageModel.getIds();
        if (ids == null || ids.size() == 0) {
            Log.i(TAG, "ids == null || ids.size() == 0");
            return false;
        }

        //1、删除图片
        Iterator<MultiItemEntity> iterator = dateImagesBeans.iterator();
        // Phase one walks with an explicit Iterator so matched images can be removed during the
        // scan without a ConcurrentModificationException. Each image is compared against every
        // requested id.
        while (iterator.hasNext()) {
            MultiItemEntity multiItemEntity = iterator.next();
            if (multiItemEntity == null) {
                continue;
            }
            // 2 为图片类型
            if (2 != multiItemEntity.getItemType()) {
                continue;
            }
            // The cast assumes every entry that reports type 2 is a FavoriteModel.Image; any other
            // class reporting that type would throw ClassCastException.
            FavoriteModel.Image image = (FavoriteModel.Image) multiItemEntity;
            for (int j = 0; j < ids.size(); j++) {
                RequestDeleteImageModel.Image deleteImage = ids.get(j);
                // A null id entry aborts the whole call with false, even though images checked
                // earlier may already be gone from the list.
                if (deleteImage == null || image == null) {
                    Log.i(TAG, "j is " + j + "deleteImage == null || image == null");

                    return false;
                }
                String deleteId = deleteImage.getId();
                String imageId = image.getId();
                Log.i(TAG, "j is " + j + "deleteId is:" + deleteId + " imageId is:" + imageId);

                if (TextUtils.isEmpty(deleteId) || TextUtils.isEmpty(imageId)) {
                    Log.i(TAG, "j is " + j + "TextUtils.isEmpty(deleteId) || TextUtils.isEmpty(imageId)");
                    return false;
                }
                // Breaking after the first match means each image is removed at most once, and a
                // repeated id in the request does no harm.
                if (deleteId.equals(imageId)) {
                    Log.i(TAG, "will delete image and imageId is:" + imageId);
                    iterator.remove();
                    break;
                }
            }
        }

        //2、重新给headBean的numbers赋值
        List<String> deleteHeadIds = new ArrayList<>();
        // Phase two counts, for every header, the images anywhere in the list whose parentId
        // equals the header's id, using a scan over headers times entries. It writes the count to
        // the header and queues headers with no images for removal.
        for (int i = 0; i < dateImagesBeans.size(); i++) {
            MultiItemEntity multiItemEntity = dateImagesBeans.get(i);
            if (multiItemEntity == null) {
                continue;
            }
            // 1 为headBean类型
            if (1 != multiItemEntity.getItemType()) {
                continue;
            }
            HeadBean headBean = (HeadBean) multiItemEntity;
            String headId = headBean.getId();
            // A header without an id cannot match any image, so it keeps its old count and is
            // never removed.
            if (TextUtils.isEmpty(headId)) {
                continue;
            }
            boolean hasChildren = false;
            int numbers = 0;
            for (int j = 0; j < dateImagesBeans.size(); j++) {
                MultiItemEntity multiItemEntity1 = dateImagesBeans.get(j);
                if (multiItemEntity1 == null) {
                    continue;
                }
                if (2 != multiItemEntity1.getItemType()) {
                    continue;
                }
                FavoriteModel.Image image = (FavoriteModel.Image) multiItemEntity1;
                // Images are matched by parentId, not by their position in the list, so an image
                // that sits after one header but names another is counted for the other.
                if (headId.equals(image.getParentId())) {
                    numbers++;
                    hasChildren = true;
                }
            }
            Log.i(TAG, "needDeleteHead is:" + hasChildren);

            if (!hasChildren) {
                deleteHeadIds.add(headId);
            }
            Log.i(TAG, "numbers is:" + numbers);

            // The count is set even on headers about to be removed. For example, a header with 3
            // images and one deleted now shows 2; with all 3 deleted it shows 0 and is queued.
            headBean.setNumbers(numbers);
        }

        Log.i(TAG, "deleteHeadIds toString is:" + deleteHeadIds.toString());
        Log.i(TAG, "deleteHeadIds size is:" + deleteHeadIds.size());

        //3、删除没有子节点的headBean
        if (deleteHeadIds.size() > 0) {
            // Phase three runs only after counting, so removals cannot shift the indices used by
            // the indexed loop above. Each queued id starts a fresh scan.
            for (int i = 0; i < deleteHeadIds.size(); i++) {
                String deleteHeadId = deleteHeadIds.get(i);
                Iterator<MultiItemEntity> iterator1 = dateImagesBeans.iterator();
                while (iterator1.hasNext()) {
                    MultiItemEntity multiItemEntity = iterator1.next();
                    if (multiItemEntity == null) {
                        continue;
                    }
                    if (1 != multiItemEntity.getItemType()) {
                        continue;
                    }
                    HeadBean headBean = (HeadBean) multiItemEntity;
                    if (deleteHeadId.equals(headBean.getId())) {
                        iterator1.remove();
                        // Only the first header with this id is removed per pass. If two empty
                        // headers share an id, the id is queued twice, so the second pass removes
                        // the second header.
                        break;
                    } else {
                        Log.i(TAG, "deleteHeadId  != headBean.getId()");
                    }
                }

            }
        }
        // The result is true even when no requested id matched any image.
        return true;
    }

    /**
     * 从每个DateImagesBean的图片集合中删除选中的图片；某组图片被删空时移除该组并返回
     *
     * @param requestDeleteImageModel 要删除的图片
     * @param dateImagesBeans         按日期分组的图片
     */
    public static boolean deleteSelectImages(RequestDeleteImageModel requestDeleteImageModel, ArrayList<DateImagesBean> dateImagesBeans) {

        // These are the same input checks as deleteLocalImages, and false at this point means
        // nothing changed.
        if (requestDeleteImageModel == null || dateImagesBeans == null || dateImagesBeans.size() == 0) {
            Log.i(TAG, "deleteSelectImages requestDeleteImageModel == null || dateImagesBeans == null || dateImagesBeans.size() == 0");
            return false;
        }
        List<RequestDeleteImageModel.Image> ids = requestDeleteImageModel.getIds();
        if (ids == null || ids.size() == 0) {
            Log.i(TAG, "ids == null || ids.size() == 0");

            return false;
        }
        // Each group's image list is filtered in place. A null group aborts with false, while a
        // group whose image list is null is skipped.
        for (int i = 0; i < dateImagesBeans.size(); i++) {
            DateImagesBean dateImagesBean = dateImagesBeans.get(i);
            if (dateImagesBean == null) {
                Log.i(TAG, "i is " + i + "dateImagesBean == null");
                return false;
            } else {

                List<FavoriteModel.Image> images = dateImagesBean.getImages();
                if (images == null) {
                    Log.i(TAG, "images is null");
                    continue;
                }
                Log.i(TAG, "before images size is:" + images.size());
                Log.i(TAG, "before images toString is:" + images.toString());
                Iterator<FavoriteModel.Image> iterator = images.iterator();
                while (iterator.hasNext()) {
                    FavoriteModel.Image image = iterator.next();
                    for (int j = 0; j < ids.size(); j++) {
                        RequestDeleteImageModel.Image deleteImage = ids.get(j);
                        // A null entry on either side aborts with false, after any removals
                        // already made in earlier groups or earlier images.
                        if (deleteImage == null || image == null) {
                            Log.i(TAG, "j is " + j + "deleteImage == null || image == null");

                            return false;
                        }
                        String deleteId = deleteImage.getId();
                        String imageId = image.getId();
                        Log.i(TAG, "j is " + j + "deleteId is:" + deleteId + " imageId is:" + imageId);

                        if (TextUtils.isEmpty(deleteId) || TextUtils.isEmpty(imageId)) {
                            Log.i(TAG, "j is " + j + "TextUtils.isEmpty(deleteId) || TextUtils.isEmpty(imageId)");
                            return false;
                        }
                        if (deleteId.equals(imageId)) {
                            Log.i(TAG, "will delete image and imageId is:" + imageId);
                            iterator.remove();
                            break;
                        }
                    }
                }
                Log.i(TAG, "after images size is:" + images.size());
                Log.i(TAG, "after images toString is:" + images.toString());
                // The same list and bean objects are stored back, because the iterator has already
                // changed the list the bean holds.
                dateImagesBean.setImages(images);
                // An emptied group is removed and the method returns at once, so groups after it
                // are not filtered in this call. For example, with groups A, B and C and A
                // emptied, B and C keep their selected images.
                if (images.size() == 0) {
                    dateImagesBeans.remove(i);
                    return true;
                } else {
                    dateImagesBeans.set(i, dateImagesBean);
                }
            }
        }
        // The result is true once every group is processed, whether or not any id matched.
        return true;
    }

}
