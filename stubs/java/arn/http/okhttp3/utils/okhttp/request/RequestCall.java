/* Stand-in for okhttp-utils (see OkHttpUtils): one built request, run now or in the background. */
package arn.http.okhttp3.utils.okhttp.request;

import android.os.Looper;

import java.io.IOException;

import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** On the calling thread; the caller reads and closes the body. */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    /**
     * In the background: onBefore first, then parseNetworkResponse on the network thread, then
     * onResponse, or onError for a failed call, a non-2xx status or a parse exception; onBefore,
     * onResponse and onError run on the main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call = utils.getOkHttpClient().newCall(request);
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        error(call, e, callback);
                    }

                    @Override
                    public void onResponse(Call c, Response response) {
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("request failed, response's code is : " + response.code());
                            }
                            final T result = callback.parseNetworkResponse(response);
                            utils.deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(result);
                                    callback.onAfter();
                                }
                            });
                        } catch (Exception e) {
                            error(call, e, callback);
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            utils.deliver(start);
        }
    }

    private static void error(final Call call, final Exception e, final Callback<?> callback) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }
}
