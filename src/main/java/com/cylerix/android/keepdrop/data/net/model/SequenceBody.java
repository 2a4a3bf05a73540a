/*
 * Request body carrying a single long sequence number, fixed at construction.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class SequenceBody {
    public long sequence;

    public SequenceBody(long sequence) {
        this.sequence = sequence;
    }
}
