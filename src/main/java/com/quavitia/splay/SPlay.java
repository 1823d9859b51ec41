/*
 * Holds one lazily created SPlay and the SPlayService its connector callback hands over. init or
 * newInstance must run first, since getInstance only reads the field and returns null until then.
 */
package com.quavitia.splay;

import com.quavitia.splay.service.SPlayService;
import com.quavitia.splay.support.SPlayServiceConnector;

public class SPlay{
    /**
     * volatile so that the double-checked creation in newInstance publishes a fully built object
     * to other threads.
     */
    private static volatile SPlay sPlay;

    private SPlayService sPlayService;


    private SPlay () {

    }

    public static SPlay getInstance(){
        return sPlay;
    }
    public static void init(){
        newInstance();
    }

    public static SPlay newInstance() {
        if(sPlay == null){
            synchronized (SPlay.class){
                if(sPlay == null){
                    sPlay = new SPlay();
                }
            }
        }
        return sPlay;
    }

    public SPlayService getSPlayService(){
        return sPlayService;
    }
    private SPlayServiceConnector imServiceConnector = new SPlayServiceConnector() {
        @Override
        public void onSPlayServiceConnected() {
            // Takes the service the connector now holds, so getSPlayService returns it from then
            // on.
            sPlayService = imServiceConnector.getSPlayService();
        }

        @Override
        public void onServiceDisconnected() {

        }
    };
    
}
