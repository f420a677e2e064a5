/*
 * Robolectric tests of the Request report model and of the two HTTP clients, RestRequests and
 * HttpClient, run against a LocalServer. Each post is checked from both sides. The server's
 * received field shows the form body sent, a source parameter holding JSON, and the return value
 * shows how the reply was parsed.
 */
package sk.obdevik.pad.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.obdevik.pad.Helpers;
import sk.obdevik.pad.LocalServer;

/** The report model and the posts to a local report server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void reportLabelsMapToTypesAndIndications() {
        Request.Report report = new Request.Report();
        report.addType("Čiaroslepec");
        // "Bicykel" matches no category label, so it adds no type. Only the two known labels end
        // up in the set.
        report.addType("Bicykel");
        report.addType("Zebra");
        assertEquals(Arrays.asList(Request.Report.Type.CIAROSLEPEC, Request.Report.Type.ZEBRA), report.getTypeSet());
        // The first label keeps its case, later ones are lower-cased, and all are joined with ",
        // ".
        assertEquals("Čiaroslepec, zebra", report.getIndications());
        // A report with no types gives an empty string rather than null.
        assertEquals("", new Request.Report().getIndications());
    }

    @Test
    public void restPostSendsGsonSourceAndReadsTheReply() throws Exception {
        // Fills nested objects at every level, so both the sent body and the parsed reply cover
        // each nested part.
        Request request = new Request();
        request.setDeviceId("device-7");
        Request.Report report = new Request.Report();
        report.addType("Parkovač");
        Request.Report.Reporter reporter = new Request.Report.Reporter();
        reporter.setNick("jano");
        report.setReporter(reporter);
        Request.Report.Location location = new Request.Report.Location();
        location.setLat(48.14);
        report.setLocation(location);
        Request.Report.Address address = new Request.Report.Address();
        address.setCity("Bratislava");
        report.setAddress(address);
        report.setDescription("na chodníku");
        report.setCar("Škoda");
        report.setTime(1234L);
        request.setReport(report);
        Request.Image image = new Request.Image();
        image.setBase64("AAEC");
        request.setImages(new ArrayList<>(Arrays.asList(image)));
        // The expected body is the Gson form of the same object. The server replies with it, so
        // the reply should parse back into equal values.
        String json = new Gson().toJson(request);

        try (LocalServer server = new LocalServer().reply(json)) {
            Request reply = RestRequests.post(request, server.url("/report"), Request.class);
            // received holds the form-encoded body. Decoded, it is "source=" followed by the JSON.
            assertEquals("source=" + json, URLDecoder.decode(server.received, "UTF-8"));
            assertEquals("device-7", reply.getDeviceId());
            assertEquals("jano", reply.getReport().getReporter().getNick());
            assertEquals("AAEC", reply.getImages().get(0).getBase64());

            // With a Thread as the object, the body is "source=" with nothing after it. The reply
            // is still read into a Map.
            RestRequests.post(Thread.currentThread(), server.url("/report"), Map.class);
            assertEquals("source=", server.received);
        }
    }

    @Test
    public void httpPostSendsSourceAndReadsJsonReplies() throws Exception {
        try (LocalServer server = new LocalServer().reply("{\"status\":\"OK\"}")) {
            JSONObject reply = HttpClient.sendHttpPost(server.url("/json"), new JSONObject().put("u", "a/b"));
            // Compared without decoding: the braces, quotes, colon and slash are all
            // percent-encoded, for example { as %7B and / as %2F.
            assertEquals("source=%7B%22u%22%3A%22a%2Fb%22%7D", server.received);
            assertEquals("OK", reply.getString("status"));

            // A gzip-encoded reply is unpacked before it is parsed.
            server.gzip = true;
            assertEquals("OK", HttpClient.sendHttpPost(server.url("/json"), new JSONObject()).getString("status"));

            // A reply that is not JSON makes sendHttpPost return null instead of throwing.
            server.reply("not json");
            assertNull(HttpClient.sendHttpPost(server.url("/json"), new JSONObject()));
        }
    }

    @Test
    public void emptyPostReadsJsonReply() throws Exception {
        try (LocalServer server = new LocalServer().reply("{\"count\":2}")) {
            // This overload sends an empty body, as received shows, and still parses the JSON
            // reply.
            assertEquals(2, HttpClient.sendHttpPost(server.url("/count"), 1000).getInt("count"));
            assertEquals("", server.received);
        }
    }

    @Test
    public void drawablePostDecodesTheReply() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Widths 30 to 33 each come back at their own size. Every call decodes a new reply
            // rather than reusing an earlier image.
            for (int width = 30; width < 34; width++) {
                server.reply = Helpers.png(width, 20);
                Bitmap bitmap = HttpClient.sendHttpPostDrawable(server.url("/image.png"));
                assertEquals(width, bitmap.getWidth());
                assertEquals(20, bitmap.getHeight());
            }
            // A JSON post after the image posts still works on the same server.
            server.reply("{\"status\":\"OK\"}");
            assertEquals("OK", HttpClient.sendHttpPost(server.url("/json"), new JSONObject()).getString("status"));
            // With the server stopped, the image post returns null instead of throwing.
            server.close();
            assertNull(HttpClient.sendHttpPostDrawable(server.url("/image.png")));
        }
    }
}
