/*
 * Gson model of an auto-stop setting. args wraps one AutoStopEntity with a state, a delay and an
 * action, and toAutoStop copies those three into a new AutoStop. The string constants give the
 * action values (sleep, stop, shutdown) and the state values (close, open) as text.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.deviceapi.entity.AutoStop;

import java.io.Serializable;

public class AutoStopBean {
    public static final String ACTION_SLEEP = "sleep";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_SHUT = "shutdown";

    public static final String STATE_CLOSE = "close";
    public static final String STATE_OPEN = "open";

    /**
     * The fields are public, so toAutoStop reads them directly instead of through the getters.
     */
    public class AutoStopEntity implements Serializable {
        @SerializedName("state")
        @Expose
        public String state;
        @SerializedName("delay")
        @Expose
        public int delay;
        @SerializedName("action")
        @Expose
        public String action;

        public String getAction() {
            return action;
        }

        public int getDelay() {
            return delay;
        }

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            return "AutoStopEntity{" +
                    ", state ='" + state + '\'' +
                    ", delay =" + delay + '\'' +
                    ", action =" + action +
                    '}';
        }
    }

    /**
     * Static wrapper for args holding the single entry. Its toString calls the entry's toString,
     * so it needs autostop to be set.
     */
    public static class ArgsBean {
        @SerializedName("autostop")
        @Expose
        private AutoStopEntity autostop;

        public AutoStopEntity getAutoStop() {
            return autostop;
        }

        public void setAutoStop(AutoStopEntity count) {
            this.autostop = count;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "autostop =" + autostop.toString() +
                    '}';
        }
    }

    @SerializedName("args")
    @Expose
    private AutoStopBean.ArgsBean args;

    public AutoStopBean.ArgsBean getArgs() {
        return args;
    }

    /**
     * Fills the autostop object that the AutoStop constructor provides. The delay goes from int to
     * string, so 30 becomes "30". Both args and its autostop must be present.
     */
    public AutoStop toAutoStop() {
        AutoStop temp = new AutoStop();
        temp.autostop.state = args.getAutoStop().state;
        temp.autostop.delay = args.getAutoStop().delay + "";
        temp.autostop.action = args.getAutoStop().action;
        return temp;
    }

    @Override
    public String toString() {
        return "AutoPlayBean{" +
                "args =" + args +
                '}';
    }
}
