/*
 * Holds a sequence value, a next_sequence value and a list of wrapped video entries, all read and
 * written through getters and setters. Each VedioItemWrapper adds a creation time, an id, a type
 * code and a delete_flag around one VedioPageModel.VedioItem. Both classes implement Serializable,
 * and VedioItem does as well.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.io.Serializable;
import java.util.List;

public class VedioFavSeqModel implements Serializable{


    /**
     * sequence : 0
     * next_sequence : 1475144017
     */

    private long sequence;
    private long next_sequence;

    private List<VedioItemWrapper> items;

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setItems(List<VedioItemWrapper> items) {
        this.items = items;
    }

    public void setNext_sequence(long next_sequence) {
        this.next_sequence = next_sequence;
    }

    public long getSequence() {
        return sequence;
    }

    public List<VedioItemWrapper> getItems() {
        return items;
    }

    public long getNext_sequence() {
        return next_sequence;
    }

    /**
     * A non-static inner class, so each instance keeps a hidden reference to its VedioFavSeqModel.
     * Java serialization writes that outer object too, which works because the outer class is
     * Serializable. Creating one with new needs an outer instance, as in model.new
     * VedioItemWrapper().
     */
    public class VedioItemWrapper implements Serializable {
        /**
         * create_time : 1475144017
         * type : 0
         */

        private long create_time;
        private String id;
        private VedioPageModel.VedioItem video_item;
        private int type;
        private long delete_flag;

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVideo_item(VedioPageModel.VedioItem video_item) {
            this.video_item = video_item;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDelete_flag(long delete_flag) {
            this.delete_flag = delete_flag;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getId() {
            return id;
        }

        public VedioPageModel.VedioItem getVideo_item() {
            return video_item;
        }

        public int getType() {
            return type;
        }

        public long getDelete_flag() {
            return delete_flag;
        }
    }
}
