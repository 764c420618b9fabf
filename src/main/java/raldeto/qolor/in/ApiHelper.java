/*
 * Posts a form-encoded diamonds update to the server through OkHttp and reports the result through
 * a two-method callback. updateDiamonds builds a new client on each call and sends the key, email
 * and increment as strings. Network failures and non-2xx responses go to onError, and successful
 * bodies go to onSuccess. Both callbacks run on OkHttp's background thread, not the main thread,
 * so any UI work inside them has to be posted back to the main thread.
 */
package raldeto.qolor.in;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiHelper {

    private static final String API_URL_DIAMONDS = LinkConfig.UPDATE_DIAMONDS_URL;
    private static final String API_KEY = "YOUR_API_KEY";

    // Callback for the diamonds update result
    public interface DiamondsCallback {
        void onSuccess(String response);
        void onError(String error);
    }

    /**
     * The increment is sent as String.valueOf(increment), so 0.1f becomes the form value "0.1".
     */
    public static void updateDiamonds(String email, float increment, DiamondsCallback callback) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("api_key", API_KEY)
                .add("email", email)
                .add("increment", String.valueOf(increment))
                .build();

        Request request = new Request.Builder()
                .url(API_URL_DIAMONDS)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("Network Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // A missing body becomes an empty string, so onSuccess never receives null.
                    String resBody = response.body() != null ? response.body().string() : "";
                    callback.onSuccess(resBody); // Return response body
                } else {
                    response.close();
                    callback.onError("Server Error: " + response.message());
                }
            }
        });
    }
}
