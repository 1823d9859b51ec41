/*
 * Reads and rewrites a device's scheduled-play timers and its auto-stop setting over HTTP,
 * addressing the device by IPv4 address. Each timer change is a read-modify-write cycle.
 * getAutoPlay posts a query to the autoplan endpoint and parses the JSON reply. The anonymous
 * callback then edits the AutoPlay list in memory, and saveAutoPlay posts the whole object back to
 * the same endpoint. Timers are named timer0 to timer7 by list position, so adding takes the next
 * index and removing renames every later timer. Auto-stop is written directly without a prior
 * read.
 */
package com.quavitia.deviceapi.request;

import arn.utils.JsonParse;
import arn.utils.StringUtils;
import arn.utils.Utils;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.AutoPlay;
import com.quavitia.deviceapi.entity.AutoStop;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.utils.Task;

import java.util.ArrayList;
import java.util.List;

//用于管理 自定义播放 提供请求处理方法
public class AutoPlayTask extends Task {
    /**
     * A single endpoint serves both the query and the save for autoplay and autostop data; only
     * the request body differs.
     */
    private static final String ACTION_GET_AUTO_PLAN = ":10240/rom/private/music/autoplan";

    /**
     * 添加一个自定义播放
     *
     * @param ip       音响的IP地址
     * @param start    开始时间（0 到 86400）
     * @param stop    停止时间（-1 表示不设置）
     * @param period   周期
     * @param volume   音量
     * @param sonaSound 音频列表
     * @param cCallBack 结果回应
     */
    public static void addAutoPlay(final String ip,
                                   int start,
                                   int stop,
                                   int period,
                                   int volume,
                                   final List<SonaSound> sonaSound,
                                   final CCallBack cCallBack) {
        // All argument checks throw synchronously, before any request is made. Both times must lie
        // in 0 to 86400 inclusive, which is 24*60*60. A stop of -1 means no end time; any other
        // stop must be strictly later than start, so start 3600 with stop 3600 is rejected.
        if (!Utils.isIpv4(ip)) {
            throw new IllegalArgumentException("ip error");
        }
        if (start < 0 || start > 24 * 60 * 60) {
            throw new IllegalArgumentException("time must be in 0 to 86400");
        }
        if (stop < -1 || stop > 24 * 60 * 60) {
            throw new IllegalArgumentException("time must be in 0 to 86400");
        }
        if (stop != -1 && start >= stop) {
            throw new IllegalArgumentException("start time must be early then stop time");
        }
        if (period < 0 || period > 127) {
            throw new IllegalArgumentException("period must be in 0 to 127");
        }
        if (volume < 0 || volume > 100) {
            throw new IllegalArgumentException("volume must be in 0 to 100");
        }
        if (cCallBack == null) {
            throw new IllegalArgumentException("callback is null");
        }

        // The current list is read first because the save sends the complete schedule, and the new
        // timer's name depends on how many timers already exist.
        getAutoPlay(ip, new CCallBack<AutoPlay>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The read's own error code and message are discarded, and the caller receives
                // -80000002 instead.
                cCallBack.onFailure(-80000002, "");
            }

            @Override
            public void onFinish(AutoPlay bean) {
                // A missing reply or list is treated as an empty schedule, so the first timer can
                // still be created on a device that has none.
                if (null == bean) {
                    bean = new AutoPlay();
                }
                if (null == bean.autoplay) {
                    bean.autoplay = new ArrayList<>();
                }
                AutoPlay.AutoplayEntity autoplayEntity = new AutoPlay.AutoplayEntity();
                // The entry is appended before the size check, so size already counts the new
                // timer. With 8 existing timers, size becomes 9 and the request fails with
                // -80000007; nothing is saved, and the in-memory addition is discarded.
                bean.autoplay.add(autoplayEntity);
                //最多支持8个定时，每个定时的名字命名为 timer0-timer7
                int size = bean.autoplay.size();
                if (size > 8) {
                    cCallBack.onFailure(-80000007, "");
                    return;
                }
                // count is stored as the decimal string of the new size, and id is fixed to
                // "autoplan" before the save.
                bean.count = "" + size;
                bean.id = "autoplan";

                // For example, 3 existing timers give size 4, and the new timer is named timer3.
                int index = size - 1;//索引从0开始，size从1开始
                autoplayEntity.setName("timer" + index);//timer0-timer7
                autoplayEntity.setState("open");
                autoplayEntity.setPeriod(period);
                autoplayEntity.setSonaSounds(sonaSound);
                autoplayEntity.setVolume(volume);
                autoplayEntity.setTime(start);
                autoplayEntity.setEndtime(stop);
                // The caller's callback is handed to the save, so it receives the device's
                // response to the write rather than to the read.
                saveAutoPlay(ip, bean, cCallBack);
            }
        });
    }

    /**
     * Convenience overload with no end time: it passes -1 as stop, and the full overload performs
     * all validation.
     */
    public static void addAutoPlay(
                                   String ip,
                                   int time,
                                   int period,
                                   int volume,
                                   final List<SonaSound> sonaSound,
                                   final CCallBack cCallBack){
        addAutoPlay(ip,time,-1,period,volume,sonaSound,cCallBack);
    }
    /**
     * 编辑自定义播放
     *
     * @param ip       音响的IP地址
     * @param name     任务名字
     * @param startTime    启动时间
     * @param endTime     结束时间
     * @param period   周期
     * @param volume   音量
     * @param sounsSonas 音频列表
     * @param cCallBack 请求回应
     */
    public static void editAutoPlay(final String ip,
                                    final String name,
                                    int startTime,
                                    int endTime,
                                    int period,
                                    int volume,
                                    final List<SonaSound> sounsSonas,
                                    final CCallBack<String> cCallBack) {
        // Same range and ordering rules as addAutoPlay, checked before any request.
        if (!Utils.isIpv4(ip)) {
            throw new IllegalArgumentException("ip error");
        }
        if (startTime < 0 || startTime > 24 * 60 * 60) {
            throw new IllegalArgumentException("time must be in 0 to 86400");
        }
        if (endTime < -1 || endTime > 24 * 60 * 60) {
            throw new IllegalArgumentException("time must be in 0 to 86400");
        }
        if (endTime != -1 && startTime >= endTime) {
            throw new IllegalArgumentException("start time must be early then stop time");
        }
        if (period < 0 || period > 127) {
            throw new IllegalArgumentException("period must be in 0 to 127");
        }
        if (volume < 0 || volume > 100) {
            throw new IllegalArgumentException("volume must be in 0 to 100");
        }
        if (cCallBack == null) {
            throw new IllegalArgumentException("callback is null");
        }

        getAutoPlay(ip, new CCallBack<AutoPlay>() {
            @Override
            public void onFinish(AutoPlay bean) {
                // Unlike adding, a missing list is a failure here, because there is no timer to
                // edit.
                if (bean == null || bean.autoplay == null) {
                    cCallBack.onFailure(-80000002, "");
                    return;
                }
                for (int i = 0; i < bean.autoplay.size(); i++) {
                    AutoPlay.AutoplayEntity autoplayEntity = bean.autoplay.get(i);
                    // Only the first entry whose name matches is updated, and its open/close state
                    // is left untouched. If no name matches, the unchanged schedule is still
                    // saved, and the callback receives the save's result.
                    if (autoplayEntity.getName().equals(name)) {
                        autoplayEntity.setPeriod(period);
                        autoplayEntity.setSonaSounds(sounsSonas);
                        autoplayEntity.setVolume(volume);
                        autoplayEntity.setTime(startTime);
                        autoplayEntity.setEndtime(endTime);
                        break;
                    }
                }
                saveAutoPlay(ip, bean, cCallBack);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                cCallBack.onFailure(-80000002, "");
            }
        });
    }
    /**
     * Convenience overload with no end time: it passes -1 as endTime to the full editAutoPlay.
     */
    public static void editAutoPlay(final String ip,
                                    final String name,
                                    int time,
                                    int period,
                                    int volume,
                                    final List<SonaSound> sounsSonas,
                                    final CCallBack<String> cCallBack){
        editAutoPlay(ip,name,time,-1,period,volume,sounsSonas,cCallBack);

    }

    /**
     * 获取自定义播放
     *
     * @param ip       音响的IP地址
     * @param cCallBack 回应
     */

    public static void getAutoPlay(String ip, final CCallBack<AutoPlay> cCallBack) {
        // The query body is two CRLF-terminated lines. The IP is not validated here; the public
        // mutators check it before calling.
        String url = "http://" + ip + ACTION_GET_AUTO_PLAN;
        logger.d("getAutoStop() called with: url = [" + url + "]");
        post(url, "query\r\nautoplay\r\n", new CCallBack<String>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                // The read's own error code and message are dropped and reported as 0; the
                // mutating methods in turn map any read failure to -80000002.
                cCallBack.onFailure(0, "");
            }

            @Override
            public void onFinish(String s) {
                logger.d("onSuccess() called with: s = [" + s + "]");
                // The parsed object may be null or lack its list, and every caller in this class
                // checks for both before using it.
                AutoPlay autoObj = JsonParse.parse(s, AutoPlay.class);
                cCallBack.onFinish(autoObj);
            }
        });
    }

    /**
     * Same endpoint as getAutoPlay, but the query's second line asks for autostop, and the reply
     * is parsed into AutoStop.
     */
    public static void getAutoStop(String ip, final CCallBack<AutoStop> cCallBack) {
        String url = "http://" + ip + ACTION_GET_AUTO_PLAN;
        logger.d("getAutoStop() called with: url = [" + url + "]");
        post(url, "query\r\nautostop\r\n", new CCallBack<String>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                cCallBack.onFailure(0, "");
            }

            @Override
            public void onFinish(String s) {
                logger.d("onSuccess() called with: s = [" + s + "]");
                AutoStop autoStop = JsonParse.parse(s, AutoStop.class);
                cCallBack.onFinish(autoStop);
            }
        });
    }
   //删除自定义播放，其后的定时按新位置重新命名
    public static void removeAutoPlay(final String ip,
                                      final String name,
                                      final CCallBack cCallBack) {
        // The name only has to be non-empty and contain "timer" somewhere, so a value such as
        // "mytimer" passes this check.
        if (!Utils.isIpv4(ip)) {
            throw new IllegalArgumentException("ip error");
        }
        if (cCallBack == null) {
            throw new IllegalArgumentException("callback is null");
        }
        if (StringUtils.isEmpty(name) || !name.contains("timer")) {
            throw new IllegalArgumentException("name is wrong");
        }

        getAutoPlay(ip, new CCallBack<AutoPlay>() {
            @Override
            public void onFinish(AutoPlay bean) {
                boolean needEdit = false;
                if (bean == null || bean.autoplay == null) {
                    cCallBack.onFailure(-80000002, "");
                    return;
                }
                // After the match is removed, i-- makes the next pass revisit the same index,
                // which now holds the following timer. From then on, needEdit renames each
                // remaining timer to its new position. For example, removing timer1 from timer0,
                // timer1, timer2 renames the old timer2 to timer1. If no name matches, the list is
                // saved unchanged.
                for (int i = 0; i < bean.autoplay.size(); i++) {
                    AutoPlay.AutoplayEntity autoplayEntity = bean.autoplay.get(i);
                    if (needEdit) {
                        autoplayEntity.setName("timer" + i);
                    } else if (autoplayEntity.getName().equals(name)) {
                        bean.autoplay.remove(i);
                        needEdit = true;
                        i--;
                    }
                }
                saveAutoPlay(ip, bean, cCallBack);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                cCallBack.onFailure(-80000002, "");
            }
        });

    }

    /**
     * For a null object, the method logs and returns without calling the callback, so the caller
     * never hears back. Otherwise, the object's JSON form is posted to the autoplan endpoint.
     */
    private static void saveAutoPlay(String ip, AutoPlay autoPlay, CCallBack<String> cCallBack) {
        if (autoPlay == null) {
            logger.e("saveAutoStop() called with: autoStop = [" + autoPlay + "]");
            return;
        }

        String url = "http://" + ip + ACTION_GET_AUTO_PLAN;
        post(url, autoPlay.toJsonString(), cCallBack);
    }

    /**
     * Same contract as saveAutoPlay: on null it logs and returns without invoking the callback;
     * otherwise it posts the auto-stop JSON to the same endpoint.
     */
    private static void saveAutoStop(String ip, AutoStop autoStop, CCallBack<String> cCallBack) {
        if (autoStop == null) {
            logger.e("saveAutoStop() called with: autoStop = [" + autoStop + "]");
            return;
        }
        String url = "http://" + ip + ACTION_GET_AUTO_PLAN;
        post(url, autoStop.toJsonString(), cCallBack);
    }

    /**
     * 关闭定时
     *
     * @param ip       音响的IP地址
     * @param name     定时器名
     * @param cCallBack 回应
     */
    public static void setAutoPlayOff(final String ip, final String name,
                                      final CCallBack cCallBack) {
        if (!Utils.isIpv4(ip)) {
            throw new IllegalArgumentException("ip is error");
        }
        if (cCallBack == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // This check accepts any name containing "time", so it is looser than the "timer" check in
        // removeAutoPlay.
        if (StringUtils.isEmpty(name) || !name.contains("time")) {
            throw new IllegalArgumentException("name is wrong");
        }

        getAutoPlay(ip, new CCallBack<AutoPlay>() {
            @Override
            public void onFinish(AutoPlay bean) {
                if (bean == null || bean.autoplay == null) {
                    cCallBack.onFailure(-80000002, "");
                    return;
                }
                // Every entry with a matching name is closed, not just the first. The schedule is
                // saved even when none matches.
                for (AutoPlay.AutoplayEntity autoplayEntity : bean.autoplay) {
                    if (StringUtils.isEquals(name,autoplayEntity.getName())) {
                        autoplayEntity.setState("close");
                    }
                }
                saveAutoPlay(ip, bean, cCallBack);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                cCallBack.onFailure(-80000002, "");
            }
        });
    }

    /**
     * 开启定时
     *
     * @param ip       音响的IP地址
     * @param name     定时器名
     * @param cCallBack 回应
     */
    public static void setAutoPlayOn(final String ip, final String name,
                                     final CCallBack cCallBack) {
        if (!Utils.isIpv4(ip)) {
            throw new IllegalArgumentException("ip error");
        }
        if (cCallBack == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // Accepts any non-empty name containing "time", the same rule as setAutoPlayOff.
        if (StringUtils.isEmpty(name) || !name.contains("time")) {
            throw new IllegalArgumentException("name is wrong");
        }
        getAutoPlay(ip, new CCallBack<AutoPlay>() {
            @Override
            public void onFinish(AutoPlay bean) {
                if (bean == null || bean.autoplay == null) {
                    cCallBack.onFailure(-80000002, "");
                    return;
                }
                // Sets every entry with a matching name to "open", then saves the full schedule
                // whether or not any entry changed.
                for (AutoPlay.AutoplayEntity autoplayEntity : bean.autoplay) {
                    if (StringUtils.isEquals(name,autoplayEntity.getName())) {
                        autoplayEntity.setState("open");
                    }
                }
                saveAutoPlay(ip, bean, cCallBack);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                cCallBack.onFailure(-80000002, "");

            }
        });
    }

    /**
     * Only the IP is checked. A fresh auto-stop entry with state false and no delay is saved
     * without first querying the device.
     */
    public static void setAutoStopOff(final String ip, final CCallBack cCallBack) {
        if (!Utils.isIpv4(ip)) {
            throw new IllegalArgumentException("ip error");
        }
        AutoStop autoStop = new AutoStop();
        autoStop.autostop = new AutoStop.AutostopEntity();
        autoStop.autostop.setState(false);
        saveAutoStop(ip, autoStop, cCallBack);
    }

    /**
     * Builds an auto-stop entry with state true and the given delay and saves it without querying
     * first. The ip, delay and callback are passed through without checks.
     */
    public static void setAutoStopOn(String ip, int delay, CCallBack cCallBack) {
        AutoStop autoStop = new AutoStop();
        autoStop.autostop = new AutoStop.AutostopEntity();
        autoStop.autostop.setDelay(delay);
        autoStop.autostop.setState(true);
        saveAutoStop(ip, autoStop, cCallBack);
    }
}
