/*
 * Changes multi-device group membership by posting form-style bodies to each device's saveenv
 * endpoint on port 10240. Both methods check their arguments, create a Handler on the calling
 * thread, then run the requests one after another on a new background thread. That thread posts
 * message 0 for success or 1 for failure back to the Handler, which calls onFinish(0) or
 * onFailure(-80000002, ""). disbandGroup contacts the slaves before the host, while saveGroup
 * contacts the host before the slaves. The first IOException ends the sequence, and earlier
 * requests are not undone.
 */
package com.quavitia.deviceapi.request;

import android.os.Handler;
import android.os.Message;

import okhttp3.Response;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.utils.ListUtils;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.utils.Task;

import java.io.IOException;
import java.util.List;

/**
 * Holds only static methods; no state is kept between calls.
 */
public class GroupTask extends Task {
    /**
     * 解散分组
     * 先给各个box发送解散信号，再给主机发送
     *
     * @param host
     * @param groupId
     */
    public static void disbandGroup(final String host, final String groupId,
                                    final List<String> slaves, final CCallBack cCallBack) {
        // A null host or groupId, or a slave list that ListUtils.isEmpty reports as empty, fails
        // on the calling thread with -80000005 and starts no thread.
        if (host == null || groupId == null || ListUtils.isEmpty(slaves)) {
            cCallBack.onFailure(-80000005, "params cant be empty");
            return;
        }
        if (host == null || groupId == null || ListUtils.isEmpty(slaves)) {
            cCallBack.onFailure(-80000005, "params cant be empty");
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper. Callbacks therefore arrive
        // on the thread that called disbandGroup, and that thread must have a Looper.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    cCallBack.onFinish(0);
                } else {
                    cCallBack.onFailure(-80000002, "");
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                //解散分组
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < slaves.size(); i++) {
                    String slave = slaves.get(i);
                    // The builder is reset for each slave. Every body, the slaves' included, says
                    // boxsynctype=host and ends with the bare boxsyncenable key, where saveGroup
                    // sends boxsyncenable=on.
                    stringBuilder.setLength(0);
                    stringBuilder.append("boxsynctype=host");
                    stringBuilder.append("&");
                    stringBuilder.append("boxsyncgid=" + groupId);
                    stringBuilder.append("&");
                    stringBuilder.append("checkbox_flag=boxsyncenable&boxsyncenable");
                    String url = "http://" + slave + ":10240/rom/private/saveenv";
                    try {
                        // Only an IOException counts as failure; any response that arrives,
                        // whatever its status, is logged and the loop continues. The log call
                        // reads the response body, which consumes it.
                        Response rsp = OkHttpUtils.postString().url(url)
                                .content(stringBuilder.toString()).build().execute();
                        logger.d("requset " + rsp.request().toString() + "?" + stringBuilder.toString()
                                + "], rsp = [" + rsp.body().string() + "]");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Reports failure and skips the remaining slaves and the host.
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                stringBuilder.setLength(0);
                stringBuilder.append("boxsynctype=host");
                stringBuilder.append("&");
                stringBuilder.append("boxsyncgid=" + groupId);
                stringBuilder.append("&");
                stringBuilder.append("checkbox_flag=boxsyncenable&boxsyncenable");
                // The host is contacted last, only after every slave request has returned.
                String url = "http://" + host + ":10240/rom/private/saveenv";
                try {
                    Response rsp = OkHttpUtils.postString().url(url)
                            .content(stringBuilder.toString())
                            .build().execute();
                    logger.d("requset " + rsp.request().toString() + "?" + stringBuilder.toString()
                            + "], rsp = [" + rsp.body().string() + "]");
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                // Reached only when every request completed without an IOException.
                mHandler.sendEmptyMessage(0);

            }
        }).start();
    }

    /**
     * 保存分组
     * 给主机发送一个信号，然后给各个从机发送一个信号
     *
     * @param host
     * @param groupId
     * @param slaves
     */
    public static void saveGroup(final String host, final String groupId, final List<String> slaves,
                                 final CCallBack cCallBack) {
        // Same argument check as disbandGroup: it fails with -80000005 on the calling thread and
        // starts no thread.
        if (host == null || groupId == null || ListUtils.isEmpty(slaves)) {
            cCallBack.onFailure(-80000005, "params cant be empty");
            return;
        }
        // Bound to the caller's Looper, as in disbandGroup.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    cCallBack.onFinish(0);
                } else {
                    cCallBack.onFailure(-80000002, "");
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.setLength(0);
                stringBuilder.append("boxsynctype=host");
                stringBuilder.append("&");
                stringBuilder.append("boxsyncgid=" + groupId);
                stringBuilder.append("&");
                // The host gets boxsynctype=host with boxsyncenable=on and is contacted first; if
                // that request fails, no slave is contacted.
                stringBuilder.append("checkbox_flag=boxsyncenable&boxsyncenable=on");
                String url = "http://" + host + ":10240/rom/private/saveenv";
                try {
                    Response rsp = OkHttpUtils.postString().url(url)
                            .content(stringBuilder.toString()).build().execute();
                    logger.d("requset " + rsp.request().toString() + "?" + stringBuilder.toString()
                            + "], rsp = [" + rsp.body().string() + "]");
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                for (int i = 0; i < slaves.size(); i++) {
                    String slave = slaves.get(i);
                    stringBuilder.setLength(0);
                    // Each slave gets boxsynctype=slave with the same group id. A failure stops
                    // the loop, and no request is sent to undo the host or the earlier slaves.
                    stringBuilder.append("boxsynctype=slave");
                    stringBuilder.append("&");
                    stringBuilder.append("boxsyncgid=" + groupId);
                    stringBuilder.append("&");
                    stringBuilder.append("checkbox_flag=boxsyncenable&boxsyncenable=on");
                    url = "http://" + slave + ":10240/rom/private/saveenv";
                    try {
                        Response rsp = OkHttpUtils.postString().url(url).content(stringBuilder.toString())
                                .build().execute();
                        logger.d("requset " + rsp.request().toString() + "?" + stringBuilder.toString()
                                + "], rsp = [" + rsp.body().string() + "]");
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                // Success is reported only after the host and every slave have returned without an
                // IOException.
                mHandler.sendEmptyMessage(0);

            }
        }).start();


    }
}
