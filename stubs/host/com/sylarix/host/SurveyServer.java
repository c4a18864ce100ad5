/*
 * Stand-in for the survey service's API server (https://api.surveymonkey.net), which
 * SylarixMarketing.surveyGetRespondentList asks for a survey's respondents. It runs on this
 * machine: a TLS server with the self-signed certificate stubs/host/survey-tls.p12, reached
 * through a local HTTP CONNECT proxy on its own port (LocalTls). start() sets the settings that
 * point HTTPS at it; stop() takes them back. stubs/hosts maps the host name to this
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyServer implements HttpHandler {
    public static final String HOST = "api.surveymonkey.net";

    private final String apiKey, token;
    private final Map<String, List<JSONObject>> surveys = new HashMap<String, List<JSONObject>>();
    private LocalTls tls;

    private SurveyServer(String apiKey, String token) {
        this.apiKey = apiKey;
        this.token = token;
    }

    /** Starts the server for one account (API key and access token) and points HTTPS at it. */
    public static SurveyServer start(String apiKey, String token) throws Exception {
        SurveyServer server = new SurveyServer(apiKey, token);
        server.tls = new LocalTls(HOST, "stubs/host/survey-tls.p12", "/v2/surveys/get_respondent_list", server);
        server.tls.on();
        return server;
    }

    public void stop() throws Exception {
        LocalTls.off();
        tls.stop();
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
}
