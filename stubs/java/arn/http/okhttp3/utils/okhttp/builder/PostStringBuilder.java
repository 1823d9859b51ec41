/* Stand-in for okhttp-utils (see OkHttpUtils): POST with a text body (text/plain, UTF-8). */
package arn.http.okhttp3.utils.okhttp.builder;

import arn.http.okhttp3.utils.okhttp.request.RequestCall;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
    private String url;
    /**
     * Unset content posts an empty body here; okhttp-utils rejects null content.
     */
    private String content = "";

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(TEXT, content)).build());
    }
}
