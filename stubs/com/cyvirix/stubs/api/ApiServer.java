package com.cyvirix.stubs.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the app's own API server (REST under /v2 and /v3, file uploads, stored text blobs and the
 * realtime stream), which cannot be reached from here. It is a small working replacement held in memory on
 * okhttp3's MockWebServer, serving the endpoints, methods and fields the app calls and reads, and doing the
 * work itself: accounts made by /v2/authenticate, an api key checked on every call (401 otherwise), devices,
 * pushes, chats, channels, subscriptions, grants, texts, blocks, cursor paging, uploads and ephemerals relayed
 * to the account's stream WebSockets. It knows no Google: the sign-in token is trusted, and the e-mail found in
 * it (a plain e-mail inside the token, or the "email" claim of a JWT-shaped token) names the account. It cannot
 * verify Play purchases, so a purchase verification always answers "Subscription is invalid" and nobody turns pro.
 *
 * Routes match the path with its leading /v2 or /v3 dropped, so either version prefix reaches the same handler.
 * Without a key: POST authenticate; GET websocket/{api key} (the stream); POST upload-piece/{id}/{n};
 * PUT mms-upload/{id}; GET files/{id}/{name}; GET clients/{client_id}; POST|GET oauth2/requests/{token};
 * POST events (the app's analytics events, kept in the order received).
 * With "Authorization: Bearer {api key}": GET|DELETE users/me; POST|GET sync (alias everything);
 * GET|POST devices, POST|DELETE devices/{iden}; POST set-app-state; GET|POST|DELETE pushes,
 * POST|DELETE pushes/{iden}; POST delete-pushes; GET|POST chats (alias POST contacts), POST|DELETE chats/{iden};
 * POST blocks; GET grants, DELETE grants/{iden}; GET|POST subscriptions, DELETE subscriptions/{iden};
 * GET|POST channels, DELETE channels/{iden}; GET channel-info?tag=; POST ephemerals; POST start-upload,
 * finish-upload, mms-urls; POST set-permanent, get-permanent (text blobs); POST create-text, update-text,
 * delete-text; POST delete-file (an uploaded file of the account, by its file_url); POST email (a message to
 * support, kept with its sender: getEmails); POST upgrade (always 400 "Subscription is invalid"); GET|POST downgrade; POST clients;
 * POST oauth2/authorize.
 * Stream messages: {"type":"nop"} on open, {"type":"tickle","subtype":"push|device|account|text"} after a change,
 * {"type":"push","push":{...}} for each ephemeral.
 * Run alone: java com.cyvirix.stubs.api.ApiServer [port] prints the base URL and serves until killed.
 */
public final class ApiServer {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final int PIECE_SIZE = 1024 * 1024;
    private static final int PAGE_SIZE = 200;
    private static final long MAX_UPLOAD_SIZE = 25L * 1024 * 1024;
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Channel> channelsByTag = new HashMap<>();
    private final Map<String, JSONObject> clients = new HashMap<>();
    private final Map<String, JSONObject> authorizationRequests = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> emails = new ArrayList<>();
    private double lastTime;
    private String baseUrl;

    /** One user: profile, keys and everything synced to the user's devices. */
    private static final class Account {
        final JSONObject profile = new JSONObject();
        long profileSeq;
        long seq;
        final Map<String, Obj> devices = new LinkedHashMap<>();
        final Map<String, Obj> chats = new LinkedHashMap<>();
        final Map<String, Obj> grants = new LinkedHashMap<>();
        final Map<String, Obj> subscriptions = new LinkedHashMap<>();
        final Map<String, Obj> channels = new LinkedHashMap<>();
        final Map<String, Obj> pushes = new LinkedHashMap<>();
        final Map<String, Obj> texts = new LinkedHashMap<>();
        final Map<String, JSONObject> blobs = new HashMap<>();
        final Set<String> blocks = new HashSet<>();
        final List<WebSocket> sockets = new ArrayList<>();
        final List<JSONObject> ephemerals = new ArrayList<>();

        String iden() { return profile.optString("iden"); }
        String email() { return profile.optString("email_normalized"); }

        /** The sync types in the order of their keys in a sync answer. */
        Map<String, Map<String, Obj>> syncables() {
            Map<String, Map<String, Obj>> all = new LinkedHashMap<>();
            all.put("devices", devices);
            all.put("chats", chats);
            all.put("grants", grants);
            all.put("subscriptions", subscriptions);
            all.put("channels", channels);
            all.put("pushes", pushes);
            all.put("texts", texts);
            return all;
        }
    }

    /** A synced object and the account change number of its last change. */
    private static final class Obj {
        final JSONObject json;
        long seq;
        Obj(JSONObject json) { this.json = json; }
    }

    private static final class Channel {
        final JSONObject json;
        final String ownerKey;
        final List<JSONObject> pushes = new ArrayList<>();
        Channel(JSONObject json, String ownerEmail) { this.json = json; this.ownerKey = ownerEmail; }
    }

    private static final class Upload {
        final String owner;
        final String name;
        final String type;
        final long size;
        final Map<Integer, byte[]> pieces = new HashMap<>();
        Upload(String owner, String name, String type, long size) {
            this.owner = owner; this.name = name; this.type = type; this.size = size;
        }
    }

    private static final class StoredFile {
        final String owner;
        final String type;
        final byte[] bytes;
        StoredFile(String owner, String type, byte[] bytes) { this.owner = owner; this.type = type; this.bytes = bytes; }
    }

    /** An answer with a status and a JSON body. */
    private static final class HttpError extends Exception {
        final int status;
        final String code;
        HttpError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- public API for tests and the start command

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public synchronized String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        baseUrl = "http://127.0.0.1:" + server.getPort();
        return baseUrl;
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            for (Account account : new HashSet<>(accountsByEmail.values())) {
                for (WebSocket socket : account.sockets) {
                    socket.close(1001, "server shutdown");
                }
                account.sockets.clear();
            }
        }
        server.shutdown();
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** The stream address the app opens, to which it appends its api key. */
    public synchronized String getStreamUrl() {
        return "ws" + baseUrl.substring(4) + "/websocket/";
    }

    /** A sign-in token this server accepts for the e-mail (what the Google token stand-in may hand out). */
    public static String tokenFor(String email) {
        return "stand-in-token:" + email;
    }

    /** Creates the account (or finds it) as /v2/authenticate does, and returns a fresh api key for it. */
    public synchronized String createAccount(String email) {
        Account account = accountFor(email, null);
        return newKey(account);
    }

    /** The e-mail the account of this api key belongs to, or null when the key is unknown. */
    public synchronized String emailForKey(String apiKey) {
        Account account = accountsByKey.get(apiKey);
        return account == null ? null : account.profile.optString("email");
    }

    /** Ephemerals posted by the account, oldest first, as relayed on its stream. */
    public synchronized List<JSONObject> getEphemerals(String apiKey) {
        Account account = accountsByKey.get(apiKey);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.ephemerals);
    }

    /** The analytics events received on POST /events, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** The messages received on POST /email, oldest first, each with the sender's e-mail in "from". */
    public synchronized List<JSONObject> getEmails() {
        return new ArrayList<>(emails);
    }

    /** Number of stream WebSockets open for the account. */
    public synchronized int getStreamCount(String apiKey) {
        Account account = accountsByKey.get(apiKey);
        return account == null ? 0 : account.sockets.size();
    }

    /**
     * Calls this server over HTTP as another client would, with the api key as Bearer token; returns the answer's
     * JSON. A status other than 2xx throws an IOException naming the status and body.
     */
    public JSONObject call(String apiKey, String method, String path, JSONObject body) throws IOException {
        Request.Builder builder = new Request.Builder().url(getBaseUrl() + path);
        if (apiKey != null) {
            builder.header("Authorization", "Bearer " + apiKey);
        }
        RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body.toString());
        if (requestBody == null && ("POST".equals(method) || "PUT".equals(method))) {
            requestBody = RequestBody.create(JSON, "{}");
        }
        builder.method(method, requestBody);
        try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + text);
            }
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private MockResponse handle(RecordedRequest request) {
        synchronized (this) {
            try {
                return route(request);
            } catch (HttpError e) {
                return error(e.status, e.code, e.getMessage());
            } catch (JSONException e) {
                return error(400, "invalid_request", "Invalid JSON: " + e.getMessage());
            } catch (RuntimeException e) {
                return error(500, "internal_error", String.valueOf(e));
            }
        }
    }

    private MockResponse route(RecordedRequest request) throws HttpError, JSONException {
        HttpUrl url = request.getRequestUrl();
        String method = request.getMethod();
        String path = url.encodedPath().replaceFirst("^/v[0-9]+(?=/)", "");
        String[] parts = path.substring(1).split("/");
        String head = parts[0];
        String iden = parts.length > 1 ? decode(parts[1]) : null;

        // Routes that carry their own credentials or none.
        switch (head) {
            case "authenticate":
                requireMethod(method, "POST");
                return ok(authenticate(body(request)));
            case "websocket":
                return openStream(iden);
            case "upload-piece":
                requireMethod(method, "POST");
                return ok(uploadPiece(iden, parts.length > 2 ? parts[2] : "", request.getBody().readByteArray()));
            case "mms-upload":
                requireMethod(method, "PUT");
                return ok(uploadMms(iden, request.getBody().readByteArray()));
            case "files":
                return file(iden);
            case "events":
                requireMethod(method, "POST");
                events.add(body(request));
                return ok(new JSONObject());
            case "clients":
                if (iden != null && "GET".equals(method)) {
                    return ok(publicClient(iden));
                }
                break;
            case "oauth2":
                if ("requests".equals(iden) && parts.length > 2) {
                    return ok(authorizationRequest(method, decode(parts[2]), request));
                }
                break;
            default:
                break;
        }

        String key = apiKey(request);
        Account account = key == null ? null : accountsByKey.get(key);
        if (account == null) {
            throw new HttpError(401, "invalid_access_token", "Access token is missing or invalid.");
        }

        switch (head + (iden == null ? "" : "/*") + " " + method) {
            case "users/* GET":
                return ok(profile(account, iden));
            case "users/* DELETE":
                deleteAccount(account, iden);
                return ok(new JSONObject());
            case "everything GET":
            case "everything POST":
            case "sync GET":
            case "sync POST":
                return ok(sync(account, request));
            case "devices GET":
                return ok(list("devices", account.devices, url));
            case "devices POST":
                return ok(createDevice(account, body(request)));
            case "devices/* POST":
                return ok(updateDevice(account, iden, body(request)));
            case "devices/* DELETE":
                return ok(deactivate(account, account.devices, iden, "device"));
            case "set-app-state POST":
                return ok(setAppState(account, body(request)));
            case "pushes GET":
                return ok(listPushes(account, url));
            case "pushes POST":
                return ok(createPush(account, body(request)));
            case "pushes DELETE":
                for (Obj push : account.pushes.values()) {
                    if (push.json.optBoolean("active")) {
                        markDeleted(account, push);
                    }
                }
                tickle(account, "push");
                return ok(new JSONObject());
            case "pushes/* POST":
                return ok(updatePush(account, iden, body(request)));
            case "pushes/* DELETE":
                return ok(deactivate(account, account.pushes, iden, "push"));
            case "delete-pushes POST":
                return ok(deletePushes(account, body(request)));
            case "chats GET":
                return ok(list("chats", account.chats, url));
            case "chats POST":
            case "contacts POST":
                return ok(createChat(account, body(request).getString("email")));
            case "chats/* POST":
                return ok(updateChat(account, iden, body(request)));
            case "chats/* DELETE":
                return ok(deactivate(account, account.chats, iden, "account"));
            case "blocks POST":
                return ok(block(account, body(request)));
            case "grants GET":
                return ok(list("grants", account.grants, url));
            case "grants/* DELETE":
                return ok(deactivate(account, account.grants, iden, "account"));
            case "subscriptions GET":
                return ok(list("subscriptions", account.subscriptions, url));
            case "subscriptions POST":
                return ok(subscribe(account, body(request)));
            case "subscriptions/* DELETE":
                return ok(deactivate(account, account.subscriptions, iden, "account"));
            case "channels GET":
                return ok(list("channels", account.channels, url));
            case "channels POST":
                return ok(createChannel(account, body(request)));
            case "channels/* DELETE":
                return ok(deleteChannel(account, iden));
            case "channel-info GET":
                return ok(channelInfo(url.queryParameter("tag")));
            case "ephemerals POST":
                return ok(ephemeral(account, body(request)));
            case "start-upload POST":
                return ok(startUpload(account, body(request)));
            case "finish-upload POST":
                return ok(finishUpload(account, body(request)));
            case "mms-urls POST":
                return ok(mmsUploadUrls(account, body(request)));
            case "set-permanent POST":
                return ok(setTextBlob(account, body(request)));
            case "get-permanent POST":
                return ok(getTextBlob(account, body(request)));
            case "create-text POST":
                return ok(createText(account, body(request)));
            case "update-text POST":
                return ok(updateText(account, body(request)));
            case "delete-text POST":
                return ok(deleteText(account, body(request)));
            case "delete-file POST":
                return ok(deleteFile(account, body(request)));
            case "email POST":
                emails.add(body(request).put("from", account.email()));
                return ok(new JSONObject());
            case "upgrade POST":
                // No store to ask: a purchase can never be verified here, so the account stays unpaid.
                throw new HttpError(400, "invalid_subscription", "Subscription is invalid");
            case "downgrade GET":
            case "downgrade POST":
                account.profile.put("pro", false);
                touchProfile(account);
                return ok(profileJson(account));
            case "clients POST":
                return ok(createClient(account, body(request)));
            case "oauth2/* POST":
                if ("authorize".equals(iden)) {
                    return ok(authorize(account, body(request)));
                }
                break;
            default:
                break;
        }
        throw new HttpError(404, "not_found", "No route for " + method + " " + url.encodedPath());
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject authenticate(JSONObject body) throws HttpError, JSONException {
        String email = emailFromToken(body.optString("access_token"));
        if (email == null) {
            throw new HttpError(401, "invalid_access_token", "The access token names no e-mail.");
        }
        Account account = accountFor(email, null);
        JSONObject result = profileJson(account);
        result.put("api_key", newKey(account));
        return result;
    }

    /** The token is trusted: a JWT-shaped token gives its "email" claim, any other the first e-mail inside it. */
    static String emailFromToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String[] jwt = token.split("\\.");
        if (jwt.length == 3) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
                String email = new JSONObject(payload).optString("email", null);
                if (email != null && EMAIL.matcher(email).matches()) {
                    return email;
                }
            } catch (IllegalArgumentException | JSONException ignored) {
                // not a JWT after all
            }
        }
        Matcher matcher = EMAIL.matcher(token);
        return matcher.find() ? matcher.group() : null;
    }

    private Account accountFor(String email, String name) {
        String normalized = normalize(email);
        Account account = accountsByEmail.get(normalized);
        if (account != null) {
            return account;
        }
        account = new Account();
        double now = now();
        try {
            account.profile.put("iden", newIden());
            account.profile.put("email", email);
            account.profile.put("email_normalized", normalized);
            account.profile.put("name", name != null ? name : email.substring(0, email.indexOf('@')));
            account.profile.put("image_url", "");
            account.profile.put("created", now);
            account.profile.put("modified", now);
            account.profile.put("pro", false);
            account.profile.put("max_upload_size", MAX_UPLOAD_SIZE);
            account.profile.put("active", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        account.profileSeq = ++account.seq;
        accountsByEmail.put(normalized, account);
        return account;
    }

    private String newKey(Account account) {
        String key = "key." + randomString(32);
        accountsByKey.put(key, account);
        return key;
    }

    private JSONObject profile(Account account, String which) throws HttpError {
        if (!"me".equals(which)) {
            throw new HttpError(404, "not_found", "Only /users/me is served.");
        }
        return profileJson(account);
    }

    private static JSONObject profileJson(Account account) {
        return copy(account.profile);
    }

    private void touchProfile(Account account) throws JSONException {
        account.profile.put("modified", now());
        account.profileSeq = ++account.seq;
        tickle(account, "account");
    }

    private void deleteAccount(Account account, String which) throws HttpError {
        if (!"me".equals(which)) {
            throw new HttpError(404, "not_found", "Only /users/me can be deleted.");
        }
        accountsByEmail.remove(account.email());
        accountsByKey.values().removeIf(a -> a == account);
        for (WebSocket socket : account.sockets) {
            socket.close(1000, "account deleted");
        }
        account.sockets.clear();
    }

    // ---------------------------------------------------------------- sync

    /**
     * Everything changed after the cursor (all active objects when there is none), oldest change first, at most
     * PAGE_SIZE a page; "more" tells whether another page follows, "cursor" is where the next call goes on.
     */
    private JSONObject sync(Account account, RecordedRequest request) throws HttpError, JSONException {
        JSONObject body = "POST".equals(request.getMethod()) ? body(request) : new JSONObject();
        String cursor = body.optString("cursor", request.getRequestUrl().queryParameter("cursor"));
        boolean bootstrap = cursor == null || cursor.isEmpty();
        long after = 0;
        if (!bootstrap) {
            after = parseCursor(account, cursor);
        }
        double modifiedAfter = body.optDouble("modified_after", Double.NaN);
        if (Double.isNaN(modifiedAfter)) {
            String param = request.getRequestUrl().queryParameter("modified_after");
            modifiedAfter = param == null ? 0 : Double.parseDouble(param);
        }

        List<Object[]> changed = new ArrayList<>();
        for (Map.Entry<String, Map<String, Obj>> type : account.syncables().entrySet()) {
            for (Obj obj : type.getValue().values()) {
                if (obj.seq > after && obj.json.optDouble("modified") > modifiedAfter
                        && (!bootstrap || obj.json.optBoolean("active"))) {
                    changed.add(new Object[]{type.getKey(), obj});
                }
            }
        }
        changed.sort(Comparator.comparingLong(o -> ((Obj) o[1]).seq));
        boolean more = changed.size() > PAGE_SIZE;
        if (more) {
            changed = changed.subList(0, PAGE_SIZE);
        }

        JSONObject result = new JSONObject();
        for (String type : account.syncables().keySet()) {
            result.put(type, new JSONArray());
        }
        long last = more ? after : account.seq;
        for (Object[] entry : changed) {
            result.getJSONArray((String) entry[0]).put(copy(((Obj) entry[1]).json));
            if (more) {
                last = ((Obj) entry[1]).seq;
            }
        }
        JSONArray profiles = new JSONArray();
        if (account.profileSeq > after) {
            profiles.put(profileJson(account));
        }
        result.put("profiles", profiles);
        result.put("cursor", "c" + Long.toString(last, 36));
        result.put("more", more);
        return result;
    }

    private static long parseCursor(Account account, String cursor) throws HttpError {
        try {
            if (cursor.startsWith("c")) {
                long value = Long.parseLong(cursor.substring(1), 36);
                if (value >= 0 && value <= account.seq) {
                    return value;
                }
            }
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        throw new HttpError(400, "invalid_cursor", "The cursor is not valid for this account.");
    }

    private static JSONObject list(String name, Map<String, Obj> objects, HttpUrl url) throws JSONException {
        boolean activeOnly = "true".equals(url.queryParameter("active"));
        String modifiedAfterParam = url.queryParameter("modified_after");
        double modifiedAfter = modifiedAfterParam == null ? 0 : Double.parseDouble(modifiedAfterParam);
        JSONArray array = new JSONArray();
        for (Obj obj : objects.values()) {
            if ((!activeOnly || obj.json.optBoolean("active")) && obj.json.optDouble("modified") > modifiedAfter) {
                array.put(copy(obj.json));
            }
        }
        return new JSONObject().put(name, array);
    }

    // ---------------------------------------------------------------- devices

    private static final String[] DEVICE_FIELDS = {"type", "app_version", "manufacturer", "model", "push_token",
            "fingerprint", "has_sms", "has_mms", "icon", "remote_files", "key_fingerprint", "nickname"};

    private JSONObject createDevice(Account account, JSONObject body) throws JSONException {
        JSONObject device = newObject();
        copyFields(body, device, DEVICE_FIELDS);
        store(account, account.devices, device);
        tickle(account, "device");
        return copy(device);
    }

    private JSONObject updateDevice(Account account, String iden, JSONObject body) throws HttpError, JSONException {
        Obj obj = activeObj(account.devices, iden, "Device");
        copyFields(body, obj.json, DEVICE_FIELDS);
        change(account, obj);
        tickle(account, "device");
        return copy(obj.json);
    }

    /** The app tells whether it is in the foreground; kept on the device as "awake". */
    private JSONObject setAppState(Account account, JSONObject body) throws HttpError, JSONException {
        Obj obj = activeObj(account.devices, body.optString("guid"), "Device");
        obj.json.put("awake", body.optBoolean("awake"));
        return new JSONObject();
    }

    // ---------------------------------------------------------------- pushes

    private JSONObject createPush(Account account, JSONObject body) throws HttpError, JSONException {
        String type = body.optString("type");
        if (!type.equals("note") && !type.equals("link") && !type.equals("file")) {
            throw new HttpError(400, "invalid_request", "Push type must be note, link or file.");
        }
        if (type.equals("file") && body.optString("file_url").isEmpty()) {
            throw new HttpError(400, "invalid_request", "A file push needs file_url.");
        }
        JSONObject push = newObject();
        push.put("type", type);
        push.put("dismissed", false);
        copyFields(body, push, new String[]{"title", "body", "url", "file_name", "file_type", "file_url",
                "source_device_iden", "guid", "image_url"});
        if (type.equals("file") && body.optString("file_type").startsWith("image/") && !push.has("image_url")) {
            push.put("image_url", body.getString("file_url"));
        }
        setSender(push, account);

        String deviceIden = body.optString("device_iden");
        String email = body.optString("email");
        String channelTag = body.optString("channel_tag");
        if (!channelTag.isEmpty()) {
            return pushToChannel(account, channelTag, push);
        }
        if (!email.isEmpty() && !normalize(email).equals(account.email())) {
            return pushToUser(account, email, push);
        }
        if (!deviceIden.isEmpty()) {
            activeObj(account.devices, deviceIden, "Target device");
            push.put("target_device_iden", deviceIden);
        }
        push.put("direction", "self");
        setReceiver(push, account.iden(), account.profile.optString("email"));
        store(account, account.pushes, push);
        tickle(account, "push");
        return copy(push);
    }

    /** The sender keeps an outgoing copy; the receiver, when a user, gets an incoming copy; both get a chat. */
    private JSONObject pushToUser(Account account, String email, JSONObject push) throws JSONException {
        Account receiver = accountsByEmail.get(normalize(email));
        setReceiver(push, receiver == null ? "" : receiver.iden(), email);
        ensureChat(account, email);
        if (receiver != null && !receiver.blocks.contains(account.email())) {
            JSONObject incoming = copy(push);
            incoming.put("iden", newIden());
            incoming.put("direction", "incoming");
            incoming.remove("source_device_iden");
            incoming.remove("guid");
            ensureChat(receiver, account.profile.optString("email"));
            store(receiver, receiver.pushes, incoming);
            tickle(receiver, "push");
        }
        push.put("direction", "outgoing");
        store(account, account.pushes, push);
        tickle(account, "push");
        return copy(push);
    }

    /** Only the channel's owner may push to it; every subscriber gets an incoming copy. */
    private JSONObject pushToChannel(Account account, String tag, JSONObject push) throws HttpError, JSONException {
        Channel channel = channelsByTag.get(tag);
        if (channel == null || !channel.json.optBoolean("active")) {
            throw new HttpError(400, "not_found", "No channel with tag " + tag);
        }
        if (!channel.ownerKey.equals(account.email())) {
            throw new HttpError(401, "not_owner", "Only the channel's owner can push to it.");
        }
        push.put("channel_iden", channel.json.getString("iden"));
        push.put("direction", "incoming");
        push.remove("source_device_iden");
        push.remove("guid");
        channel.pushes.add(copy(push));
        for (Account subscriber : new HashSet<>(accountsByEmail.values())) {
            for (Obj subscription : subscriber.subscriptions.values()) {
                JSONObject subscribed = subscription.json.optJSONObject("channel");
                if (subscription.json.optBoolean("active") && subscribed != null
                        && tag.equals(subscribed.optString("tag"))) {
                    // The subscriber's copy keeps the channel push's iden: it is the same push that listing the
                    // channel's pushes (channel_tag=) returns, and the app stores pushes by iden.
                    JSONObject copy = copy(push);
                    copy.put("receiver_iden", subscriber.iden());
                    copy.put("receiver_email", subscriber.profile.optString("email"));
                    copy.put("receiver_email_normalized", subscriber.email());
                    store(subscriber, subscriber.pushes, copy);
                    tickle(subscriber, "push");
                }
            }
        }
        return copy(push);
    }

    private static void setSender(JSONObject push, Account account) throws JSONException {
        push.put("sender_iden", account.iden());
        push.put("sender_email", account.profile.optString("email"));
        push.put("sender_email_normalized", account.email());
        push.put("sender_name", account.profile.optString("name"));
    }

    private static void setReceiver(JSONObject push, String iden, String email) throws JSONException {
        if (!iden.isEmpty()) {
            push.put("receiver_iden", iden);
        }
        push.put("receiver_email", email);
        push.put("receiver_email_normalized", normalize(email));
    }

    private JSONObject updatePush(Account account, String iden, JSONObject body) throws HttpError, JSONException {
        Obj obj = activeObj(account.pushes, iden, "Push");
        copyFields(body, obj.json, new String[]{"dismissed", "title", "body", "url"});
        change(account, obj);
        tickle(account, "push");
        return copy(obj.json);
    }

    private JSONObject deletePushes(Account account, JSONObject body) throws JSONException {
        JSONArray idens = body.optJSONArray("idens");
        for (int i = 0; idens != null && i < idens.length(); i++) {
            Obj obj = account.pushes.get(idens.getString(i));
            if (obj != null && obj.json.optBoolean("active")) {
                markDeleted(account, obj);
            }
        }
        tickle(account, "push");
        return new JSONObject();
    }

    /**
     * A page of pushes, newest first, picked by self=true, email=, client_iden= or channel_tag= (the channel's own
     * pushes); only active ones unless modified_after= is given (then deletions too, unless active=true);
     * cursor= continues a page, limit= sizes it.
     */
    private JSONObject listPushes(Account account, HttpUrl url) throws HttpError, JSONException {
        List<JSONObject> pushes = new ArrayList<>();
        String channelTag = url.queryParameter("channel_tag");
        if (channelTag != null) {
            Channel channel = channelsByTag.get(channelTag);
            if (channel == null) {
                throw new HttpError(400, "not_found", "No channel with tag " + channelTag);
            }
            pushes.addAll(channel.pushes);
        } else {
            for (Obj obj : account.pushes.values()) {
                pushes.add(obj.json);
            }
        }
        String email = url.queryParameter("email");
        String clientIden = url.queryParameter("client_iden");
        boolean self = "true".equals(url.queryParameter("self"));
        String modifiedAfterParam = url.queryParameter("modified_after");
        double modifiedAfter = modifiedAfterParam == null ? 0 : Double.parseDouble(modifiedAfterParam);
        // Deletions are listed only to a caller asking for changes since a time, unless active=true.
        boolean activeOnly = modifiedAfterParam == null || "true".equals(url.queryParameter("active"));
        pushes.removeIf(push -> (self && !"self".equals(push.optString("direction")))
                || (email != null && (push.optString("direction").equals("self")
                    || (!normalize(email).equals(push.optString("sender_email_normalized"))
                        && !normalize(email).equals(push.optString("receiver_email_normalized")))))
                || (clientIden != null && !clientIden.equals(push.optString("client_iden")))
                || (activeOnly && !push.optBoolean("active"))
                || push.optDouble("modified") <= modifiedAfter);
        pushes.sort((a, b) -> Double.compare(b.optDouble("modified"), a.optDouble("modified")));

        int offset = 0;
        String cursor = url.queryParameter("cursor");
        if (cursor != null && !cursor.isEmpty()) {
            try {
                offset = Integer.parseInt(cursor.substring(1), 36);
            } catch (RuntimeException e) {
                throw new HttpError(400, "invalid_cursor", "The cursor is not valid.");
            }
        }
        String limitParam = url.queryParameter("limit");
        int limit = limitParam == null ? 100 : Math.max(1, Integer.parseInt(limitParam));
        JSONArray array = new JSONArray();
        for (int i = offset; i < pushes.size() && i < offset + limit; i++) {
            array.put(copy(pushes.get(i)));
        }
        JSONObject result = new JSONObject().put("pushes", array);
        if (offset + limit < pushes.size()) {
            result.put("cursor", "o" + Integer.toString(offset + limit, 36));
        }
        return result;
    }

    // ---------------------------------------------------------------- chats, blocks, channels, subscriptions, grants

    private JSONObject createChat(Account account, String email) throws HttpError, JSONException {
        if (!EMAIL.matcher(email).matches()) {
            throw new HttpError(400, "invalid_request", "Not an e-mail: " + email);
        }
        JSONObject chat = ensureChat(account, email);
        tickle(account, "account");
        return copy(chat);
    }

    /** The active chat with this e-mail, made when missing. */
    private JSONObject ensureChat(Account account, String email) throws JSONException {
        String normalized = normalize(email);
        for (Obj obj : account.chats.values()) {
            JSONObject with = obj.json.optJSONObject("with");
            if (obj.json.optBoolean("active") && with != null && normalized.equals(with.optString("email_normalized"))) {
                return obj.json;
            }
        }
        Account other = accountsByEmail.get(normalized);
        JSONObject with = new JSONObject();
        with.put("email", email);
        with.put("email_normalized", normalized);
        if (other != null) {
            with.put("type", "user");
            with.put("iden", other.iden());
            with.put("name", other.profile.optString("name"));
            with.put("image_url", other.profile.optString("image_url"));
        } else {
            with.put("type", "email");
        }
        JSONObject chat = newObject();
        chat.put("with", with);
        chat.put("muted", false);
        store(account, account.chats, chat);
        return chat;
    }

    private JSONObject updateChat(Account account, String iden, JSONObject body) throws HttpError, JSONException {
        Obj obj = activeObj(account.chats, iden, "Chat");
        copyFields(body, obj.json, new String[]{"muted"});
        change(account, obj);
        tickle(account, "account");
        return copy(obj.json);
    }

    /** Pushes from a blocked e-mail no longer reach this account. */
    private JSONObject block(Account account, JSONObject body) throws HttpError, JSONException {
        String email = body.optString("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new HttpError(400, "invalid_request", "Not an e-mail: " + email);
        }
        account.blocks.add(normalize(email));
        JSONObject result = newObject();
        result.put("email", email);
        result.put("email_normalized", normalize(email));
        return result;
    }

    private JSONObject createChannel(Account account, JSONObject body) throws HttpError, JSONException {
        String tag = body.optString("tag");
        if (tag.isEmpty()) {
            throw new HttpError(400, "invalid_request", "A channel needs a tag.");
        }
        Channel existing = channelsByTag.get(tag);
        if (existing != null && existing.json.optBoolean("active")) {
            throw new HttpError(400, "invalid_request", "Channel tag " + tag + " is taken.");
        }
        JSONObject channel = newObject();
        channel.put("tag", tag);
        copyFields(body, channel, new String[]{"name", "description", "image_url", "website_url"});
        if (!channel.has("name")) {
            channel.put("name", tag);
        }
        channelsByTag.put(tag, new Channel(channel, account.email()));
        store(account, account.channels, channel);
        tickle(account, "account");
        return copy(channel);
    }

    private JSONObject deleteChannel(Account account, String iden) throws HttpError, JSONException {
        Obj obj = activeObj(account.channels, iden, "Channel");
        markDeleted(account, obj);
        tickle(account, "account");
        return new JSONObject();
    }

    private JSONObject channelInfo(String tag) throws HttpError, JSONException {
        Channel channel = tag == null ? null : channelsByTag.get(tag);
        if (channel == null || !channel.json.optBoolean("active")) {
            throw new HttpError(400, "not_found", "No channel with tag " + tag);
        }
        JSONObject info = channelProfile(channel.json);
        int subscribers = 0;
        for (Account account : accountsByEmail.values()) {
            for (Obj subscription : account.subscriptions.values()) {
                JSONObject subscribed = subscription.json.optJSONObject("channel");
                if (subscription.json.optBoolean("active") && subscribed != null && tag.equals(subscribed.optString("tag"))) {
                    subscribers++;
                }
            }
        }
        info.put("subscriber_count", subscribers);
        JSONArray recent = new JSONArray();
        for (int i = channel.pushes.size() - 1; i >= 0 && recent.length() < 10; i--) {
            recent.put(copy(channel.pushes.get(i)));
        }
        info.put("recent_pushes", recent);
        return info;
    }

    private static JSONObject channelProfile(JSONObject channel) throws JSONException {
        JSONObject profile = new JSONObject();
        copyFields(channel, profile, new String[]{"iden", "tag", "name", "description", "image_url", "website_url"});
        return profile;
    }

    private JSONObject subscribe(Account account, JSONObject body) throws HttpError, JSONException {
        String tag = body.optString("channel_tag");
        Channel channel = channelsByTag.get(tag);
        if (channel == null || !channel.json.optBoolean("active")) {
            throw new HttpError(400, "not_found", "No channel with tag " + tag);
        }
        for (Obj obj : account.subscriptions.values()) {
            if (obj.json.optBoolean("active") && tag.equals(obj.json.getJSONObject("channel").optString("tag"))) {
                return copy(obj.json);
            }
        }
        JSONObject subscription = newObject();
        subscription.put("channel", channelProfile(channel.json));
        subscription.put("muted", false);
        store(account, account.subscriptions, subscription);
        tickle(account, "account");
        return copy(subscription);
    }

    // ---------------------------------------------------------------- OAuth clients and grants

    private JSONObject createClient(Account account, JSONObject body) throws HttpError, JSONException {
        String name = body.optString("name");
        if (name.isEmpty()) {
            throw new HttpError(400, "invalid_request", "A client needs a name.");
        }
        JSONObject client = new JSONObject();
        client.put("iden", newIden());
        client.put("client_id", client.getString("iden"));
        client.put("name", name);
        client.put("image_url", body.optString("image_url"));
        client.put("website_url", body.optString("website_url"));
        client.put("owner_iden", account.iden());
        clients.put(client.getString("client_id"), client);
        return copy(client);
    }

    private JSONObject publicClient(String clientId) throws HttpError, JSONException {
        JSONObject client = clients.get(clientId);
        if (client == null) {
            throw new HttpError(404, "not_found", "No client " + clientId);
        }
        JSONObject result = new JSONObject();
        copyFields(client, result, new String[]{"client_id", "name", "image_url", "website_url"});
        return result;
    }

    /** Approving a client gives the account a grant for it and returns an authorization code. */
    private JSONObject authorize(Account account, JSONObject body) throws HttpError, JSONException {
        JSONObject client = clients.get(body.optString("client_id"));
        if (client == null) {
            throw new HttpError(400, "not_found", "No client " + body.optString("client_id"));
        }
        if (!"code".equals(body.optString("response_type"))) {
            throw new HttpError(400, "invalid_request", "response_type must be code.");
        }
        JSONObject grant = null;
        for (Obj obj : account.grants.values()) {
            JSONObject grantClient = obj.json.optJSONObject("client");
            if (obj.json.optBoolean("active") && grantClient != null
                    && client.getString("iden").equals(grantClient.optString("iden"))) {
                change(account, obj);
                grant = obj.json;
            }
        }
        if (grant == null) {
            grant = newObject();
            JSONObject grantClient = new JSONObject();
            copyFields(client, grantClient, new String[]{"iden", "name", "image_url", "website_url"});
            grant.put("client", grantClient);
            store(account, account.grants, grant);
        }
        grant.put("scope", body.optString("scope"));
        tickle(account, "account");
        return new JSONObject().put("code", "code." + randomString(24));
    }

    /** The page that asked for authorization learns the user's answer here (no credentials, the token is the key). */
    private JSONObject authorizationRequest(String method, String token, RecordedRequest request)
            throws HttpError, JSONException {
        if ("POST".equals(method)) {
            JSONObject body = body(request);
            String state = body.optString("state");
            if (!state.equals("approved") && !state.equals("denied")) {
                throw new HttpError(400, "invalid_request", "state must be approved or denied.");
            }
            JSONObject answer = new JSONObject().put("state", state);
            if (state.equals("approved")) {
                answer.put("code", body.optString("code"));
            }
            authorizationRequests.put(token, answer);
            return new JSONObject();
        }
        JSONObject answer = authorizationRequests.get(token);
        return answer == null ? new JSONObject().put("state", "pending") : copy(answer);
    }

    // ---------------------------------------------------------------- ephemerals and the stream

    /** Relays {"type":"push","push":{...}} to every stream WebSocket of the account. */
    private JSONObject ephemeral(Account account, JSONObject body) throws HttpError, JSONException {
        if (!"push".equals(body.optString("type")) || body.optJSONObject("push") == null) {
            throw new HttpError(400, "invalid_request", "An ephemeral is {\"type\":\"push\",\"push\":{...}}.");
        }
        JSONObject message = new JSONObject();
        message.put("type", "push");
        message.put("push", body.getJSONObject("push"));
        if (body.has("targets")) {
            message.put("targets", body.get("targets"));
        }
        account.ephemerals.add(copy(message));
        send(account, message);
        return new JSONObject();
    }

    private MockResponse openStream(String key) throws HttpError {
        Account account = key == null ? null : accountsByKey.get(key);
        if (account == null) {
            throw new HttpError(401, "invalid_access_token", "Access token is missing or invalid.");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ApiServer.this) {
                    account.sockets.add(webSocket);
                }
                webSocket.send("{\"type\":\"nop\"}");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                forget(webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                forget(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(webSocket);
            }

            private void forget(WebSocket webSocket) {
                synchronized (ApiServer.this) {
                    account.sockets.remove(webSocket);
                }
            }
        });
    }

    /** Tells the account's streams that something changed, e.g. {"type":"tickle","subtype":"push"}. */
    private static void tickle(Account account, String subtype) {
        try {
            send(account, new JSONObject().put("type", "tickle").put("subtype", subtype));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Account account, JSONObject message) {
        String text = message.toString();
        for (WebSocket socket : account.sockets) {
            socket.send(text);
        }
    }

    // ---------------------------------------------------------------- uploads

    private JSONObject startUpload(Account account, JSONObject body) throws HttpError, JSONException {
        String name = body.optString("name");
        long size = body.optLong("size", -1);
        if (name.isEmpty() || size < 0) {
            throw new HttpError(400, "invalid_request", "An upload needs name and size.");
        }
        String type = body.optString("suggested_type");
        if (type.isEmpty()) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        if (type == null || type.isEmpty()) {
            type = "application/octet-stream";
        }
        String id = randomString(24);
        uploads.put(id, new Upload(account.email(), name, type, size));
        JSONArray pieceUrls = new JSONArray();
        long pieces = Math.max(1, (size + PIECE_SIZE - 1) / PIECE_SIZE);
        for (int i = 0; i < pieces; i++) {
            pieceUrls.put(baseUrl + "/upload-piece/" + id + "/" + i);
        }
        return new JSONObject().put("id", id).put("piece_size", PIECE_SIZE).put("piece_urls", pieceUrls);
    }

    /** Piece URLs are capabilities handed out by start-upload, so they need no api key. */
    private JSONObject uploadPiece(String id, String index, byte[] bytes) throws HttpError {
        Upload upload = id == null ? null : uploads.get(id);
        if (upload == null) {
            throw new HttpError(404, "not_found", "No upload " + id);
        }
        try {
            upload.pieces.put(Integer.parseInt(index), bytes);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "not_found", "No piece " + index);
        }
        return new JSONObject();
    }

    private JSONObject finishUpload(Account account, JSONObject body) throws HttpError, JSONException {
        String id = body.optString("id");
        Upload upload = uploads.get(id);
        if (upload == null || !upload.owner.equals(account.email())) {
            throw new HttpError(400, "not_found", "No upload " + id);
        }
        Buffer buffer = new Buffer();
        for (int i = 0; upload.pieces.containsKey(i); i++) {
            buffer.write(upload.pieces.get(i));
        }
        if (buffer.size() > account.profile.optLong("max_upload_size", MAX_UPLOAD_SIZE)) {
            uploads.remove(id);
            throw new HttpError(400, "file_too_big", "Files is too big");
        }
        if (buffer.size() != upload.size) {
            throw new HttpError(400, "invalid_request", "Received " + buffer.size() + " of " + upload.size + " bytes.");
        }
        uploads.remove(id);
        files.put(id, new StoredFile(upload.owner, upload.type, buffer.readByteArray()));
        String fileUrl = baseUrl + "/files/" + id + "/" + encode(upload.name);
        return new JSONObject().put("file_name", upload.name).put("file_type", upload.type).put("file_url", fileUrl);
    }

    private JSONObject mmsUploadUrls(Account account, JSONObject body) throws HttpError, JSONException {
        long size = body.optLong("size", -1);
        if (size < 0) {
            throw new HttpError(400, "invalid_request", "size is required.");
        }
        String type = body.optString("mimeType", "application/octet-stream");
        String id = randomString(24);
        uploads.put(id, new Upload(account.email(), "mms", type, size));
        return new JSONObject().put("uploadUrl", baseUrl + "/mms-upload/" + id)
                .put("viewUrl", baseUrl + "/files/" + id + "/mms");
    }

    private JSONObject uploadMms(String id, byte[] bytes) throws HttpError {
        Upload upload = id == null ? null : uploads.remove(id);
        if (upload == null) {
            throw new HttpError(404, "not_found", "No upload " + id);
        }
        files.put(id, new StoredFile(upload.owner, upload.type, bytes));
        return new JSONObject();
    }

    private MockResponse file(String id) throws HttpError {
        StoredFile file = id == null ? null : files.get(id);
        if (file == null) {
            throw new HttpError(404, "not_found", "No file " + id);
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", file.type)
                .setBody(new Buffer().write(file.bytes));
    }

    // ---------------------------------------------------------------- text blobs and texts

    private JSONObject setTextBlob(Account account, JSONObject body) throws HttpError, JSONException {
        String key = body.optString("key");
        if (key.isEmpty() || !body.has("data")) {
            throw new HttpError(400, "invalid_request", "A text blob needs key and data.");
        }
        account.blobs.put(key, new JSONObject().put("key", key).put("data", body.get("data")).put("modified", now()));
        return new JSONObject();
    }

    private JSONObject getTextBlob(Account account, JSONObject body) throws HttpError {
        JSONObject blob = account.blobs.get(body.optString("key"));
        if (blob == null) {
            throw new HttpError(404, "not_found", "No text blob " + body.optString("key"));
        }
        return copy(blob);
    }

    private JSONObject createText(Account account, JSONObject body) throws HttpError, JSONException {
        JSONObject data = body.optJSONObject("data");
        if (data == null) {
            throw new HttpError(400, "invalid_request", "A text needs data.");
        }
        JSONObject text = newObject();
        text.put("data", data);
        copyFields(body, text, new String[]{"file_url", "skip_delete_file"});
        store(account, account.texts, text);
        tickle(account, "text");
        return copy(text);
    }

    private JSONObject updateText(Account account, JSONObject body) throws HttpError, JSONException {
        Obj obj = account.texts.get(body.optString("iden"));
        if (obj == null || !obj.json.optBoolean("active")) {
            throw new HttpError(400, "not_found", "No text " + body.optString("iden"));
        }
        copyFields(body, obj.json, new String[]{"data", "skip_delete_file"});
        change(account, obj);
        tickle(account, "text");
        return copy(obj.json);
    }

    private JSONObject deleteText(Account account, JSONObject body) throws HttpError, JSONException {
        Obj obj = account.texts.get(body.optString("iden"));
        if (obj == null || !obj.json.optBoolean("active")) {
            throw new HttpError(400, "not_found", "No text " + body.optString("iden"));
        }
        markDeleted(account, obj);
        tickle(account, "text");
        return new JSONObject();
    }

    private JSONObject deleteFile(Account account, JSONObject body) throws HttpError {
        String fileUrl = body.optString("file_url");
        String prefix = baseUrl + "/files/";
        String id = fileUrl.startsWith(prefix) ? fileUrl.substring(prefix.length()).split("/")[0] : null;
        StoredFile file = id == null ? null : files.get(id);
        if (file == null || !file.owner.equals(account.email())) {
            throw new HttpError(400, "not_found", "No file " + fileUrl);
        }
        files.remove(id);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- storage helpers

    private JSONObject newObject() throws JSONException {
        double now = now();
        return new JSONObject().put("iden", newIden()).put("active", true).put("created", now).put("modified", now);
    }

    private static void store(Account account, Map<String, Obj> objects, JSONObject json) throws JSONException {
        Obj obj = new Obj(json);
        obj.seq = ++account.seq;
        objects.put(json.getString("iden"), obj);
    }

    private void change(Account account, Obj obj) throws JSONException {
        obj.json.put("modified", now());
        obj.seq = ++account.seq;
    }

    private static Obj activeObj(Map<String, Obj> objects, String iden, String what) throws HttpError {
        Obj obj = iden == null ? null : objects.get(iden);
        if (obj == null || !obj.json.optBoolean("active")) {
            throw new HttpError(404, "not_found", what + " not found: " + iden);
        }
        return obj;
    }

    /** Deletion keeps the object as {iden, active:false, created, modified} so a sync passes it on. */
    private JSONObject deactivate(Account account, Map<String, Obj> objects, String iden, String subtype)
            throws HttpError, JSONException {
        Obj obj = activeObj(objects, iden, "Object");
        markDeleted(account, obj);
        tickle(account, subtype);
        return new JSONObject();
    }

    private void markDeleted(Account account, Obj obj) throws JSONException {
        JSONObject json = obj.json;
        for (String key : new ArrayList<>(keys(json))) {
            if (!key.equals("iden") && !key.equals("created")) {
                json.remove(key);
            }
        }
        json.put("active", false);
        change(account, obj);
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    private static void copyFields(JSONObject from, JSONObject to, String[] fields) throws JSONException {
        for (String field : fields) {
            if (from.has(field) && !from.isNull(field)) {
                to.put(field, from.get(field));
            }
        }
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seconds since the epoch, strictly increasing so every change has a newer "modified". */
    private double now() {
        double time = System.currentTimeMillis() / 1000.0;
        lastTime = Math.max(time, lastTime + 0.001);
        return lastTime;
    }

    private String newIden() {
        return randomString(22);
    }

    private String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static String apiKey(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            return header.substring(7).trim();
        }
        return null;
    }

    private static JSONObject body(RecordedRequest request) throws JSONException {
        String text = request.getBody().readUtf8();
        return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void requireMethod(String method, String expected) throws HttpError {
        if (!expected.equals(method)) {
            throw new HttpError(405, "method_not_allowed", method + " is not allowed here.");
        }
    }

    private static MockResponse ok(JSONObject json) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toString());
    }

    private static MockResponse error(int status, String code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", new JSONObject().put("code", code).put("type", status >= 500 ? "server" : "invalid_request")
                    .put("message", message));
            json.put("error_code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toString());
    }

    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
