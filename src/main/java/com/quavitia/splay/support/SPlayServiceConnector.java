/*
 * Binds to the bundled SPlayService, keeps the service object taken from its binder, and passes
 * connect and disconnect events to a subclass through two abstract callbacks. A caller runs
 * connect or bindService with a Context and waits for onSPlayServiceConnected. It then reads
 * getSPlayService, and later calls disconnect with the same Context.
 */
package com.quavitia.splay.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import arn.utils.Logger;

import com.quavitia.splay.service.SPlayService;

/**
 * 用来连接sPlayService
 */
public abstract class SPlayServiceConnector{
    protected static Logger logger = Logger.getLogger();

    private SPlayService sPlayService = null;

    /**
     * The service reference is taken from the binder only on the first connection. Later
     * connections reuse the cached object, and the system's disconnect callback does not clear it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.i("splay#onService(sPlayService)Connected");
            if(sPlayService==null){
                // The cast succeeds only when the binder handed back by the service is a
                // SPlayServiceBinder; any other binder throws ClassCastException here.
                SPlayService.SPlayServiceBinder sPlayServiceBinder = (SPlayService.SPlayServiceBinder)service;
                sPlayService = sPlayServiceBinder.getService();
                if(sPlayService==null){
                    logger.e("splay#get sPlayService failed");
                    // When the binder yields no service, the subclass is not told of the
                    // connection.
                    return;
                }
                logger.d("splay#get sPlayService ok");
            }
            onSPlayServiceConnected();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.i("onService(sPlayService)Disconnected");
            SPlayServiceConnector.this.onServiceDisconnected();
        }
    };

    public boolean bindService(Context context){
        boolean ok = false;
        logger.d("splay#bindService");
        Intent intent = new Intent();
        intent.setClass(context, SPlayService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. A false result is
        // returned to the caller unchanged and is only logged here.
        ok = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if(!ok){
            logger.e("splay#bindService(sPlayService) failed");
        }else{
            logger.i("splay#bindService(sPlayService) ok");
        }
        return ok;
    }


    public boolean connect(Context context){
        return bindService(context);
    }
    public void disconnect(Context context){
        logger.d("splay#disconnect");
        unbindService(context);
        // Android does not call onServiceDisconnected for an explicit unbind, so the subclass
        // callback is invoked here directly.
        onServiceDisconnected();
    }

    public SPlayService getSPlayService(){
        return sPlayService;
    }

    public abstract void onServiceDisconnected();

    public abstract void onSPlayServiceConnected();

    public void unbindService(Context context){
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException. It is
            // logged and swallowed so that disconnect still reaches its callback.
            context.unbindService(serviceConnection);
        } catch (java.lang.IllegalArgumentException ex) {
            logger.w("splay#got exception becuase of unmatched bind/unbind, we sould place to onStop next version."+"e:"+ex.getMessage());
        }
        logger.i("unbindservice ok");

    }

}
