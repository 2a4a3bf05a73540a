package com.cylerix.android.keepdrop.data.net.model;

import java.util.List;

/**
 * Reply of recommend/install/list: the apps recommended for silent transfer. The items are also
 * cached as JSON and read back one PackageModel at a time.
 */
public class InstallPackageModel {

    public List<PackageModel> items;

    public static class PackageModel {
        public int id;
        public String name;
        public String desc;
        public String icon;
        public int os;
        public String packageName;
        public String coverUrl;
    }
}
