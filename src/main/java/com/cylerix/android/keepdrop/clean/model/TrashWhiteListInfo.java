package com.cylerix.android.keepdrop.clean.model;

/**
 * An entry of UselessApk's white-list map, keyed there by path. Nothing reads an entry's content,
 * so it holds no fields.
 */
public class TrashWhiteListInfo {
}
