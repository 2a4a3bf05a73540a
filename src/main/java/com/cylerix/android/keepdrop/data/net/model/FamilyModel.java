package com.cylerix.android.keepdrop.data.net.model;

import java.util.List;

/**
 * Reply of recommend/keep/family/list: the maker's other apps, each opened by its url.
 */
public class FamilyModel {

    public List<App> items;

    public static class App {
        public int id;
        public String name;
        public String iconUrl;
        public String url;
    }
}
