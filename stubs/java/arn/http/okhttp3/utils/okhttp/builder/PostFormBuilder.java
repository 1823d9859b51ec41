/* Stand-in for okhttp-utils (see OkHttpUtils): POST of form fields (application/x-www-form-urlencoded). */
package arn.http.okhttp3.utils.okhttp.builder;

import arn.http.okhttp3.utils.okhttp.request.RequestCall;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder {
    private final FormBody.Builder form = new FormBody.Builder();
    private String url;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A repeated key is sent twice; okhttp-utils's param map keeps the last.
     */
    public PostFormBuilder addParams(String key, String val) {
        form.add(key, val);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
    }
}
