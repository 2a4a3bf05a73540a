package com.cylerix.android.keepdrop.data.net.model;

import java.util.List;

/**
 * Reply of app/config: the server's switches and settings as key/value pairs.
 */
public class ResponseAppConfigModel {

    public List<Item> items;

    public static class Item {
        public String key;
        public String value;
    }
}
