/*
 * Minimal HTTP/1.1 client over raw sockets. The caller builds it with host, port and path, adds
 * headers with setRequestProperty, calls send, then reads getResponseCode and getResponse. send
 * uses a plain socket for ports 80 and 8080 and a TLS socket for any other port. Both paths write
 * the request line, Host, Connection: close, custom headers, a JSON content type and the body,
 * then getContent parses the status, headers and body into shared fields. A 3xx Location header
 * rewrites host, port and file and calls send again with the stored body and method.
 */
package com.landarix.nabicontainer.net;

import android.annotation.SuppressLint;

import com.landarix.nabicontainer.util.Out;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A client for HTTP communication.
 */
public class CURLClient {

    // HTTP operations
    /**
     * POST operation in HTTP.
     */
    public final static String POST = "POST";

    /**
     * GET operation in HTTP.
     */
    public final static String GET = "GET";

    /**
     * DELETE operation in HTTP.
     */
    public final static String DELETE = "DELETE";

    /**
     * PUT operation in HTTP.
     */
    public final static String PUT = "PUT";

    /**
     * 30 seconds; used as the read timeout on both socket kinds and as the TLS connect timeout.
     */
    private final int TIME_OUT = 30 * 1000;

    /**
     * host, port and file are not final because a redirect in getContent rewrites them before
     * resending.
     */
    private String host;
    private int port;
    private String file;
    /**
     * sock holds the plain connection and socket the TLS one; close closes whichever is set.
     */
    private Socket sock;
    private SSLSocket socket;
    private SocketAddress sockaddr;
    private InputStream is;
    private HttpURLConnection conn;
    /**
     * HashMap gives no fixed order, so headers go out in unspecified order; setting the same key
     * twice keeps only the last value.
     */
    private HashMap<String, String> header = new HashMap<String, String>();
    /**
     * Collects the response body; nothing here clears it, so a second send on the same instance
     * appends to the earlier text.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * body and method are kept so a redirect can repeat the same request.
     */
    private String body;
    private String method;

    /**
     * Static, so setting it turns on logging for every instance and host, including the hosts
     * muted in showLog.
     */
    public static boolean showlog = false;

    /**
     * Stays -1 until a status line with a numeric code is parsed.
     */
    private int responseCode = -1;

    private final static String TAG = "cURL";

    /**
     * To create a new CURLClient.
     * 
     * @param h
     *            HOST
     * @param p
     *            PORT
     * @param f
     *            FILE
     */
    public CURLClient(String h, int p, String f) {
        host = h;
        port = p;
        file = f;
        // A null path defaults to the root "/".
        if (file == null) {
            file = "/";
        }
    }

    private boolean showLog() {

        // Logging of request and response lines is off for the listed account, app store and
        // billing hosts unless showlog is set; every other host is logged.
        if (showlog) {
            return true;
        } else if (host.equals("account.vendor.example") || host.equals("appstore.vendor.example")
                || host.equals("account.vendor-cn.example") || host.equals("appstore.vendor-cn.example")
                || host.equals("account.vendor-hk.example") || host.equals("appstore.vendor-hk.example")
                || host.equals("billing.vendor.example")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set the requestProperty for HTTP header.
     * 
     * @param key
     *            property key
     * @param value
     *            property value
     */
    public void setRequestProperty(String key, String value) {
        // A null key or value is dropped silently instead of being stored.
        if (key == null || value == null) {
            return;
        }
        header.put(key, value);
    }

    /**
     * Send the request to server.
     * 
     * @param b
     *            body
     * @param m
     *            HTTP method
     * @throws UnknownHostException
     *             unknown host
     * @throws IOException
     *             Signals that an I/O exception of some sort has occurred
     */

    public void send(String b, String m) throws UnknownHostException, IOException {
        body = b;
        method = m;
        // The port alone picks the scheme: for example 8080 goes plain, while 443 or 8443 goes
        // over TLS.
        if (port == 80 || port == 8080) {
            sendRegular(b, m);
        } else {
            sendSecure(b, m);
        }

    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Execute a HTTP request with sending data in plain text format
     * 
     * @param b
     *            body
     * @param m
     *            HTTP method
     * @throws UnknownHostException
     *             unknown host
     * @throws IOException
     *             Signals that an I/O exception of some sort has occurred
     */
    private void sendRegular(String b, String m) throws UnknownHostException, IOException {

        // Logs the same lines that are written to the socket below.
        Out.d(TAG, m + " " + file + " HTTP/1.1", showLog());
        Out.d(TAG, "Host: " + host, showLog());
        Out.d(TAG, "Connection: close", showLog());

        Collection<String> c = header.keySet();
        Iterator<String> it = c.iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = header.get(key);
            Out.d(TAG, key + ":" + value, showLog());
        }

        Out.d(TAG, "Content-Type:application/json", showLog());
        if (b != null && b.length() != 0) {
            try {
                Out.d(TAG, "Content-Length:" + b.getBytes("UTF-8").length, showLog());
            } catch (UnsupportedEncodingException e) {
                Out.d(TAG, "Content-Length:" + b.getBytes().length, showLog());
            }
            Out.d(TAG, b, showLog());
        }

        InetAddress addr = InetAddress.getByName(host);
        // Create a new sock to the host

        sock = new Socket(addr, port);
        // A server that stops sending makes reads throw SocketTimeoutException after 30 seconds.
        sock.setSoTimeout(TIME_OUT);

        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), "UTF8"));

