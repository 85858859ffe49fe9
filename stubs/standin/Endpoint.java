/*
 * Stand-in for the app's endpoint server (the WhosCalling client's service, not reachable here):
 * a small HTTP server on 127.0.0.1 that keeps users, public names and notes in memory and serves
 * the calls the app makes under /_ah/api/whosCalling/v1/. Nothing here serves purchases.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Endpoint {

    private static final String PATH = "/_ah/api/whosCalling/v1/";
    private static Endpoint instance;

    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final Map<String, String> phoneAccounts = new HashMap<String, String>();
    private final Map<String, String> names = new HashMap<String, String>();
    private final List<JsonObject> notes = new ArrayList<JsonObject>();
    private long nextId = 1;
    private volatile boolean down;

    /**
     * Starts the stand-in once, on a free port, and points the app's "whoscalling.rootUrl" setting
     * at it.
     */
    public static synchronized Endpoint start() throws IOException {
        if (instance == null) {
            final Endpoint endpoint = new Endpoint();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext(PATH, exchange -> endpoint.handle(exchange));
            server.start();
            System.setProperty("whoscalling.rootUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/_ah/api/");
            instance = endpoint;
        }
        return instance;
    }

    /**
     * While down, every call fails as an unreachable server would.
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    public synchronized boolean isRegistered(String account) {
        return users.containsKey(account);
    }

    public synchronized String getName(String phone) {
        return names.get(phone);
    }

    /**
     * The texts of the notes about the phone.
     */
    public synchronized List<String> getNotes(String phone) {
        List<String> texts = new ArrayList<String>();
        for (JsonObject note : notes) {
            if (note.get("phone").getAsString().equals(phone)) {
                texts.add(note.get("text").getAsString());
            }
        }
        return texts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JsonObject body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(PATH.length());
        JsonObject answer;
        synchronized (this) {
            if (down) {
                answer = null;
            } else if (call.equals("POST registerUser")) {
                users.put(body.get("account").getAsString(), body);
                answer = body;
            } else if (call.equals("PUT user")) {
                answer = updateUser(body);
            } else if (call.equals("POST saveNote")) {
                body.addProperty("id", String.valueOf(nextId++));
                body.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
                notes.add(body);
                answer = body;
            } else if (call.equals("POST notes")) {
                deleteNote(body);
                answer = new JsonObject();
            } else if (call.equals("POST findNotes")) {
                answer = findNotes(body);
            } else {
                answer = null;
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // Failures come back here with a bare status and no body, whereas Cloud Endpoints answers
        // errors with a JSON error object.
        exchange.sendResponseHeaders(answer == null ? (down ? 503 : 404) : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Metadata 1 publishes the name for the phone, 0 withdraws it; a phone held by another
     * account gives error 1.
     */
    private JsonObject updateUser(JsonObject user) {
        String account = user.get("account").getAsString();
        String phone = user.get("phone").getAsString();
        String holder = phoneAccounts.get(phone);
        if (holder != null && !holder.equals(account)) {
            JsonObject error = new JsonObject();
            error.addProperty("error", 1);
            return error;
        }
        if (user.get("metadata").getAsInt() == 0) {
            phoneAccounts.remove(phone);
            names.remove(phone);
            user.remove("name");
        } else {
            phoneAccounts.put(phone, account);
            names.put(phone, user.get("name").getAsString());
        }
        return user;
    }

    private void deleteNote(JsonObject note) {
        for (Iterator<JsonObject> iterator = notes.iterator(); iterator.hasNext();) {
            JsonObject stored = iterator.next();
            if (same(stored, note, "user") && same(stored, note, "phone") && same(stored, note, "text")) {
                iterator.remove();
            }
        }
    }

    /**
     * The public name of the phone and the notes about it that are public or shared with the
     * asking user.
     */
    private JsonObject findNotes(JsonObject request) {
        JsonArray found = new JsonArray();
        for (JsonObject note : notes) {
            JsonElement shareUsers = note.get("shareUsersSplit");
            boolean visible = shareUsers == null || shareUsers.getAsJsonArray().contains(request.get("user"));
            if (same(note, request, "phone") && visible) {
                found.add(note);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("name", names.get(request.get("phone").getAsString()));
        answer.add("notes", found);
        return answer;
    }

    private static boolean same(JsonObject one, JsonObject other, String field) {
        return String.valueOf(one.get(field)).equals(String.valueOf(other.get(field)));
    }
}
