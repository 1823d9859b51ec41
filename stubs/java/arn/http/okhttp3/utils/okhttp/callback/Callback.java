/* Stand-in for okhttp-utils (see OkHttpUtils): the result callback of an async request. */
package arn.http.okhttp3.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Main thread, before the request is sent. */
    public void onBefore(Request request) {
    }

    /** Main thread, after onResponse or onError. */
    public void onAfter() {
    }

    /** Main thread, while a body is read: progress 0..1 of total bytes. */
    public void inProgress(float progress, long total) {
    }

    /** Network thread: the reply to the result; an exception goes to onError. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
