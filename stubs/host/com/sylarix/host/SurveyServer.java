/*
 * Stand-in for the survey service's API server (https://api.surveymonkey.net), which
 * SylarixMarketing.surveyGetRespondentList asks for a survey's respondents. It runs on this
 * machine: a TLS server with the self-signed certificate stubs/host/survey-tls.p12, reached
 * through a local HTTP CONNECT proxy on its own port. start() sets the settings that point
 * HTTPS at it (https.proxyHost/https.proxyPort, and a default socket factory that trusts the
 * certificate, for tests only); stop() takes them back. stubs/hosts maps the host name to this
 * machine, so without the proxy nothing leaves it either.
 * It keeps the respondents added to it by survey, and answers
 * POST /v2/surveys/get_respondent_list?api_key=K (Authorization: bearer T, JSON body with
 * survey_id, order_by, fields) with {"status":0,"data":{"respondents":[...]}}: each respondent's
 * respondent_id and the fields asked for, ordered by the order_by field. A wrong key or token
 * gets HTTP 401 with status 1, an unknown survey status 3.
 */
package com.sylarix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyServer implements HttpHandler {
    public static final String HOST = "api.surveymonkey.net";
    private static final char[] PASS = "stand-in".toCharArray();

    private final String apiKey, token;
    private final Map<String, List<JSONObject>> surveys = new HashMap<String, List<JSONObject>>();
    private HttpsServer https;
    private ServerSocket proxy;
    private SSLSocketFactory oldFactory;

    private SurveyServer(String apiKey, String token) {
        this.apiKey = apiKey;
        this.token = token;
    }

    /** Starts the server for one account (API key and access token) and points HTTPS at it. */
    public static SurveyServer start(String apiKey, String token) throws Exception {
        SurveyServer s = new SurveyServer(apiKey, token);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/host/survey-tls.p12")) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(server));
        s.https.createContext("/v2/surveys/get_respondent_list", s);
        s.https.start();
        s.proxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        s.thread(new Runnable() { public void run() { s.acceptTunnels(); } });

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        s.oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(s.proxy.getLocalPort()));
        return s;
    }

    public void stop() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        proxy.close();
        https.stop(0);
    }

    /** Adds a respondent of a survey; dateModified as "yyyy-MM-dd HH:mm:ss". */
    public synchronized void addRespondent(String surveyId, String id, String customId, String status, String dateModified) throws Exception {
        if (!surveys.containsKey(surveyId)) surveys.put(surveyId, new ArrayList<JSONObject>());
        surveys.get(surveyId).add(new JSONObject().put("respondent_id", id).put("custom_id", customId)
                .put("status", status).put("date_modified", dateModified));
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String query = ex.getRequestURI().getQuery();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JSONObject reply;
            int code = 200;
            if (!"POST".equals(ex.getRequestMethod()) || !("api_key=" + apiKey).equals(query)
                    || auth == null || !auth.equalsIgnoreCase("bearer " + token)) {
                code = 401;
                reply = new JSONObject().put("status", 1).put("errmsg", "Not authenticated");
            } else {
                reply = respondents(new JSONObject(read(ex.getRequestBody())));
            }
            byte[] out = reply.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            System.out.println("[survey server] " + e);
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject respondents(JSONObject req) throws Exception {
        List<JSONObject> all = surveys.get(req.optString("survey_id"));
        if (all == null) return new JSONObject().put("status", 3).put("errmsg", "Invalid survey_id");
        final String order = req.optString("order_by", "respondent_id");
        List<JSONObject> sorted = new ArrayList<JSONObject>(all);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) { return a.optString(order).compareTo(b.optString(order)); }
        });
        JSONArray fields = req.optJSONArray("fields");
        JSONArray list = new JSONArray();
        for (JSONObject r : sorted) {
            JSONObject one = new JSONObject().put("respondent_id", r.get("respondent_id"));
            for (int i = 0; fields != null && i < fields.length(); i++)
                if (r.has(fields.getString(i))) one.put(fields.getString(i), r.get(fields.getString(i)));
            list.put(one);
        }
        return new JSONObject().put("status", 0).put("data", new JSONObject().put("respondents", list));
    }

    private static String read(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line; (line = r.readLine()) != null; ) sb.append(line);
        return sb.toString();
    }

    /** The proxy: CONNECT to HOST:443 is tunnelled to the TLS server; any other target is refused. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                thread(new Runnable() { public void run() { tunnel(client); } });
            } catch (Exception e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String request = headerLine(in);
            while (!headerLine(in).isEmpty()) { }
            OutputStream out = client.getOutputStream();
            if (!request.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
                client.close();
                return;
            }
            final Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            out.flush();
            pipe(server, client);
            pipe(client, server);
        } catch (Exception e) {
            System.out.println("[survey server] proxy: " + e);
        }
    }

    private static String headerLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private void pipe(final Socket from, final Socket to) {
        thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    InputStream in = from.getInputStream();
                    for (int n; (n = in.read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
                } catch (Exception e) {
                    // the other side closed
                } finally {
                    try { to.close(); from.close(); } catch (Exception e) { }
                }
            }
        });
    }

    private void thread(Runnable r) {
        Thread t = new Thread(r, "SurveyServer");
        t.setDaemon(true);
        t.start();
    }
}
