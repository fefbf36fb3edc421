/*
 * Stand-in for RxHttp's generated entry class (rxhttp.wrapper.param.RxHttp), which no registry
 * serves: only the members this app calls. Requests go through OkHttp; the "Standard" domain and
 * the default domain are set by http.RxHttpManager.
 */
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public class RxHttp {
    static OkHttpClient client = new OkHttpClient();
    static String defaultDomain = "";
    static String standardDomain = "";

    public static void init(OkHttpClient okHttpClient, String defaultUrl, String standardUrl) {
        client = okHttpClient;
        defaultDomain = defaultUrl;
        standardDomain = standardUrl;
    }

    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(url);
    }

    /** The real library encrypts this body; here it is sent as plain JSON. */
    public static RxHttpJsonParam postEncryptJson(String url) {
        return new RxHttpJsonParam(url);
    }
}
