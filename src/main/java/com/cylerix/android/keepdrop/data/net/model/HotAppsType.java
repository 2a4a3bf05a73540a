/*
 * Holds one hot-apps type code, TYPE_GAME or TYPE_TOP, though any int is accepted.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class HotAppsType {
    public final static int TYPE_GAME = 1;
    public final static int TYPE_TOP = 2;
    public int type;
    public HotAppsType(int type) {
        this.type = type;
    }
}
