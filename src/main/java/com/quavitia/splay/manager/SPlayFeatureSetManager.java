/*
 * Asks a device at the given address for its feature set by sending a bodiless QUERY request on
 * the featureset topic through the shared socket manager. The reply is handed to the caller's
 * listener, typed as FeatureSet. The manager keeps no state of its own, and its lifecycle hooks do
 * nothing.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;

import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.FeatureSet;
import com.quavitia.splay.protocol.ReqMsg;

public class SPlayFeatureSetManager extends SPlayManager {
    static private SPlayFeatureSetManager inst = new SPlayFeatureSetManager();
    private Logger logger = Logger.getLogger();
    private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

    public SPlayFeatureSetManager() {
    }

    public static SPlayFeatureSetManager instance() {
        return inst;
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }


    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getFeatureSet(String ip, Packetlistener<FeatureSet> packetlistener) {
        imSocketManager.sendRequest(ip, new ReqMsg("featureset", ReqMsg.ReqMethod.QUERY), packetlistener);
    }

}
