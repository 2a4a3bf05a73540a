/*
 * Holds only a public list of strings, null until assigned.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import java.util.List;

public class BaseTrashModel {

    public List<String> fileList;


}
