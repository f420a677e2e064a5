/*
 * Sends HTTP POST requests through one lazily built, shared Apache DefaultHttpClient. That client
 * uses a thread-safe connection manager, a 60-second connect timeout, a 5-minute socket timeout
 * and a fixed browser user agent. One method decodes the response body as a Bitmap, another parses
 * it as a JSONObject, and the third posts a JSON object form-encoded in a "source" field and
 * accepts gzip. Connect and socket timeouts become a JSON object whose status is SERVER_TIMEOUT.
 * convertStreamToString reads each body as text and closes it.
 */
package sk.obdevik.pad.network;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * 60 000 ms allowed to establish a connection.
     */
    private static final int CONNECTION_TIMEOUT = 60 * 1000;
    /**
     * 300 000 ms allowed between data packets once connected.
     */
    private static final int SO_TIMEOUT = 5 * 60 * 1000;
    /**
     * Built on the first createClient call and then reused by every request, guarded by the class
     * lock.
     */
    private static DefaultHttpClient client = null;

    // the client is shared; the timeout argument is not applied
    private static synchronized DefaultHttpClient createClient(int timeOutInMillis) {
        // Being synchronized, two threads making the first call at once still end up with a single
        // instance.
        if(client != null) {
            return client;
        }
        client = new DefaultHttpClient() {
            @Override
            protected ClientConnectionManager createClientConnectionManager() {
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", getHttpsSocketFactory(), 443));
                HttpParams params = getParams();
                HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
                HttpProtocolParams.setUserAgent(params,"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0) Gecko/20100101 Firefox/6.0");
                // The thread-safe manager lets the one shared client serve concurrent requests
                // from several threads.
                return new ThreadSafeClientConnManager(params, registry);
            }
            @TargetApi(Build.VERSION_CODES.FROYO)
            protected SocketFactory getHttpsSocketFactory() {
                SSLSocketFactory socketFactory;
                try {
                    socketFactory = SSLSocketFactory.getSocketFactory();
                } catch (Throwable t) {
                    Log.e("HttpClientProvider",
                            "Unable to use android.net.SSLCertificateSocketFactory to get a SSL session caching socket factory, falling back to a non-caching socket factory", t);
                    socketFactory = SSLSocketFactory.getSocketFactory();
                }
                return socketFactory;
            }
        };
        return client;
    }

    /**
     * Any exception thrown by execute makes this return null. BitmapFactory.decodeStream also
     * returns null when the body cannot be decoded as an image.
     */
    public static Bitmap sendHttpPostDrawable(String URL) throws ClientProtocolException, IOException {
        Log.d(TAG, "fetching image");
        HttpPost httpPostRequest = new HttpPost(URL);
        HttpResponse response = null;
        try {
            response = createClient(CONNECTION_TIMEOUT).execute(httpPostRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        HttpEntity entity = response.getEntity();
        InputStream istream = entity.getContent();
        Bitmap bitmap = BitmapFactory.decodeStream(istream);
        istream.close();
        return bitmap;
    }

    /**
     * Only connect and socket timeouts are turned into the status object. Other IO errors
     * propagate, and a body that is not a JSON object raises JSONException.
     */
    public static JSONObject sendHttpPost(final String URL, final int timeOut) throws JSONException, ClientProtocolException, IOException {
        HttpResponse response = null;
        try {
            response = createClient(timeOut).execute(new HttpPost(URL));
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            // The org.json parser accepts the unquoted key, so this yields
            // {"status":"SERVER_TIMEOUT"}.
            return new JSONObject("{status : \"SERVER_TIMEOUT\"}");
        }
        HttpEntity entity = response.getEntity();
        InputStream istream = entity.getContent();

        return new JSONObject(convertStreamToString(istream));
    }

    /**
     * Catches every Throwable and returns null on any failure, and also when the response has no
     * entity.
     */
    public static JSONObject sendHttpPost(final String URL, final JSONObject jsonObjSend)
    {
        try
        {
            // org.json writes "/" as "\/", so this restores plain slashes. For example, "a\/b"
            // becomes "a/b".
            String json = jsonObjSend.toString().replace("\\/", "/");
            HttpPost httpPostRequest = new HttpPost(URL);
            httpPostRequest.addHeader( "Content-type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPostRequest.addHeader("Accept-Encoding", "gzip");
            // The body is a single form field. For example, {"a":1} is sent as
            // source=%7B%22a%22%3A1%7D.
            StringEntity se = new StringEntity("source=" + URLEncoder.encode(json, "UTF-8"));
            httpPostRequest.setEntity(se);
            HttpResponse response = null;
            try {
                long t = System.currentTimeMillis();
                response = createClient(60).execute(httpPostRequest);
                Log.d(TAG, "HTTPResponse received in [" + (System.currentTimeMillis()-t) + "ms]");
            } catch (ConnectTimeoutException | SocketTimeoutException e) {
                return new JSONObject("{status : \"SERVER_TIMEOUT\"}");
            }
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                InputStream instream = entity.getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // The body is unzipped only when the server declares gzip, so plain responses are
                // read as they are.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                {
                    instream = new GZIPInputStream(instream);
                }
                String resultString = convertStreamToString(instream);

                Log.d(TAG, resultString);
                return new JSONObject(resultString);
            }
        }catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return null;
    }

    private static String convertStreamToString(InputStream is)
    {
        // Uses the platform default charset and appends "\n" after each line, so a non-empty
        // result always ends with a newline. A read error returns whatever text was read up to
        // that point.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            for (String line = null; (line = reader.readLine()) != null;) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
