/* Stand-in for okhttp-utils (see OkHttpUtils): delivers the reply body as text. */
package arn.http.okhttp3.utils.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }
}
