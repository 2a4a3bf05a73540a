/*
 * Models one page of a video feed as fields that Gson fills by name: page numbers, the VedioItem
 * list, optional game entries with a position value, and an optional single video_detail item,
 * plus allItems and hasMoreData, which only the setters fill. Nested classes describe the pieces.
 * VedioItem is one video, GameItem is one game entry, and ThumbnailsEntity holds up to five
 * thumbnail size classes that share one height, url and width shape. Every class is Serializable
 * so a whole page can go through Java serialization. VedioItem's equality rests on its id alone,
 * and it reports one fixed view type to the list adapter library.
 */
package com.cylerix.android.keepdrop.data.net.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VedioPageModel implements Serializable {

    /**
     * page : 1
     * items : []
     */

    private int next_page;
    /**
     * An int paired with game_items; nothing in this class ties it to the size of either list.
     */
    private int game_pos;
    private List<GameItem> game_items;
    private int page;
    /**
     * Typed as List<Object>, so it can hold entries of any class; for Java serialization of the
     * page to succeed, each element must itself be Serializable.
     */
    private List<Object> allItems;

    /**
     * A single VedioItem kept apart from items; null unless the data or setVideo_detail supplies
     * one.
     */
    private VedioItem video_detail;

    /**
     * Gson builds this class through its implicit no-arg constructor, so this initializer runs and
     * the value stays false unless setHasMoreData changes it.
     */
    private boolean hasMoreData = false;

    /**
     * Null, not empty, when the reply has no items key, so check before iterating.
     */
    private List<VedioItem> items;

    public void setNext_page(int next_page) {
        this.next_page = next_page;
    }

    public void setGame_pos(int game_pos) {
        this.game_pos = game_pos;
    }

    public void setGame_items(List<GameItem> game_items) {
        this.game_items = game_items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setItems(List<VedioItem> items) {
        this.items = items;
    }

    public int getNext_page() {
        return next_page;
    }

    public int getGame_pos() {
        return game_pos;
    }

    public List<GameItem> getGame_items() {
        return game_items;
    }

    public int getPage() {
        return page;
    }

    public List<VedioItem> getItems() {
        return items;
    }

    /**
     * Has the same height, url and width shape as DefaultXEntity, HighEntity, MediumEntity and
     * StandardEntity. The five are still distinct classes, so an object of one cannot be placed in
     * another's slot in ThumbnailsEntity.
     */
    public static class MaxresEntity implements Serializable {
        /**
         * height : 720
         * width : 1280
         */

        private int height;
        private String url;
        private int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class ThumbnailsEntity implements Serializable {
        /**
         * default : {"height":90,"width":120}
         * high : {"height":360,"width":480}
         * maxres : {"height":720,"width":1280}
         * medium : {"height":180,"width":320}
         * standard : {"height":480,"width":640}
         */

        @SerializedName("default")
        private DefaultXEntity defaultX;
        private HighEntity high;
        private MaxresEntity maxres;
        private MediumEntity medium;
        private StandardEntity standard;

        /**
         * The setter and getter keep the Java name defaultX; only the JSON side uses the key
         * default.
         */
        public void setDefaultX(DefaultXEntity defaultX) {
            this.defaultX = defaultX;
        }

        public void setHigh(HighEntity high) {
            this.high = high;
        }

        public void setMaxres(MaxresEntity maxres) {
            this.maxres = maxres;
        }

        public void setMedium(MediumEntity medium) {
            this.medium = medium;
        }

        public void setStandard(StandardEntity standard) {
            this.standard = standard;
        }

        public DefaultXEntity getDefaultX() {
            return defaultX;
        }

        public HighEntity getHigh() {
            return high;
        }

        public MaxresEntity getMaxres() {
            return maxres;
        }

        public MediumEntity getMedium() {
            return medium;
        }

        public StandardEntity getStandard() {
            return standard;
        }
    }

    /**
     * The class behind the JSON key default; same shape as the other four size classes.
     */
    public static class DefaultXEntity implements Serializable {
        /**
         * height : 90
         * width : 120
         */

        private int height;
        private String url;
        private int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class HighEntity implements Serializable {
        /**
         * height : 360
         * width : 480
         */

        private int height;
        private String url;
        private int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class MediumEntity implements Serializable {
        /**
         * height : 180
         * width : 320
         */

        private int height;
        private String url;
        private int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class StandardEntity implements Serializable {
        /**
         * height : 480
         * width : 640
         */

        private int height;
        private String url;
        private int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * One video: ids, channel data, duration, publish time, view count and thumbnails from the
     * reply. It also has lastTimePlayedGoGoGo, detailMan and page, which start at fixed defaults
     * and change only through their setters. Implementing MultiItemEntity lets a multi-type list
     * adapter call getItemType to pick the row layout.
     */
    public static class VedioItem implements Serializable, MultiItemEntity {

        private String category_id;
        private String channel_icon;
        private String channel_id;
        private String channel_title;
        private long duration;
        private String id;
        private long published_at;
        private int source;
        private ThumbnailsEntity thumbnails;
        private String title;
        private String video_id;
        private long view_count;

        /**
         * Starts at 0.f; this class only stores the value and never relates it to duration.
         */
        private float lastTimePlayedGoGoGo = 0.f;
        /**
         * False unless setDetailMan(true) is called; no other field here sets it.
         */
        private boolean detailMan = false;

        /**
         * Starts at 1 whether the item comes from new or from Gson, since Gson also goes through
         * the implicit no-arg constructor; a page key in the data or setPage overrides it.
         */
        private int page = 1;

        public void setChannel_title(String channel_title) {
            this.channel_title = channel_title;
        }

        public void setChannel_icon(String channel_icon) {
            this.channel_icon = channel_icon;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPublished_at(long published_at) {
            this.published_at = published_at;
        }

        public void setThumbnails(ThumbnailsEntity thumbnails) {
            this.thumbnails = thumbnails;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public void setView_count(long view_count) {
            this.view_count = view_count;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getChannel_title() {
            return channel_title;
        }

        public String getChannel_icon() {
            return channel_icon;
        }

        public long getDuration() {
            return duration;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getId() {
            return id;
        }

        public int getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }

        public long getPublished_at() {
            return published_at;
        }

        public ThumbnailsEntity getThumbnails() {
            return thumbnails;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public long getView_count() {
            return view_count;
        }

        public String getVideo_id() {
            return video_id;
        }

        @Override
        public boolean equals(Object o) {
            // The same reference is always equal to itself, even when id is null.
            if (this == o) {
                return true;
            } else if (o instanceof VedioItem) {
                // Only id is compared; title, video_id, page and every other field are ignored, so
                // two copies of one video with different progress still count as equal.
                String oid = ((VedioItem) o).id;
                // A null id on the other item fails this test, so two distinct items that both
                // have null ids are never equal; e.g. ids "a" and "a" match, but "a" and null do
                // not.
                if (oid != null && oid.equals(id))
                    return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the text "VedioItem" followed by id, so equal ids give equal hashes, as
            // equals requires; every item with a null id hashes "VedioItemnull" and shares one
            // value.
            return (VedioItem.class.getSimpleName() + id).hashCode();
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public float getLastTimePlayedGoGoGo() {
            return lastTimePlayedGoGoGo;
        }

        public void setLastTimePlayedGoGoGo(float lastTimePlayedGoGoGo) {
            this.lastTimePlayedGoGoGo = lastTimePlayedGoGoGo;
        }

        public boolean isDetailMan() {
            return detailMan;
        }

        public void setDetailMan(boolean detailMan) {
            this.detailMan = detailMan;
        }

        @Override
        public int getItemType() {
            // Returns 99 for every video item, so an adapter keyed on this value draws all videos
            // with the layout it registers under 99.
            return 99;
        }
    }

    /**
     * One game entry in the page. url, page, screen_shot_url and category_id do not appear in the
     * sample above, and each stays at 0 or null unless the data or a setter fills it.
     */
    public static class GameItem implements Serializable {
        /**
         * icon_url :
         * cover_url :
         * url_type : 0
         * name : name
         * played_count : 70725941
         * game_id : 10
         * desc : desc
         */

        private String icon_url;
        private String cover_url;
        private int url_type;

        private String name;
        /**
         * A long, so counts beyond 2147483647 still fit; the sample shows 70725941.
         */
        private long played_count;
        private String url;
        private int game_id;
        private String desc;
        /**
         * Unlike VedioItem.page this has no initializer, so it is 0 until set.
         */
        private int page;

        /**
         * Null, not empty, when the data lacks this key, so callers must check before iterating.
         */
        private List<String> screen_shot_url;

        private String category_id;

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public void setUrl_type(int url_type) {
            this.url_type = url_type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlayed_count(long played_count) {
            this.played_count = played_count;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setGame_id(int game_id) {
            this.game_id = game_id;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getUrl_type() {
            return url_type;
        }

        public String getName() {
            return name;
        }

        public long getPlayed_count() {
            return played_count;
        }

        public String getUrl() {
            return url;
        }

        public int getGame_id() {
            return game_id;
        }

        public String getDesc() {
            return desc;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public List<String> getScreen_shot_url() {
            return screen_shot_url;
        }

        public void setScreen_shot_url(List<String> screen_shot_url) {
            this.screen_shot_url = screen_shot_url;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }
    }

    /**
     * Returns the stored list itself, so callers that change it change this model.
     */
    public List<Object> getAllItems() {
        return allItems;
    }

    public void setAllItems(List<Object> allItems) {
        this.allItems = allItems;
    }

    public VedioItem getVideo_detail() {
        return video_detail;
    }

    public void setVideo_detail(VedioItem video_detail) {
        this.video_detail = video_detail;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }
}
