/*
 * Ready-made request header: protocol splay/1.0, type REQ, and a new sequence number from the
 * shared SequenceNumberMaker on every construction.
 */
package com.quavitia.splay.protocol;

import arn.utils.Logger;

import com.quavitia.splay.support.SequenceNumberMaker;

public class ReqHeader extends Header {

    private Logger logger = Logger.getLogger();

    public ReqHeader() {
        setVersionName("splay");
        setVersion("1.0");
        setPacketType(PacketType.REQ);
        long seqnum = SequenceNumberMaker.getInstance().make();
        setSeqnum(seqnum);
    }
}
