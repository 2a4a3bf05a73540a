/*
 * Request body holding an ip, port, cid and type, all set by the constructor but left public and
 * mutable.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class QRCodeScanBody {
    public String ip;
    public int port;
    public String cid;
    public int  type;

    public QRCodeScanBody(String ip, int port, String cid, int type) {
        this.ip = ip;
        this.port = port;
        this.cid = cid;
        this.type = type;
    }
}
