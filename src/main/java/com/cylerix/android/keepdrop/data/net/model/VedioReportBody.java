/*
 * Request body reporting an item by id with a type code and a report_type code, all set at
 * construction.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class VedioReportBody {
    public String id;
    public int type;
    public int report_type;

    public VedioReportBody(String id, int type, int report_type) {
        this.id = id;
        this.type = type;
        this.report_type = report_type;
    }
}
