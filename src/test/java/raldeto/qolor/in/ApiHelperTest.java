package raldeto.qolor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiHelperTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static String updateDiamonds() throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        ApiHelper.updateDiamonds("ann@example.com", 0.1f, new ApiHelper.DiamondsCallback() {
            @Override
            public void onSuccess(String response) {
                result.complete("onSuccess " + response);
            }

            @Override
            public void onError(String error) {
                result.complete(error);
            }
        });
        // A callback that never fires ends in a TimeoutException after 10 s instead of hanging the
        // run.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void postsFormAndReportsAnswerServerErrorOrNetworkError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"diamonds\":1.1}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(LinkConfig.BASE_URL).port());

        assertEquals("onSuccess {\"diamonds\":1.1}", updateDiamonds());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/update_diamonds.php", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The @ is percent-encoded, and 0.1f is written as 0.1.
        assertEquals("api_key=YOUR_API_KEY&email=ann%40example.com&increment=0.1", request.getBody().readUtf8());

        // MockWebServer gives a 500 the reason Server Error, which follows the helper's own
        // prefix.
        assertEquals("Server Error: Server Error", updateDiamonds());
        server.shutdown();
        assertTrue(updateDiamonds().startsWith("Network Error: "));
    }
}
