/*
 * Holds the user's favourite videos in memory as an id set and an ordered list, mirrored to
 * SharedPreferences through SPHelper together with a sequence number. The static block loads the
 * stored state before first use. Each mutating method is synchronized on the class, changes memory
 * first, then writes all three keys asynchronously with saveToSP. The variants taking a sequence
 * also move seq to the reply's value, and setData applies a batch only when its starting sequence
 * matches, or is 0 for a full reload.
 */
package com.cylerix.android.keepdrop.vedio.util;

import com.cylerix.android.keepdrop.data.net.model.VedioPageModel;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoFavSP {

    public static final int CODE_FAVED_YET = -104;
    public static final int CODE_UNFAVED_YET = -103;

    /**
     * The set answers contains by id; the list keeps display order, newest first. Membership in
     * the set is by id, while list lookups and removals use VedioItem equality.
     */
    private static final Set<String> idsHashSet = Collections.synchronizedSet(new HashSet<>());
    private static final ArrayList<VedioPageModel.VedioItem> dataList = new ArrayList<>();
    /**
     * Sequence of the last applied change. 0 is what readSP yields when nothing is stored, and
     * setData treats a seqBefore of 0 as a full replacement.
     */
    private static volatile long seq = 0;
    private static boolean firstTimeClick;

    static {
        readSP();
        firstTimeClick = true;
    }

    public synchronized static long getSequence(){
        return seq;
    }

    /**
     * Returns a copy, so callers can iterate or change it without holding the class lock.
     */
    public synchronized static ArrayList<VedioPageModel.VedioItem> getFavList(){
        return new ArrayList<>(dataList);
    }

    public synchronized static void setData(long seqBefore, long seqAfter,
                                            List<VedioPageModel.VedioItem> dataToAdd,
                                            List<VedioPageModel.VedioItem> dataToRemove,
                                            final Set<String> idsHashSetToAdd,
                                            final Set<String> idsHashSetToRemove){
        // A batch is applied only if it starts from the current sequence; a seqBefore of 0 instead
        // wipes both collections first, so the batch becomes the whole state. Any other mismatch
        // leaves everything unchanged and nothing is saved.
        if(seqBefore==seq || seqBefore==0) {
            if (seqBefore == 0) {
                dataList.clear();
                idsHashSet.clear();
            }

            seq = seqAfter;
            
            if (null != dataToRemove) dataList.removeAll(dataToRemove);
            
            if (null != idsHashSetToRemove) idsHashSet.removeAll(idsHashSetToRemove);

            if (null != dataToAdd && dataToAdd.size() > 0) {
                // Walking backwards while inserting at index 0 keeps the batch's own order ahead
                // of older items: with [X] and dataToAdd [A, B], B gives [B, X], then A gives [A,
                // B, X].
                for (int index = dataToAdd.size() - 1; index >= 0; index--) {
                    VedioPageModel.VedioItem vedioItem = dataToAdd.get(index);
                    if (!dataList.contains(vedioItem))
                        dataList.add(0, vedioItem);  // 保证恢复的数据是有序的 最先最上面
                }
            }
            
            if (null != idsHashSetToAdd) idsHashSet.addAll(idsHashSetToAdd);

            saveToSP();
        }
    }

    public static boolean contains(String id){
        return idsHashSet.contains(id);
    }

    public synchronized static void addFav(long seqReply, VedioPageModel.VedioItem vedioItem){
        // seq moves to the reply's value even when the item was already a favourite, and the state
        // is saved if either the sequence or the contents changed.
        boolean changed = seq!=seqReply;
        seq = seqReply;

        boolean added = false;
        if (!idsHashSet.contains(vedioItem.getId())) {
            idsHashSet.add(vedioItem.getId());
            dataList.add(0, vedioItem); // 新来的放第一个，这样点开来列表可以按时间倒序排列
            added = true;
        }
        if (changed || added)
            saveToSP();
    }

    /**
     * Leaves seq untouched and saves only when the id was new.
     */
    public synchronized static void addFav(VedioPageModel.VedioItem vedioItem) {
        if (!idsHashSet.contains(vedioItem.getId())) {
            idsHashSet.add(vedioItem.getId());
            if (!dataList.contains(vedioItem))
                dataList.add(0, vedioItem); // 新来的放第一个，这样点开来列表可以按时间倒序排列
            saveToSP();
        }
    }

    public synchronized static void setSeq(Long seqNew) {
        seq = seqNew;

        SPHelper.getInstance().setLongAsync("FAV_VEDIO_SEQ_LONG", seq);
    }

    /**
     * Mirrors the sequenced addFav: the item is dropped from both collections if its id is
     * present, and a sequence change alone is still persisted.
     */
    public synchronized static void removeFav(long seqReply, VedioPageModel.VedioItem vedioItem) {
        boolean changed = seq!=seqReply;
        seq = seqReply;

        boolean removed = false;
        if (idsHashSet.contains(vedioItem.getId())) {
            idsHashSet.remove(vedioItem.getId());
            dataList.remove(vedioItem);
            removed = true;
        }
        if (changed || removed)
            saveToSP();
    }

    public synchronized static void removeFav(VedioPageModel.VedioItem vedioItem) {
        if (idsHashSet.contains(vedioItem.getId())) {
            idsHashSet.remove(vedioItem.getId());
            dataList.remove(vedioItem);
            saveToSP();
        }
    }

    private static void saveToSP() {
        SPHelper.getInstance().setLongAsync("FAV_VEDIO_SEQ_LONG", seq);
        SPHelper.getInstance().putStringSetAsync("FAV_VEDIO_IDS_HASH_SET", idsHashSet);

        String newJson = new Gson().toJson(dataList);
        SPHelper.getInstance().setStringAsync("FAV_VEDIO_LIST_JSON", newJson);
    }

    private static void readSP() {
        firstTimeClick = SPHelper.getInstance().getBoolean("FAV_VEDIO_FIRST_TIME_CLICK_BOOL", true);
        seq = SPHelper.getInstance().getLong("FAV_VEDIO_SEQ_LONG", 0);

        Set<String> idSetOld = SPHelper.getInstance().getStringSet("FAV_VEDIO_IDS_HASH_SET");
        idsHashSet.clear();
        if (null != idSetOld) {
            idsHashSet.addAll(idSetOld);
        }
        
        String jsonListOld = SPHelper.getInstance().getString("FAV_VEDIO_LIST_JSON", null);
        // Gson returns null for the null JSON of a first run, which the size check below covers.
        List<VedioPageModel.VedioItem> listOld = new Gson().fromJson(jsonListOld, new TypeToken<List<VedioPageModel.VedioItem>>(){}.getType());

        dataList.clear();
        if (null != listOld && listOld.size() > 0) {
            // Same backward front-insertion as in setData, which keeps the stored order and drops
            // repeats: [A, B, A] is rebuilt as [B, A].
            for (int index = listOld.size() - 1; index >= 0; index--) {
                VedioPageModel.VedioItem vedioItem = listOld.get(index);
                if (!dataList.contains(vedioItem))
                    dataList.add(0, vedioItem); // 保证最新的是第一个显示
            }
        }
    }

    public static boolean isFirstTimeClick() {
        // Returns true at most once per flag value, and only while seq is still 0. In either
        // branch the stored flag is cleared, so later launches read false.
        if (seq==0 && firstTimeClick) {
            firstTimeClick = false;
            SPHelper.getInstance().setBooleanAsync("FAV_VEDIO_FIRST_TIME_CLICK_BOOL", false);
            return true;
        } else if (firstTimeClick) {
            SPHelper.getInstance().setBooleanAsync("FAV_VEDIO_FIRST_TIME_CLICK_BOOL", false);
        }
        return false;
    }
}
