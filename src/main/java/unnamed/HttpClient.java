/*
 * Fetches a URL with a GET, or a POST carrying form-encoded text when a form is given, and returns
 * the response body. A 200 body is read by readBody. A 302 gives no body but supplies two things:
 * a session id from its Location header, which the instance keeps and appends to each later URL,
 * and the remixmid cookie from its Set-Cookie headers. Failures are printed and leave the returned
 * array empty.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import multime.MultiME;

/**
 * GET client, or POST when form fields are given, that keeps a session id from a 302 redirect and
 * appends it to later URLs.
 */
public final class HttpClient {
    /**
     * Text after 'sid=' in the last redirect's Location; it is reset to null when it starts with
     * '-'.
     */
    String sessionId = null;
    /**
     * Value of the remixmid cookie from the last 302, or the empty string when none came.
     */
    String remixMid = null;

    /**
     * Header keys are walked by index until getHeaderFieldKey returns null and compared
     * case-insensitively, so every Set-Cookie value is kept in header order.
     */
    private static Vector getSetCookies(HttpConnection connection) throws IOException {
        Vector v = new Vector();

        String key;
        for(int i = 0; (key = connection.getHeaderFieldKey(i)) != null; ++i) {
            if("set-cookie".equals(key.toLowerCase())) {
                v.addElement(connection.getHeaderField(i));
            }
        }

        return v;
    }

    /**
     * For example, key remixmid and cookie 'remixmid=42; path=/' give '42': the value starts after
     * 'remixmid=' and stops at the first '; '. No match gives the empty string.
     */
    private static String findCookie(Vector cookies, String key) {
        key = key + '=';
        String cookie = "";

        for(int i = 0; i < cookies.size(); ++i) {
            cookie = (String)cookies.elementAt(i);
            if(cookie.startsWith(key)) {
                break;
            }

            // Cleared so that a loop ending without a match leaves the empty string.
            cookie = "";
        }

        if(0 == cookie.length()) {
            return "";
        } else {
            int start = key.length();
            int end = cookie.indexOf("; ");
            if(end < 0) {
                end = cookie.length();
            }
            return cookie.substring(start, end);
        }
    }

    /**
     * A zero length gives an empty array. A positive length reads at most that many bytes in
     * chunks of up to 1024. A negative length means the length is unknown.
     */
    private static byte[] readBody(InputStream is, int contentLength) throws IOException {
        byte[] body;
        int b;
        if(contentLength == 0) {
            body = new byte[0];
        } else if(contentLength > 0) {
            // grow with the data actually received rather than the announced length
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            for(int remaining = contentLength; remaining > 0; remaining -= b) {
                b = is.read(buffer, 0, Math.min(buffer.length, remaining));
                // An early end of stream returns fewer bytes than announced instead of failing.
                if(-1 == b) {
                    break;
                }

                os.write(buffer, 0, b);
            }

            body = os.toByteArray();
            os.close();
        } else {
            // unknown length: read at most 51200 bytes
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            for(int counter = 0; counter < 51200; ++counter) {
                b = is.read();
                if(-1 == b) {
                    break;
                }

                os.write(b);
            }

            body = os.toByteArray();
            os.close();
        }

        return body;
    }

    public final byte[] fetch(String url) {
        return this.fetch(url, null);
    }

    /** Sends the form fields, when there are any, in a POST body, so they stay out of the URL. */
    public final byte[] fetch(String url, String form) {
        byte[] data = new byte[0];
        HttpConnection connection = null;
        InputStream is = null;

        try {
            if(this.sessionId != null) {
                url = url + "&sid=" + this.sessionId;
            }

            connection = (HttpConnection)Connector.open(url);
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Connection", "A");
            connection.setRequestMethod(null == form ? "GET" : "POST");
            // The body is written before openInputStream, since the request can no longer be
            // changed once the response is being read.
            if(null != form) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.openOutputStream();
                os.write(StringCodec.toBytes(form));
                os.close();
            }
            is = connection.openInputStream();
            // Any status other than 200 or 302 is thrown and caught below, so data stays empty.
            if(302 != connection.getResponseCode()) {
                if(200 != connection.getResponseCode()) {
                    throw new IOException("code " + connection.getResponseCode());
                }

                int contentLength = (int)connection.getLength();
                data = readBody(is, contentLength);
            } else {
                // redirect carries the session id
                String location = connection.getHeaderField("location");
                if(null != location) {
                    int index = location.indexOf("sid=");
                    if(-1 != index) {
                        // For example, a Location ending in '&sid=ab12' stores 'ab12'; the id runs
                        // to the end of the text.
                        this.sessionId = location.substring(index + 4);
                        if('-' == this.sessionId.charAt(0)) {
                            this.sessionId = null;
                        }
                    }
                }

                // A redirect without a usable id counts as a failure.
                if(this.sessionId == null) {
                    throw new ProtocolException(111, 0, (byte) 0);
                }
            	
            	Vector setCookies = getSetCookies(connection);
            	this.remixMid = findCookie(setCookies,  "remixmid");
                findCookie(setCookies, "remixpassword").length();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        // Both closes run after success or failure. Their exceptions are ignored, including those
        // from a stream or connection that was never opened.
        try {
            is.close();
        } catch(Exception ignored) {}

        try {
            connection.close();
        } catch(Exception ignored) {}

        return data;
    }

    static {
        MultiME.classLoaded("fw");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fw");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
