/* Stand-in for okhttp-utils (see OkHttpUtils): the GET request builder. */
package arn.http.okhttp3.utils.okhttp.builder;

import arn.http.okhttp3.utils.okhttp.request.RequestCall;
import okhttp3.Request;

public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).get().build());
    }
}
