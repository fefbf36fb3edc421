/*
 * Stand-in for RxHttp's JSON request (rxhttp.wrapper.param.RxHttpJsonParam): a POST of the added
 * fields as a JSON object, run by OkHttp when the Observable is subscribed. asResponse unwraps the
 * server's envelope {success, result, errorMsg}; a refusal arrives as an error carrying errorMsg.
 */
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RxHttpJsonParam {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String url;
    private final JsonObject body = new JsonObject();
    private boolean standardDomain;

    RxHttpJsonParam(String url) {
        this.url = url;
    }

    /** A relative url is sent to the "Standard" domain instead of the default one. */
    public RxHttpJsonParam setDomainToStandardIfAbsent() {
        standardDomain = true;
        return this;
    }

    public RxHttpJsonParam add(String key, Object value) {
        body.add(key, GSON.toJsonTree(value));
        return this;
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::execute);
    }

    public <T> Observable<T> asResponse(Class<T> type) {
        return asString().map(text -> {
            JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
            if (!envelope.get("success").getAsBoolean()) {
                throw new IOException(envelope.get("errorMsg").getAsString());
            }
            JsonElement result = envelope.get("result");
            if (type == String.class) {
                return type.cast(result.isJsonPrimitive() ? result.getAsString() : result.toString());
            }
            return GSON.fromJson(result, type);
        });
    }

    private String execute() throws IOException {
        String domain = standardDomain ? RxHttp.standardDomain : RxHttp.defaultDomain;
        String address = url.startsWith("http") ? url
                : domain.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
        Request request = new Request.Builder()
                .url(address)
                .post(RequestBody.create(GSON.toJson(body), JSON))
                .build();
        try (Response response = RxHttp.client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