        // Send header
        wr.write(m + " " + file + " HTTP/1.1\r\n");
        wr.write("Host: " + host + "\r\n");
        wr.write("Connection: close\r\n");
        Collection<String> c1 = header.keySet();
        Iterator<String> it1 = c1.iterator();
        while (it1.hasNext()) {
            String key = it1.next();
            String value = header.get(key);
            wr.write(key + ":" + value + "\r\n");
        }

        // Content-Type is always sent, even with no body; Content-Length is sent only for a
        // non-empty body.
        wr.write("Content-Type:application/json\r\n");
        if (b != null && b.length() != 0) {
            try {
                // Counts UTF-8 bytes, not chars, to match the writer's encoding: for example "é"
                // is one char but adds 2 to the length.
                wr.write("Content-Length:" + b.getBytes("UTF-8").length + "\r\n");
            } catch (UnsupportedEncodingException e) {
                wr.write("Content-Length:" + b.getBytes().length + "\r\n");
            }
            // end of the header
            wr.write("\r\n");
            wr.write(b);
        } else {
            // The blank line ends the headers in both branches.
            wr.write("\r\n");
        }
        wr.flush();

        // The response is read before the writer is closed, because closing the writer closes the
        // socket stream.
        getContent(sock.getInputStream());

        wr.close();
        close();
    }

    @SuppressLint("DefaultLocale")
    private void getContent(InputStream is) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        String line;
        boolean isHeader = true;
        boolean isChunked = false;
        // The loop reads until the server closes the connection (requested by Connection: close)
        // or until the last chunk arrives.
        while ((line = rd.readLine()) != null) {
            if (isHeader && line.trim().toLowerCase().startsWith("http")) {
                // status line: HTTP version, response code, reason
                String[] response = line.split(" ");
                try {
                    responseCode = Integer.parseInt(response[1]);
                } catch (NumberFormatException e) {
                }
            } else if (isHeader) {

                // The Location header is acted on only once the status line showed a 3xx code.
                if (responseCode / 100 == 3 && line.trim().toLowerCase().startsWith("location:")) { // redirect
                    String url = line.substring("location:".length(), line.length()).trim();
                    if (url.startsWith("https://")) {
                        url = url.substring("https://".length(), url.length());
                        port = 443; // https
                    } else if (url.startsWith("http://")) {
                        url = url.substring("http://".length(), url.length());
                        port = 80;
                    }

                    // "h.example/a/b" gives host "h.example" and file "/a/b"; with no path
                    // segment, host and file stay as they were.
                    String[] temp = url.split("/");
                    if (temp.length > 1) {
                        host = temp[0];
                        file = "";
                        for (int i = 1; i < temp.length; i++) {
                            file += "/" + temp[i];
                        }
                    }

                    // The new response overwrites responseCode; the rest of the redirect response
                    // is not read.
                    send(body, method);
                    return;
                }

                // end of the header
                if (line.trim().equals("")) {
                    isHeader = false;
                } else if (line.trim().toLowerCase().contains("Transfer-Encoding: chunked".toLowerCase())) {
                    isChunked = true;
                }
            } else if (!isChunked) {
                // Lines are trimmed and joined without line breaks, so a multi-line body loses its
                // newlines.
                sb.append(line.trim());
            } else {
                // chunk-size line in hex, then that many bytes of chunk data and a line break;
                // size 0 is the last chunk
                int size = Integer.parseInt(line.trim().split(";")[0], 16);
                if (size == 0) {
                    break;
                }
                // Reads decoded chars and subtracts each char's UTF-8 byte count: 1 for ASCII, 2
                // below 0x800, 2 per surrogate (4 per pair) and 3 otherwise.
                for (int c; size > 0 && (c = rd.read()) != -1;) {
                    sb.append((char) c);
                    // the size counts the bytes of the UTF-8 text
                    size -= c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate((char) c) ? 2 : 3;
                }
                // Consumes the line break that follows the chunk data.
                rd.readLine();
            }
            // Also logs chunk-size lines and header lines.
            Out.d(TAG, line.trim(), showLog());
        }
        rd.close();
    }

    private void sendSecure(String b, String m) throws UnknownHostException, IOException {

        Out.d(TAG, m + " " + file + " HTTP/1.1", showLog());
        Out.d(TAG, "Host: " + host, showLog());
        Out.d(TAG, "Connection: close", showLog());

        Collection<String> c = header.keySet();
        Iterator<String> it = c.iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = header.get(key);
            Out.d(TAG, key + ":" + value, showLog());
        }

        Out.d(TAG, "Content-Type:application/json", showLog());
        if (b != null && b.length() != 0) {
            try {
                Out.d(TAG, "Content-Length:" + b.getBytes("UTF-8").length, showLog());
            } catch (UnsupportedEncodingException e) {
                Out.d(TAG, "Content-Length:" + b.getBytes().length, showLog());
            }
            Out.d(TAG, b, showLog());
        }

        InetAddress addr = InetAddress.getByName(host);

        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
        }

        // Use the platform's default trust managers
        try {
            // Null key and trust managers make the context use the platform defaults.
            sc.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
        }

        SSLSocketFactory factory = sc.getSocketFactory();

        socket = (SSLSocket) factory.createSocket();
        socket.setSoTimeout(TIME_OUT);
        sockaddr = new InetSocketAddress(addr, port);
        socket.connect(sockaddr, TIME_OUT);
        // The handshake is started explicitly so the session exists for the hostname check below.
        socket.startHandshake();
        // A raw SSLSocket does not check the hostname by itself; on a mismatch the socket is
        // closed and the exception is thrown before any request bytes are sent.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            close();
            throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
        }

        OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        BufferedWriter wr = new BufferedWriter(osw);

        // Send header
        wr.write(m + " " + file + " HTTP/1.1\r\n");
        wr.write("Host: " + host + "\r\n");
        wr.write("Connection: close\r\n");
        Collection<String> c1 = header.keySet();
        Iterator<String> it1 = c1.iterator();
        while (it1.hasNext()) {
            String key = it1.next();
            String value = header.get(key);
            wr.write(key + ":" + value + "\r\n");
        }
        wr.write("Content-Type:application/json\r\n");

        if (b != null && b.length() != 0) {
            try {
                wr.write("Content-Length:" + b.getBytes("UTF-8").length + "\r\n");
            } catch (UnsupportedEncodingException e) {
                wr.write("Content-Length:" + b.getBytes().length + "\r\n");
            }
            // end of the header
            wr.write("\r\n");
            wr.write(b);

        } else {
            wr.write("\r\n");
        }

        wr.flush();

        getContent(socket.getInputStream());

        osw.close();
        wr.close();
        close();

    }

    /**
     * Fields are not reset after closing, so a later close, for example after a redirect between
     * plain and TLS, closes earlier sockets again, which Socket.close permits.
     */
    private void close() throws IOException {
        if (is != null) {
            is.close();
        }
        if (sock != null) {
            sock.close();
        }

        if (socket != null) {
            socket.close();
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    public String getResponse() throws IOException {
        // Returns the accumulated body, trimmed, or an empty string if no body was read.
        return sb.toString().trim();
    }
}
