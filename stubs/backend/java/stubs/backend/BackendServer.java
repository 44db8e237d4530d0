/*
 * Stand-in for the app's backend server (not available): a plain in-memory store answering the
 * paths the app's Retrofit interfaces name, seeded from stubs/backend/data.json.
 *
 * Run standalone:  java -cp <classes>:gson-2.8.5.jar stubs.backend.BackendServer [port] [dataFile]
 * In tests:        BackendServer s = BackendServer.start(0); ... s.url() ... s.stop();
 *
 * Seed file format (one JSON object, UTF-8):
 *   "users":       [ {"username":..,"password":..,"qrcode":..(optional),"user":{..returned on login..}} ]
 *   "collections": { "name": [ {record}, ... ], ... }     in-memory tables, one array of objects each
 *   "routes":      [ {"method":"GET|POST|PUT|DELETE", "path":"/api/x/{id}", "kind":K,
 *                     "collection":"name", "key":"id" (default), "public":false (default),
 *                     "data":<any, for kind value>} ]
 *   K = list   : records whose fields equal every request param they have; paged by offset/limit
 *       one    : the record whose <key> equals the param <key>, else ret=false errorCode 404
 *                ("having": {"f": {"collection", "key", "param", "having": [paths]}}: f is 1 or 0, see exists)
 *                (<key> may name several fields, "a,b": each equals its param, or both are absent)
 *       create : new record from the params (JSON body kept as is), "id" = max id + 1 if absent
 *                ("also": [colls]: a copy joins those too, its id above theirs; "ops": see below;
 *                "refuse": [{"when", "unless" as an op's, "message"}]: when one holds for the
 *                record sent, ret=false with its message and nothing is stored)
 *       update : replace the given fields (except <key>) of the record found by <key> (as for one)
 *                and answers the record, or only its field named by "reply" (e.g. the new state)
 *                "ops" (create, update): act ops (below) on the record written, vars as for an act
 *       delete : remove records whose <key> is in the param <key> (an id list, see below)
 *                (and those of the "also" collections)
 *       set    : the route's "set" fields on the records whose <key> is in the param <key> (an id
 *                list), or on every record when the param is absent
 *       count  : the number of records whose fields equal the params and the route's "where" fields
 *       (update and delete answer the route's "data" instead, if it has one: e.g. a success message)
 *       value  : answer the route's "data" as is
 *       exists : true if a record's <key> equals the param named by "param" (default <key>), else false
 *                ("having": [paths]: and one of those paths in it names something, e.g. a material left)
 *       upload : a stored file's record: the params plus "id" = max id + 1, "key" = <"prefix">_<random>
 *                and "url" = <server>/files/<key>; the uploaded file part "file" joins the collection
 *                "files" names (default files) as {contentType (the part's), base64, key}, for a file route
 *       file   : the bytes of the record whose <key> equals the param <key> (not an envelope):
 *                "base64" (binary) or "content" (UTF-8 text), sent as its "contentType"; else 404
 *       version: accepts the param "version" when it is at least the "minimum" of the record whose
 *                <key> equals the param <key> (dotted numbers, part by part; no record: any version),
 *                else ret=false with a message naming the minimum
 *       month  : one month of the records, as {"statistic": [{"date": "yyyy-MM", "quantity": sum of
 *                the field "sum"} per month of all the records, oldest first], "<into>": [...]}:
 *                the records whose field "date" starts with the param "month" ("yyyy-MM", this month
 *                when absent), paged by offset/limit, grouped by the field "group" as
 *                {<group>: value, <items>: [records]}
 *       counts : {<name>: the number of records of the collection "counts" names for it, ...};
 *                "coll?field=value&..." counts only the records whose fields equal those values
 *                ("&$@f>0": and for which that comparison holds, as an op's "if")
 *       drawings: the design drawings under "into" (default "bill") of the record whose <key> equals
 *                the param "param": the JSON body's "designDraws" [{type,name,key,size,procedures:[id]}]
 *                become its "images" [{name,type,size,url: <server>files/<"prefix">_<key>,
 *                procedures:[{id}]}] and "design_draw_procedures" [{key: <key>_<id>_<id>...}]
 *                (index-aligned); without designDraws, only the images whose entry's key is in
 *                "designDrawProcedures" [key] stay
 *       number : a new number each call: <"prefix"><today as yyyyMMdd><a counter of that day, from 001>
 *                (e.g. a delivery number WL20261215001, then WL20261215002)
 *       page   : a plain HTML page (not an envelope) for the record whose <key> equals the param <key>:
 *                its "title", the other params it was asked with (name = value) and its "content"
 *                as is (e.g. a link the app's web view handles); else 404
 *   "user":   {"p": "field"}: the param p is the signed-in user's "field" (of its login answer
 *            "user"), whatever was sent: e.g. a tenant's record picked by the user's tenantID
 *   "absolute": ["field"] (list, one): a field holding a path ("/report/x") is answered on the
 *            stand-in's own address (http://host:port/report/x)
 *       act    : an action that changes the records it acts on (then answers the route's "data"):
 *                "acts": [{"collection": c, "key": k, "param": p (default k), "ops": [op, ...]}]
 *                runs the ops on each record of c whose field k equals the var p (no key: every
 *                record; when the first act's key finds none: ret=false errorCode 404; no
 *                collection: the ops run once). Vars: the params (a form field holding a JSON
 *                array or object as that JSON), the JSON body's fields as they are, "now" (the
 *                time), "time" (epoch ms), "seconds" (epoch s), "user" (the signed-in user's "user"), "route" (the
 *                route), "number" (its next number, as kind number, from its "prefix", taken when
 *                first used); "$name" ("$a.b": its
 *                field b; "$@a.b": of the record's field a, "$@a[f=$v].b" as a path) in a value stands for a var (objects and arrays
 *                in a value are filled in part by part);
 *                {"=": "$a * ($b + 1)"} computes (+ - * / parentheses; a path naming several numbers, e.g.
 *                "$@lines.total", is their sum; "round": n rounds the result half up to n places); {"date": "$t", "as":
 *                "MM.dd"} formats epoch seconds or ms. Paths: "a.b" the field b of the object in a (of
 *                each element when a holds an array), "a[f=$v]" the elements of array a whose field f
 *                ("f.g": nested) equals v, "a[=$v]" those equal to v, "a[*]" all of them. Ops (each may have "when": {var: value,
 *                "@field": value}, all equal, a value "$v" a var; "unless": path, naming nothing
 *                or only empty texts; "if": "$@a >= $b", a comparison that holds; or it does nothing):
 *                  {"set": path, "to": value}       the field at path becomes value (a last field
 *                                                   "$v" is named by the var v: "products.$itemId")
 *                  {"add"|"sub": path, "by": value}  adds to / subtracts from the number at path;
 *                                                    with "drop", an array element whose number
 *                                                    reaches its bound (0 for "drop": true, its
 *                                                    field f for "drop": "f"; sub: at or below,
 *                                                    add: at or above) leaves its array
 *                  {"push": path, "to": value}      appends value to the array at path
 *                                                   ("$next": 1 + the largest "id" in those arrays,
 *                                                   and in a set's "to", in the array holding the
 *                                                   element set, e.g. "lines[itemId=$i].id": lines;
 *                                                   a created record's "also" collections count too)
 *                  {"remove": path}                 takes the elements at path out of their array
 *                                                   ("remove": "": the record itself leaves its collection,
 *                                                   the one way an op takes a record out)
 *                  {"move": path, "into": path2, "to": {fields}}  moves them to the array path2,
 *                                                   with those fields set
 *                  {"insert": coll, "to": {fields}, "first": true}  adds a new record (id max + 1) to
 *                                                   the other collection coll, last or first
 *                                                   (with "do": [ops], those ops run on the new record)
 *                  {"in": coll, "do": [ops]}        the ops on each record of coll
 *                  {"state": field, "of": path, "to": [none, some, all]}  sets field by how many
 *                                                   elements of path have "status" 1 (the others 0)
 *                  {"each": var, ...}  the op (or the ops in its "do") once per item of the JSON
 *                                      array var (a single value: once, an empty text: never): "$each" is the item, "$last" whether it is the last, an
 *                                      object item's fields and, with "from": coll, the fields of
 *                                      coll's record whose id is the item are vars too ("on": "f"
 *                                      or "f=g": whose f equals the item's f or g; "as": v: that
 *                                      record as the var v instead)
 *                                      ("@path": the elements at path in the record; with "from"
 *                                      and no "as", an item naming no record of coll is skipped;
 *                                      "from": "coll.a[*]": among the elements at a in coll's records)
 *                (a "when" value "$name" is that var, and holds for any record when the var is absent or empty)
 *                (act "key": "a,b" with "param": "x,y" picks by several fields, both absent also equal; "a.b" a nested field)
 *                (act "each": var: the act once per item, as the op "each" above, its key from the item's vars; no 404)
 *                (act "when": {var: value}: the act is skipped unless it holds, as an op's "when")
 *                (act "insert": {fields}: when its key finds no record of c, a record of these template
 *                values (no id given) joins c and its ops run on it)
 *                (the route's "data" is a template too: {"bills": "$bills"} answers the bills sent)
 *   "expand": "name" (list only): param name holds a JSON object whose fields filter as params
 *            (arrays comma-joined; null, "" and empty arrays filter nothing), renamed by "params"
 *   "params": {"q": "field", "p": null} (list only): param q filters the record field "field" ("a.b":
 *            field b of the object, or of each element of the array, in field a); param p filters
 *            nothing (e.g. a kind selector that shares a name with a record field; "note" says why)
 *            (update: param q sets the field "field", param p sets nothing)
 *   "join":   {"as": ["collection", "field"]} (list, one): each answered record also carries, under
 *            "as", the record of that collection whose id equals its "field" (if any); not stored
 *   "count":  {"by": "alias", "into": "quantity", "of": {"x": "a+b?f=v"}} (list only): a record whose "by" is x answers in "into" the number of records of a and of b with f = v ("$@f>0" parts as for counts)
 *   "of":     "field" (list only): the answer holds the elements of that array field of the
 *            records found, not the records (e.g. a warehouse's bins)
 *   "with":   {"name": "collection"} (list only): the answer also carries the whole collection as
 *            the top-level field "name", beside the envelope's (e.g. a list's filter choices)
 *   "records": true (list only): the page goes in data.records and the number of matching
 *            records in the top-level "recordsTotal" (the stock-task lists); empty params filter nothing
 *   "search": {"q": ["field", "a.b"]} (list only): param q (a search text) keeps the records where
 *            any part of one of the named fields holds it, ignoring case ("a.b": field b of the
 *            object, or of each element of the array, in field a); empty filters nothing
 *   "range":  {"start": ">=field", "end": "<=field"} (list only): a date param bounds the field
 *            (texts compared on the shorter length, so "2026-12-20" takes that whole day; epoch
 *            milliseconds or seconds (9-10 digits) are read as a date); {"by": "type", "1": ">=x", "2": ">=y"} bounds the
 *            field the param "by" picks (none: no bound); a record without the field is left out
 *   "sort":   {"by": "sort", "order": "order", "fields": {"0": "-createTime", "due_date": "a.b"}}
 *            (list only): the records are ordered by the field the value of param "by" names in
 *            "fields" (else the value itself), ascending, or descending when that field starts
 *            with "-" or param "order" is "desc"/"descend" ("asc" ascending); numbers as numbers
 *   "pick":   {"inventoryType": {"1": "inStock", "2": "short"}} (list only): the value of the param
 *            names a field that must be true (a value not named, e.g. 0 for all, filters nothing)
 *   "flags":  {"done": "a+b>=n", "open": "!a+b>=n"} (list only, before filtering): each record's done is whether a+b is at least n (paths; over arrays element by element, each pair), open the opposite
 *   "each":   {"param": "products", "on": ["rootItemId"]} (list only): param products is a JSON
 *            array; the answer holds, for each element, the first record (of those the other
 *            params leave) whose "on" fields equal the element's, with the element's fields over
 *            it (e.g. the quantity as sent); an element without such a record gets none
 *   "match":  ["text"] (list only): param text is a JSON array of objects; a record is kept when
 *            its fields equal every field of one of them ("[]" or absent: all are kept)
 *   "offset", "limit": the names of the paging params, if not offset and limit (e.g. start, length)
 *   "note":   why a param filters nothing (e.g. version: only the real server's concurrency check)
 *   A list param holding a comma-separated value or a JSON array ("[61,62]") picks ids: it matches
 *   a record field equal to one of them, or an array field (or "[..]" text) holding one; an empty
 *   param or "[]" filters nothing, and a record without the field is not filtered by it.
 *   Lists are paged by offset/limit, or by page (from 0) and size when there is no offset.
 *   "{name}" path segments match one segment and become params. First matching route wins.
 *   Every route needs the SESSION cookie from POST /api/user-center/auth unless "public": true.
 *   POST /api/user-center/password (oldPassword, newPassword) changes the signed-in user's
 *   password, which login then checks, if oldPassword is the current one.
 *   Params = query params + form fields or top-level JSON body fields (+ path params);
 *   a multipart body's file parts (those with a filename) are its JSON body's fields of their names,
 *   {"contentType", "base64"};
 *   repeated query keys are joined with ",".
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, JsonElement> NO_VARS = Collections.emptyMap();

    /** One received request, as logged. */
    public static class LoggedRequest {
        public final String method, path, query, body;
        public final Map<String, String> params;
        public final String cookie;

        LoggedRequest(String method, String path, String query, String body,
                      Map<String, String> params, String cookie) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
            this.cookie = cookie;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + params;
        }
    }

    private final Object store = new Object();
    private final Map<String, JsonArray> collections = new HashMap<String, JsonArray>();
    private final JsonArray users;
    private final JsonArray routes;
    /** Each session's user (an entry of users). */
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
    private final List<LoggedRequest> log = new ArrayList<LoggedRequest>();
    /** The last number a "number" route gave, by route and day. */
    private final Map<String, Integer> numbers = new HashMap<String, Integer>();
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(int port, JsonObject seed) throws IOException {
        users = seed.has("users") ? seed.getAsJsonArray("users") : new JsonArray();
        routes = seed.has("routes") ? seed.getAsJsonArray("routes") : new JsonArray();
        if (seed.has("collections")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("collections").entrySet()) {
                collections.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        JsonObject seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        BackendServer s = new BackendServer(port, seed);
        s.server.start();
        return s;
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_FILE);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<LoggedRequest> requests() {
        synchronized (store) {
            return new ArrayList<LoggedRequest>(log);
        }
    }

    public void clearLog() {
        synchronized (store) {
            log.clear();
        }
    }

    /** The live collection (created if absent), for tests to seed or inspect records. */
    public JsonArray collection(String name) {
        synchronized (store) {
            JsonArray a = collections.get(name);
            if (a == null) {
                a = new JsonArray();
                collections.put(name, a);
            }
            return a;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        BackendServer s = start(port, data);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String rawPath = ex.getRequestURI().getRawPath();
            if (rawPath.length() > 1 && rawPath.endsWith("/")) rawPath = rawPath.substring(0, rawPath.length() - 1);
            String path = decode(rawPath.replace("+", "%2B"));
            String query = ex.getRequestURI().getRawQuery();
            byte[] raw = readBody(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");

            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(query, params);
            JsonObject jsonBody = null;
            if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            } else if (contentType != null && contentType.contains("multipart/form-data")) {
                jsonBody = fileParts(raw, contentType);
            } else if (body.trim().startsWith("{")) {
                try {
                    jsonBody = new JsonParser().parse(body).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : jsonBody.entrySet()) params.put(e.getKey(), text(e.getValue()));
                } catch (RuntimeException ignored) {
                    jsonBody = null;
                }
            }
            synchronized (store) {
                log.add(new LoggedRequest(method, path, query, body, params, cookie));
                route(ex, method, path, rawPath, params, jsonBody, cookie);
            }
        } catch (RuntimeException e) {
            send(ex, 500, envelope(false, null, 500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, String rawPath, Map<String, String> params,
                       JsonObject jsonBody, String cookie) throws IOException {
        if (method.equals("POST") && path.equals("/api/user-center/auth")) {
            login(ex, params);
            return;
        }
        JsonObject route = null;
        for (JsonElement r : routes) {
            JsonObject o = r.getAsJsonObject();
            if (o.get("method").getAsString().equalsIgnoreCase(method) && matchPath(str(o, "path", ""), rawPath, null)) {
                route = o;
                break;
            }
        }
        boolean isPublic = route != null && route.has("public") && route.get("public").getAsBoolean();
        if (!isPublic && !sessions.containsKey(sessionOf(cookie))) {
            JsonObject o = envelope(false, null, 401, null);
            o.addProperty("errorAuthMsg", "登录已失效，请重新登录");
            send(ex, 401, o);
            return;
        }
        if (method.equals("POST") && path.equals("/api/user-center/logout")) {
            sessions.remove(sessionOf(cookie));
            send(ex, 200, envelope(true, null, null, null));
            return;
        }
        if (method.equals("POST") && path.equals("/api/user-center/password")) {
            JsonObject user = sessions.get(sessionOf(cookie));
            if (!str(user, "password", "").equals(params.get("oldPassword"))) {
                send(ex, 200, envelope(false, null, 1002, "原密码错误"));
                return;
            }
            user.addProperty("password", params.get("newPassword"));
            send(ex, 200, envelope(true, null, null, null));
            return;
        }
        if (route == null) {
            send(ex, 404, envelope(false, null, 404, "no route: " + method + " " + path));
            return;
        }
        matchPath(route.get("path").getAsString(), rawPath, params);
        JsonObject user = sessions.get(sessionOf(cookie));
        signedIn(route, params, user);
        if (str(route, "kind", "value").equals("page")) {
            sendPage(ex, route, params);
            return;
        }
        if (str(route, "kind", "value").equals("file")) {
            sendFile(ex, route, params);
            return;
        }
        send(ex, 200, answer(route, params, jsonBody, user));
    }

    private void login(HttpExchange ex, Map<String, String> params) throws IOException {
        String qr = params.get("qrcode");
        boolean byQr = qr != null && !params.containsKey("username");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            boolean ok = byQr ? qr.equals(str(u, "qrcode", null))
                    : str(u, "username", "").equals(params.get("username"))
                      && str(u, "password", "").equals(params.get("password"));
            if (ok) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, u);
                // Like the app's server, the login answer sets the XSRF-TOKEN cookie before
                // SESSION: the web report screens cut the cookie text at the first "SESSION" after
                // its first character, so SESSION must not come first.
                ex.getResponseHeaders().add("Set-Cookie", "XSRF-TOKEN=" + UUID.randomUUID() + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
                send(ex, 200, envelope(true, u.get("user"), null, null));
                return;
            }
        }
        send(ex, 200, envelope(false, null, 1001, byQr ? "二维码无效" : "用户名或密码错误"));
    }

    private JsonObject answer(JsonObject route, Map<String, String> params, JsonObject jsonBody, JsonObject user) {
        String kind = str(route, "kind", "value");
        String key = str(route, "key", "id");
        JsonArray coll = route.has("collection") ? collection(route.get("collection").getAsString()) : new JsonArray();
        if (kind.equals("value")) {
            return envelope(true, route.get("data"), null, null);
        } else if (kind.equals("act")) {
            return act(route, vars(route, params, jsonBody, user));
        } else if (kind.equals("list")) {
            JsonArray out = new JsonArray();
            String offsetParam = str(route, "offset", "offset"), limitParam = str(route, "limit", "limit");
            int offset = intParam(params, offsetParam, 0), limit = intParam(params, limitParam, Integer.MAX_VALUE);
            if (!params.containsKey(offsetParam) && params.containsKey("page") && params.containsKey("size")) {
                limit = intParam(params, "size", Integer.MAX_VALUE);
                offset = intParam(params, "page", 0) * limit;
            }
            int seen = 0;
            Map<String, String> filter = new LinkedHashMap<String, String>(filterParams(route, params));
            filter.keySet().removeAll(Arrays.asList(offsetParam, limitParam));
            boolean records = route.has("records") && route.get("records").getAsBoolean();
            if (records) filter.values().removeIf(String::isEmpty);
            for (JsonObject rec : select(route, coll, filter, route.has("expand") ? expand(route.get("expand").getAsString(), params) : params)) {
                if (seen++ < offset) continue;
                if (out.size() >= limit) { if (records) continue; break; }
                out.add(counted(route, join(route, rec)));
            }
            if (route.has("of")) {
                JsonArray inner = new JsonArray();
                for (JsonElement r : out) for (JsonElement[] at : at(r, str(route, "of", "") + "[*]", NO_VARS)) inner.add(at[1]);
                out = inner;
            }
            JsonObject answer = envelope(true, out, null, null);
            if (records) {
                JsonObject data = new JsonObject();
                data.add("records", out);
                answer.add("data", data);
                answer.addProperty("recordsTotal", seen);
            }
            if (route.has("with")) {
                for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("with").entrySet()) {
                    answer.add(w.getKey(), collection(w.getValue().getAsString()).deepCopy());
                }
            }
            return answer;
        } else if (kind.equals("one") || kind.equals("update")) {
            List<JsonObject> keyed = picked(coll, key, key, vars(route, params, jsonBody, user));
            JsonObject rec = keyed.isEmpty() ? null : keyed.get(0);
            if (rec == null) return envelope(false, null, 404, "记录不存在");
            if (kind.equals("update")) {
                for (Map.Entry<String, JsonElement> f : fields(filterParams(route, params), jsonBody).entrySet()) {
                    if (!f.getKey().equals(key)) rec.add(f.getKey(), f.getValue());
                }
                written(route, coll, rec, params, vars(route, params, jsonBody, user), false);
                if (route.has("data")) return envelope(true, route.get("data"), null, null);
                if (route.has("reply")) return envelope(true, rec.get(route.get("reply").getAsString()), null, null);
            }
            return envelope(true, kind.equals("one") ? computed(route, join(route, rec), params) : rec, null, null);
        } else if (kind.equals("create")) {
            JsonObject rec = fields(params, jsonBody);
            String refusal = refused(route, rec, vars(route, params, jsonBody, user));
            if (refusal != null) return envelope(false, null, 400, refusal);
            if (!rec.has("id")) rec.addProperty("id", maxId(coll) + 1);
            coll.add(rec);
            written(route, coll, rec, params, vars(route, params, jsonBody, user), true);
            return envelope(true, rec, null, null);
        } else if (kind.equals("upload")) {
            JsonObject rec = fields(params, null);
            String fileKey = str(route, "prefix", "file") + "_" + UUID.randomUUID().toString().replace("-", "");
            rec.addProperty("id", maxId(coll) + 1);
            rec.addProperty("key", fileKey);
            rec.addProperty("url", url() + "files/" + fileKey);
            coll.add(rec);
            if (jsonBody != null && jsonBody.has("file")) {
                JsonObject file = jsonBody.getAsJsonObject("file");
                file.addProperty("key", fileKey);
                collection(str(route, "files", "files")).add(file);
            }
            return envelope(true, rec, null, null);
        } else if (kind.equals("exists")) {
            boolean found = having(route, find(coll, key, params.get(str(route, "param", key))));
            return envelope(true, new JsonPrimitive(found), null, null);
        } else if (kind.equals("count")) {
            Map<String, String> filter = new LinkedHashMap<String, String>(filterParams(route, params));
            if (route.has("where")) {
                for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("where").entrySet()) filter.put(w.getKey(), text(w.getValue()));
            }
            int n = 0;
            for (JsonElement e : coll) if (matches(e.getAsJsonObject(), filter)) n++;
            return envelope(true, new JsonPrimitive(n), null, null);
        } else if (kind.equals("set")) {
            // sets the route's "set" fields on the records whose key is in the comma-separated
            // param of that name, or on all records when the param is absent
            String v = params.get(key);
            List<String> ids = v == null ? null : ids(v);
            for (JsonElement e : coll) {
                JsonElement k = e.getAsJsonObject().get(key);
                if (v != null && (k == null || !ids.contains(text(k)))) continue;
                for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) e.getAsJsonObject().add(f.getKey(), f.getValue().deepCopy());
            }
            return envelope(true, null, null, null);
        } else if (kind.equals("version")) {
            JsonObject rec = find(coll, key, params.get(key));
            String minimum = rec == null ? null : str(rec, "minimum", null);
            if (minimum != null && compareVersions(params.get("version"), minimum) < 0) {
                return envelope(false, null, 1003, "当前模块版本过低，请升级到" + minimum + "或以上版本");
            }
            return envelope(true, null, null, null);
        } else if (kind.equals("month")) {
            return month(route, coll, params);
        } else if (kind.equals("number")) {
            return envelope(true, new JsonPrimitive(number(route)), null, null);
        } else if (kind.equals("counts")) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> c : route.getAsJsonObject("counts").entrySet()) {
                out.addProperty(c.getKey(), countOf(c.getValue().getAsString()));
            }
            return envelope(true, out, null, null);
        } else if (kind.equals("drawings")) {
            JsonObject rec = find(coll, key, params.get(str(route, "param", key)));
            if (rec == null) return envelope(false, null, 404, "记录不存在");
            JsonObject into = rec.getAsJsonObject(str(route, "into", "bill"));
            JsonArray images = new JsonArray(), entries = new JsonArray();
            JsonElement draws = jsonBody == null ? null : jsonBody.get("designDraws");
            if (draws != null && draws.isJsonArray()) {
                for (JsonElement d : draws.getAsJsonArray()) {
                    JsonObject o = d.getAsJsonObject(), img = new JsonObject(), procs = new JsonObject();
                    for (String f : new String[]{"name", "type", "size"}) if (o.has(f)) img.add(f, o.get(f));
                    img.addProperty("url", url() + "files/" + str(route, "prefix", "file") + "_" + str(o, "key", ""));
                    JsonArray ids = new JsonArray();
                    StringBuilder entry = new StringBuilder(str(o, "key", ""));
                    for (JsonElement id : o.getAsJsonArray("procedures")) {
                        JsonObject p = new JsonObject();
                        p.add("id", id);
                        ids.add(p);
                        entry.append("_").append(text(id));
                    }
                    img.add("procedures", ids);
                    images.add(img);
                    procs.addProperty("key", entry.toString());
                    entries.add(procs);
                }
            } else {
                Set<String> keep = new HashSet<String>();
                JsonElement k = jsonBody == null ? null : jsonBody.get("designDrawProcedures");
                if (k != null && k.isJsonArray()) for (JsonElement e : k.getAsJsonArray()) keep.add(text(e));
                JsonArray old = into.has("images") ? into.getAsJsonArray("images") : new JsonArray();
                JsonArray oldEntries = into.has("design_draw_procedures") ? into.getAsJsonArray("design_draw_procedures") : new JsonArray();
                for (int i = 0; i < old.size() && i < oldEntries.size(); i++) {
                    if (!keep.contains(str(oldEntries.get(i).getAsJsonObject(), "key", ""))) continue;
                    images.add(old.get(i));
                    entries.add(oldEntries.get(i));
                }
            }
            into.add("images", images);
            into.add("design_draw_procedures", entries);
            return envelope(true, null, null, null);
        } else if (kind.equals("delete")) {
            String v = params.get(key);
            List<String> ids = v == null ? new ArrayList<String>() : ids(v);
            for (Iterator<JsonElement> it = coll.iterator(); it.hasNext(); ) {
                JsonElement k = it.next().getAsJsonObject().get(key);
                if (k != null && ids.contains(text(k)) || v == null && route.has("all")) it.remove();
            }
            for (String also : also(route)) {
                for (Iterator<JsonElement> it = collection(also).iterator(); it.hasNext(); ) {
                    JsonElement k = it.next().getAsJsonObject().get(key);
                    if (k != null && ids.contains(text(k))) it.remove();
                }
            }
            return envelope(true, route.get("data"), null, null);
        }
        return envelope(false, null, 500, "unknown route kind: " + kind);
    }

    /**
     * A list's records: those matching the filter and the route's "search" and "range" params,
     * ordered by its "sort", or one per element of its "each" param (see the options above).
     */
    private static List<JsonObject> select(JsonObject route, JsonArray coll, Map<String, String> filter, Map<String, String> given) {
        JsonObject search = option(route, "search"), range = option(route, "range"), sort = option(route, "sort"), each = option(route, "each");
        JsonObject pick = option(route, "pick");
        filter.keySet().removeAll(search.keySet());
        filter.keySet().removeAll(pick.keySet());
        filter.keySet().removeAll(range.keySet());
        for (String name : new String[]{"by", "order"}) if (sort.has(name)) filter.remove(sort.get(name).getAsString());
        if (each.has("param")) filter.remove(each.get("param").getAsString());
        JsonArray match = route.has("match") ? route.getAsJsonArray("match") : new JsonArray();
        for (JsonElement m : match) filter.remove(m.getAsString());
        for (Map.Entry<String, JsonElement> r : range.entrySet()) {
            if (r.getValue().isJsonObject() && r.getValue().getAsJsonObject().has("by")) filter.remove(r.getValue().getAsJsonObject().get("by").getAsString());
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : coll) {
            JsonObject rec = e.getAsJsonObject();
            flag(route, rec);
            if (!matches(rec, filter)) continue;
            boolean ok = true;
            for (Map.Entry<String, JsonElement> s : search.entrySet()) {
                String text = given.get(s.getKey());
                if (text == null || text.trim().isEmpty()) continue;
                boolean any = false;
                for (JsonElement f : s.getValue().getAsJsonArray()) {
                    for (String v : values(rec, f.getAsString())) any |= v.toLowerCase().contains(text.trim().toLowerCase());
                }
                ok &= any;
            }
            for (Map.Entry<String, JsonElement> r : range.entrySet()) {
                String bound = date(given.get(r.getKey())), spec = fieldOf(r.getValue(), given);
                if (bound.isEmpty() || spec == null) continue;
                String v = values(rec, spec.substring(2)).isEmpty() ? "" : date(values(rec, spec.substring(2)).get(0));
                if (v.length() > bound.length()) v = v.substring(0, bound.length());
                if (bound.length() > v.length()) bound = bound.substring(0, v.length());
                ok &= !v.isEmpty() && (spec.startsWith(">=") ? v.compareTo(bound) >= 0 : v.compareTo(bound) <= 0);
            }
            for (JsonElement m : match) {
                String sent = given.get(m.getAsString());
                if (sent == null || !sent.trim().startsWith("[")) continue;
                boolean any = false;
                for (JsonElement wanted : new JsonParser().parse(sent).getAsJsonArray()) {
                    boolean all = true;
                    for (Map.Entry<String, JsonElement> f : wanted.getAsJsonObject().entrySet()) all &= values(rec, f.getKey()).contains(text(f.getValue()));
                    any |= all;
                }
                ok &= any || new JsonParser().parse(sent).getAsJsonArray().size() == 0;
            }
            for (Map.Entry<String, JsonElement> k : pick.entrySet()) {
                String value = given.get(k.getKey());
                JsonObject flags = k.getValue().getAsJsonObject();
                if (value != null && flags.has(value)) ok &= values(rec, flags.get(value).getAsString()).contains("true");
            }
            if (ok) found.add(rec);
        }
        String by = sort.has("by") ? given.get(sort.get("by").getAsString()) : null;
        if (by != null && !by.isEmpty()) {
            String field = sort.has("fields") && sort.getAsJsonObject("fields").has(by) ? sort.getAsJsonObject("fields").get(by).getAsString() : by;
            String order = sort.has("order") ? given.get(sort.get("order").getAsString()) : null;
            boolean desc = order != null && !order.isEmpty() ? order.toLowerCase().startsWith("desc") : field.startsWith("-");
            final String path = field.startsWith("-") ? field.substring(1) : field;
            java.util.Comparator<JsonObject> c = (a, b) -> compareValues(values(a, path), values(b, path));
            found.sort(desc ? c.reversed() : c);
        }
        if (!each.has("param")) return found;
        List<JsonObject> answered = new ArrayList<JsonObject>();
        String sent = given.get(each.get("param").getAsString());
        if (sent == null || !sent.trim().startsWith("[")) return answered;
        for (JsonElement element : new JsonParser().parse(sent).getAsJsonArray()) {
            JsonObject wanted = element.getAsJsonObject();
            for (JsonObject rec : found) {
                boolean same = true;
                for (JsonElement on : each.getAsJsonArray("on")) {
                    same &= wanted.has(on.getAsString()) && values(rec, on.getAsString()).contains(text(wanted.get(on.getAsString())));
                }
                if (!same) continue;
                JsonObject copy = rec.deepCopy();
                for (Map.Entry<String, JsonElement> f : wanted.entrySet()) copy.add(f.getKey(), f.getValue().deepCopy());
                answered.add(copy);
                break;
            }
        }
        return answered;
    }

    /** A list's "flags": each record's flag field becomes whether every left sum is at least its right one ("!": not so). */
    private static void flag(JsonObject route, JsonObject rec) {
        for (Map.Entry<String, JsonElement> f : option(route, "flags").entrySet()) {
            String spec = f.getValue().getAsString();
            String[] sides = spec.replaceFirst("^!", "").split(">=", 2);
            double[][] sums = new double[2][];
            for (int s = 0; s < 2; s++) for (String path : sides[s].split("\\+")) {
                List<String> v = values(rec, path.trim());
                if (sums[s] == null) sums[s] = new double[v.size()];
                for (int i = 0; i < Math.min(v.size(), sums[s].length); i++) sums[s][i] += Double.parseDouble(v.get(i));
            }
            boolean all = true;
            for (int i = 0; i < Math.min(sums[0].length, sums[1].length); i++) all &= sums[0][i] >= sums[1][i];
            rec.addProperty(f.getKey(), all != spec.startsWith("!"));
        }
    }

    /** The value at a field path for filters and keys: a field of that name, the one value at() finds, the texts of several (as values) in an array, or null. */
    private static JsonElement field(JsonObject rec, String path) {
        if (rec.has(path)) return rec.get(path);
        List<JsonElement[]> found = at(rec, path, NO_VARS);
        if (found.size() == 1) return found.get(0)[1];
        JsonArray all = new JsonArray();
        for (String v : values(rec, path)) all.add(v);
        return all.size() == 0 ? null : all;
    }

    private static JsonObject option(JsonObject route, String name) {
        return route.has(name) && route.get(name).isJsonObject() ? route.getAsJsonObject(name) : new JsonObject();
    }

    /** A "range" field: ">=a.b" as given, or the one that param "by" picks: {"by": "type", "1": ">=x", ...}. */
    private static String fieldOf(JsonElement spec, Map<String, String> given) {
        if (!spec.isJsonObject()) return spec.getAsString();
        JsonObject o = spec.getAsJsonObject();
        String pick = given.get(o.get("by").getAsString());
        return pick != null && o.has(pick) ? o.get(pick).getAsString() : null;
    }

    /** A date param as "yyyy-MM-dd..." text: as sent, or from epoch milliseconds (11+ digits) or seconds (9 or 10). */
    private static String date(String value) {
        if (value == null) return "";
        value = value.trim();
        if (value.matches("\\d{9,}")) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(value) * (value.length() > 10 ? 1 : 1000)));
        return value;
    }

    /** The texts of the values at() finds at path under from: an array's plain elements each, null none. */
    private static List<String> values(JsonElement from, String path) {
        List<String> out = new ArrayList<String>();
        for (JsonElement[] at : at(from, path, NO_VARS)) {
            if (!at[1].isJsonArray()) {
                if (!at[1].isJsonNull()) out.add(text(at[1]));
                continue;
            }
            for (JsonElement e : at[1].getAsJsonArray()) if (e.isJsonPrimitive()) out.add(text(e));
        }
        return out;
    }

    // ---------------------------------------------------------------- actions (kind "act")

    /** The vars of an act or a written record's ops (see the header); "route" is the route, for "$number". */
    private static Map<String, JsonElement> vars(JsonObject route, Map<String, String> params, JsonObject jsonBody, JsonObject user) {
        Map<String, JsonElement> vars = new HashMap<String, JsonElement>();
        for (Map.Entry<String, String> p : params.entrySet()) vars.put(p.getKey(), formVar(p.getValue()));
        if (jsonBody != null) putAll(vars, jsonBody);
        vars.put("now", new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        if (user != null) vars.put("user", user.get("user"));
        vars.put("time", new JsonPrimitive(System.currentTimeMillis()));
        vars.put("seconds", new JsonPrimitive(System.currentTimeMillis() / 1000));
        vars.put("route", route);
        return vars;
    }

    /** An "act" route: runs each entry of "acts" on its records and answers the route's "data". */
    private JsonObject act(JsonObject route, Map<String, JsonElement> vars) {
        for (JsonElement a : route.getAsJsonArray("acts")) {
            JsonObject spec = a.getAsJsonObject();
            if (!holds(spec, null, vars)) continue;
            int found = 0;
            for (Map<String, JsonElement> v : items(spec, null, vars)) found += actOnRecords(spec, v);
            if (found == 0 && spec.has("key") && !spec.has("each") && a == route.getAsJsonArray("acts").get(0)) return envelope(false, null, 404, "记录不存在");
        }
        return envelope(true, route.has("data") ? value(route.get("data"), new JsonObject(), "", vars) : null, null, null);
    }

    /** Runs an act's ops on each record of its collection that its key picks, or on a new record made from its "insert" when none; gives the number picked. */
    private int actOnRecords(JsonObject spec, Map<String, JsonElement> vars) {
        String key = str(spec, "key", null);
        JsonArray coll = spec.has("collection") ? collection(spec.get("collection").getAsString()) : new JsonArray();
        List<JsonObject> picked = picked(coll, key, str(spec, "param", key), vars);
        if (!spec.has("collection")) picked.add(new JsonObject());
        int found = picked.size();
        if (found == 0 && spec.has("insert")) {
            picked.add(value(spec.get("insert"), new JsonObject(), "", vars).getAsJsonObject());
            coll.add(picked.get(0));
        }
        for (JsonObject rec : picked) for (JsonElement op : spec.getAsJsonArray("ops")) actOp(op.getAsJsonObject(), rec, vars);
        return found;
    }

    /** The records of coll that key picks (see keyed), every record when key is null. */
    private static List<JsonObject> picked(JsonArray coll, String key, String param, Map<String, JsonElement> vars) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : coll) if (key == null || keyed(e.getAsJsonObject(), key, param, vars)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Whether rec's fields named by key ("a,b"; "a.b" a nested field) equal the vars named by param ("x,y"); with several fields, both absent also counts. */
    private static boolean keyed(JsonObject rec, String key, String param, Map<String, JsonElement> vars) {
        String[] keys = key.split(","), names = param.split(",");
        for (int i = 0; i < keys.length; i++) {
            JsonElement v = field(rec, keys[i]), want = vars.get(names[i]);
            boolean absent = v == null || v.isJsonNull(), none = want == null || want.isJsonNull();
            if (absent || none ? !(absent && none && keys.length > 1) : !text(v).equals(text(want))) return false;
        }
        return true;
    }

    /** Whether spec's "when" holds: each var (or "@field" of rec) equals its value; a value "$name" is that var, and holds for any when the var is absent or empty. */
    private static boolean holds(JsonObject spec, JsonObject rec, Map<String, JsonElement> vars) {
        if (!spec.has("when")) return true;
        for (Map.Entry<String, JsonElement> w : spec.getAsJsonObject("when").entrySet()) {
            JsonElement want = w.getValue();
            if (want.isJsonPrimitive() && want.getAsString().startsWith("$")) {
                want = lookup(want.getAsString().substring(1), rec, vars);
                if (want == null || want.isJsonNull() || text(want).isEmpty()) continue;
            }
            JsonElement v = lookup(w.getKey(), rec, vars);
            if (v == null || v.isJsonNull() || !text(v).equals(text(want))) return false;
        }
        return true;
    }

    /**
     * The vars once per item of spec's "each" (a JSON array var, a single value as one item unless it is empty, or "@path": the
     * elements at path in rec), with "$each" the item, "$last" whether it is the last, an object item's fields and, with "from": coll, the fields
     * of coll's record whose id is the item (an item naming none is skipped, unless "as" names the var that holds it); without "each", the vars alone.
     */
    private List<Map<String, JsonElement>> items(JsonObject spec, JsonObject rec, Map<String, JsonElement> vars) {
        if (!spec.has("each")) return Collections.singletonList(vars);
        String name = spec.get("each").getAsString();
        JsonArray list = new JsonArray();
        if (name.startsWith("@") && rec != null) {
            for (JsonElement[] at : at(rec, name.substring(1), vars)) list.add(at[1]);
        } else {
            JsonElement v = vars.get(name);
            if (v != null && v.isJsonPrimitive() && v.getAsString().trim().startsWith("[")) v = new JsonParser().parse(v.getAsString());
            if (v != null && v.isJsonArray()) list = v.getAsJsonArray();
            else if (v != null && !v.isJsonNull() && !text(v).isEmpty()) list.add(v);
        }
        List<Map<String, JsonElement>> out = new ArrayList<Map<String, JsonElement>>();
        for (int i = 0; i < list.size(); i++) {
            JsonElement item = list.get(i);
            Map<String, JsonElement> v = new HashMap<String, JsonElement>(vars);
            v.put("each", item);
            v.put("last", new JsonPrimitive(i == list.size() - 1));
            if (item.isJsonObject()) putAll(v, item.getAsJsonObject());
            JsonObject found = spec.has("from") ? fromRecord(spec, item) : null;
            if (spec.has("from") && found == null && !spec.has("as")) continue;
            if (found != null && spec.has("as")) v.put(spec.get("as").getAsString(), found);
            else if (found != null) putAll(v, found);
            out.add(v);
        }
        return out;
    }

    /** One op of an act on rec if its "when" holds; with "each", it (or its "do" ops) once per item (see items). */
    private void actOp(JsonObject op, JsonObject rec, Map<String, JsonElement> vars) {
        if (!holds(op, rec, vars)) return;
        for (Map<String, JsonElement> v : items(op, rec, vars)) {
            if (!op.has("do") || op.has("in") || op.has("insert")) actOn(op, rec, v);
            else for (JsonElement sub : op.getAsJsonArray("do")) actOp(sub.getAsJsonObject(), rec, v);
        }
    }

    private static void putAll(Map<String, JsonElement> vars, JsonObject o) {
        for (Map.Entry<String, JsonElement> f : o.entrySet()) vars.put(f.getKey(), f.getValue());
    }

    private void actOn(JsonObject op, JsonObject rec, Map<String, JsonElement> vars) {
        if (op.has("unless") && !blank(at(rec, op.get("unless").getAsString(), vars))) return;
        if (op.has("if") && new Calc(op.get("if").getAsString(), rec, vars).test() == 0) return;
        if (op.has("set") || op.has("add") || op.has("sub")) {
            String path = str(op, op.has("set") ? "set" : op.has("add") ? "add" : "sub", "");
            int dot = path.lastIndexOf('.');
            String field = named(path.substring(dot + 1), rec, vars);
            for (JsonElement[] at : at(rec, dot < 0 ? "" : path.substring(0, dot), vars)) {
                if (!at[1].isJsonObject()) continue;
                JsonObject o = at[1].getAsJsonObject();
                if (op.has("set")) {
                    o.add(field, value(op.get("to"), rec, dot < 0 ? "" : path.substring(0, dot).replaceAll("\\[[^\\]]*\\]$", ""), vars));
                    continue;
                }
                double by = value(op.get("by"), rec, path, vars).getAsDouble();
                double now = (o.has(field) ? o.get(field).getAsDouble() : 0) + (op.has("add") ? by : -by);
                o.addProperty(field, now);
                if (op.has("drop") && at[0] != null && at[0].isJsonArray() && reached(op, o, now)) at[0].getAsJsonArray().remove(o);
            }
        } else if (op.has("push")) {
            String path = op.get("push").getAsString();
            JsonElement v = value(op.get("to"), rec, path, vars);
            for (JsonArray into : arrays(rec, path, vars)) into.add(v.deepCopy());
        } else if (op.has("remove") || op.has("move")) {
            for (JsonElement[] at : at(rec, str(op, op.has("remove") ? "remove" : "move", ""), vars)) {
                if (at[0] == null && op.has("remove")) removeRecord(rec);
                if (at[0] == null || !at[0].isJsonArray()) continue;
                at[0].getAsJsonArray().remove(at[1]);
                if (!op.has("move")) continue;
                JsonElement moved = at[1].deepCopy();
                if (op.has("to") && moved.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> f : op.getAsJsonObject("to").entrySet()) moved.getAsJsonObject().add(f.getKey(), value(f.getValue(), rec, "", vars));
                }
                for (JsonArray into : arrays(rec, op.get("into").getAsString(), vars)) into.add(moved);
            }
        } else if (op.has("insert")) {
            insert(op, rec, vars);
        } else if (op.has("in")) {
            for (JsonElement other : snapshot(collection(op.get("in").getAsString()))) {
                for (JsonElement sub : op.getAsJsonArray("do")) actOp(sub.getAsJsonObject(), other.getAsJsonObject(), vars);
            }
        } else if (op.has("state")) {
            boolean done = false, pending = false;
            for (JsonElement[] step : at(rec, op.get("of").getAsString() + "[*]", vars)) {
                String status = step[1].isJsonObject() ? str(step[1].getAsJsonObject(), "status", "0") : "0";
                if (status.equals("1")) done = true;
                else if (status.equals("0")) pending = true;
            }
            JsonArray states = op.getAsJsonArray("to");
            rec.add(op.get("state").getAsString(), states.get(!done ? 0 : !pending ? 2 : 1).deepCopy());
        }
    }

    /** A set, add or sub path's last field: "$v" is named by the var v's text (e.g. a map keyed by item id), anything else as it is. */
    private static String named(String field, JsonObject rec, Map<String, JsonElement> vars) {
        JsonElement v = field.startsWith("$") ? lookup(field.substring(1), rec, vars) : null;
        return v == null || v.isJsonNull() ? field : text(v);
    }

    /** The arrays at path under rec (made where an object lacks the field). */
    private List<JsonArray> arrays(JsonObject rec, String path, Map<String, JsonElement> vars) {
        List<JsonArray> out = new ArrayList<JsonArray>();
        int dot = path.lastIndexOf('.');
        String field = path.substring(dot + 1);
        for (JsonElement[] at : at(rec, dot < 0 ? "" : path.substring(0, dot), vars)) {
            if (!at[1].isJsonObject()) continue;
            JsonObject o = at[1].getAsJsonObject();
            if (!o.has(field) || !o.get(field).isJsonArray()) o.add(field, new JsonArray());
            out.add(o.getAsJsonArray(field));
        }
        return out;
    }

    /** Whether a number a "drop" op watches reached its bound (0, or the element's field "drop" names): at or below it for "sub", at or above it for "add". */
    private static boolean reached(JsonObject op, JsonObject o, double now) {
        JsonElement drop = op.get("drop"), bound = drop.getAsJsonPrimitive().isString() ? o.get(drop.getAsString()) : new JsonPrimitive(0);
        return bound != null && !bound.isJsonNull() && (op.has("sub") ? now <= bound.getAsDouble() : now >= bound.getAsDouble());
    }

    /** Takes rec itself (not a record equal to it) out of its collection. */
    private void removeRecord(JsonObject rec) {
        JsonArray c = collectionOf(rec);
        for (int i = 0; i < c.size(); i++) if (c.get(i) == rec) c.remove(i--);
    }

    /** Orders field values as numbers when both are numbers, else as text; a missing value comes first. */
    private static int compareValues(List<String> a, List<String> b) {
        if (a.isEmpty() || b.isEmpty()) return Boolean.compare(!a.isEmpty(), !b.isEmpty());
        try {
            return Double.compare(Double.parseDouble(a.get(0)), Double.parseDouble(b.get(0)));
        } catch (NumberFormatException e) {
            return a.get(0).compareTo(b.get(0));
        }
    }

    /**
     * The values path names under from (the one walker of field paths), each as {holder, value}:
     * "a.b" the field b of the object in field a (of each element when a holds an array),
     * "a[f=$v]" the elements of the array a whose field f equals the var v, "a[=$v]" those equal
     * to it, "a[*]" all of them; "" is from itself. A field holding null is found (as null).
     */
    private static List<JsonElement[]> at(JsonElement from, String path, Map<String, JsonElement> vars) {
        List<JsonElement[]> cur = new ArrayList<JsonElement[]>();
        cur.add(new JsonElement[]{null, from});
        if (path.isEmpty()) return cur;
        for (String segment : path.split("\\.(?![^\\[]*\\])")) {
            int open = segment.indexOf('[');
            String name = open < 0 ? segment : segment.substring(0, open);
            String sel = open < 0 ? null : segment.substring(open + 1, segment.length() - 1);
            List<JsonElement[]> next = new ArrayList<JsonElement[]>();
            for (JsonElement[] c : cur) {
                for (JsonElement o : c[1].isJsonArray() ? c[1].getAsJsonArray() : Collections.singletonList(c[1])) {
                    JsonElement v = o.isJsonObject() ? o.getAsJsonObject().get(name) : null;
                    if (v == null) continue;
                    if (sel == null) {
                        next.add(new JsonElement[]{o, v});
                        continue;
                    }
                    if (!v.isJsonArray()) continue;
                    String[] fv = sel.split("=", 2);
                    JsonElement want = fv.length < 2 ? null : lookup(fv[1].substring(1), from.getAsJsonObject(), vars);
                    for (JsonElement e : v.getAsJsonArray()) {
                        JsonElement f = fv.length < 2 || fv[0].isEmpty() ? e : e.isJsonObject() ? field(e.getAsJsonObject(), fv[0]) : null;
                        if (fv.length < 2 || want != null && f != null && text(f).equals(text(want))) next.add(new JsonElement[]{v, e});
                    }
                }
            }
            cur = next;
        }
        return cur;
    }

    /**
     * A template value: "$name" is the var name ("$next": one more than the largest "id" of the
     * elements of the array at path in the act's records and those of the route's "also"
     * collections, then kept for the rest of the item),
     * objects and arrays are filled in part by part, anything else is as is.
     */
    private JsonElement value(JsonElement tpl, JsonObject rec, String path, Map<String, JsonElement> vars) {
        if (tpl.isJsonObject() && tpl.getAsJsonObject().has("=")) return number(rounded(new Calc(tpl.getAsJsonObject().get("=").getAsString(), rec, vars).sum(), tpl.getAsJsonObject().get("round")));
        if (tpl.isJsonObject() && tpl.getAsJsonObject().has("date")) return dated(value(tpl.getAsJsonObject().get("date"), rec, path, vars), str(tpl.getAsJsonObject(), "as", "yyyy-MM-dd"));
        if (tpl.isJsonPrimitive() && tpl.getAsJsonPrimitive().isString() && tpl.getAsString().startsWith("$")) {
            String name = tpl.getAsString().substring(1);
            if (name.equals("next") && !vars.containsKey("next")) {
                long max = 0;
                List<JsonArray> colls = new ArrayList<JsonArray>(Collections.singletonList(collectionOf(rec)));
                if (vars.get("route") != null) for (String also : also(vars.get("route").getAsJsonObject())) colls.add(collection(also));
                for (JsonArray coll : colls) for (JsonElement e : coll) {
                    for (JsonElement[] at : at(e.getAsJsonObject(), path + "[*]", vars)) {
                        if (at[1].isJsonObject() && at[1].getAsJsonObject().has("id")) max = Math.max(max, at[1].getAsJsonObject().get("id").getAsLong());
                    }
                }
                vars.put("next", new JsonPrimitive(max + 1));
            }
            if (name.equals("number") && !vars.containsKey("number")) vars.put("number", new JsonPrimitive(number(vars.get("route").getAsJsonObject())));
            JsonElement v = lookup(name, rec, vars);
            return v == null ? JsonNull.INSTANCE : v.deepCopy();
        }
        if (tpl.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : tpl.getAsJsonObject().entrySet()) o.add(f.getKey(), value(f.getValue(), rec, path, vars));
            return o;
        }
        if (tpl.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : tpl.getAsJsonArray()) a.add(value(e, rec, path, vars));
            return a;
        }
        return tpl.deepCopy();
    }

    /** The collection holding rec. */
    private JsonArray collectionOf(JsonObject rec) {
        for (JsonArray c : collections.values()) for (JsonElement e : c) if (e == rec) return c;
        return new JsonArray();
    }

    // ---------------------------------------------------------------- written records ("ops", "also")

    /**
     * After a create or update: the route's "ops" (act ops, vars as for an act) on the record written;
     * a created record also joins each "also" collection (as a copy, its id one more than the largest
     * of them all and of the collections its ops insert into, unless it was sent).
     */
    private void written(JsonObject route, JsonArray coll, JsonObject rec, Map<String, String> params, Map<String, JsonElement> vars, boolean created) {
        if (created && route.has("also") && !params.containsKey("id")) {
            long max = maxId(coll) - 1;
            for (String also : also(route)) max = Math.max(max, maxId(collection(also)));
            for (JsonElement op : route.has("ops") ? route.getAsJsonArray("ops") : new JsonArray())
                if (op.getAsJsonObject().has("insert")) max = Math.max(max, maxId(collection(str(op.getAsJsonObject(), "insert", ""))));
            rec.addProperty("id", max + 1);
        }
        if (route.has("ops")) for (JsonElement op : route.getAsJsonArray("ops")) actOp(op.getAsJsonObject(), rec, vars);
        if (created) for (String also : also(route)) collection(also).add(rec.deepCopy());
    }

    /** Whether rec is there and, if the route names paths in "having", one of them names something (e.g. a material left). */
    private static boolean having(JsonObject route, JsonObject rec) {
        if (rec == null || !route.has("having")) return rec != null;
        for (JsonElement path : route.getAsJsonArray("having")) if (!blank(at(rec, path.getAsString(), NO_VARS))) return true;
        return false;
    }

    /**
     * A "one" route's answer with its "having" fields: {"f": {"collection": c, "key": k, "param": p,
     * "having": [paths]}} is 1 when c's record whose k equals the param p has something at one of
     * the paths (e.g. a material left to return), else 0.
     */
    private JsonObject computed(JsonObject route, JsonObject rec, Map<String, String> params) {
        if (!route.has("having") || !route.get("having").isJsonObject()) return rec;
        JsonObject out = rec.deepCopy();
        for (Map.Entry<String, JsonElement> h : route.getAsJsonObject("having").entrySet()) {
            JsonObject spec = h.getValue().getAsJsonObject();
            JsonObject other = find(collection(str(spec, "collection", "")), str(spec, "key", "id"), params.get(str(spec, "param", "id")));
            out.addProperty(h.getKey(), having(spec, other) ? 1 : 0);
        }
        return out;
    }

    /** The route's "also" collections (none if it names none). */
    private static List<String> also(JsonObject route) {
        List<String> out = new ArrayList<String>();
        if (route.has("also")) for (JsonElement c : route.getAsJsonArray("also")) out.add(c.getAsString());
        return out;
    }

    /** A var by name ("a.b": field b of var a, as at() finds it; "@a.b": of rec's field a, "@a[f=$v].b" too), or null. */
    private static JsonElement lookup(String name, JsonObject rec, Map<String, JsonElement> vars) {
        List<JsonElement> found = lookupAll(name, rec, vars);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every value a var's name finds (see lookup): one for a plain var, those at() finds for a path. */
    private static List<JsonElement> lookupAll(String name, JsonObject rec, Map<String, JsonElement> vars) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        if (name.startsWith("@")) {
            if (rec != null) for (JsonElement[] at : at(rec, name.substring(1), vars)) out.add(at[1]);
            return out;
        }
        String[] parts = name.split("\\.", 2);
        JsonElement v = vars.get(parts[0]);
        if (v == null) return out;
        if (parts.length < 2) out.add(v);
        else for (JsonElement[] at : at(v, parts[1], vars)) out.add(at[1]);
        return out;
    }

    /** A var's text parsed as JSON (an id list sent as a form field), else the var as it is. */
    private static JsonElement parseOr(JsonElement text) {
        try {
            return new JsonParser().parse(text.getAsString());
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** A param as a var: a JSON array or object sent as a form field as that JSON, anything else as its text. */
    private static JsonElement formVar(String value) {
        JsonElement parsed = value.trim().startsWith("[") || value.trim().startsWith("{") ? parseOr(new JsonPrimitive(value)) : null;
        return parsed != null && (parsed.isJsonArray() || parsed.isJsonObject()) ? parsed : new JsonPrimitive(value);
    }

    /** The "from" record of an "each" item: whose id is the item, or with "on": "f" ("f=g"), whose field f equals the item's f (g); "from": "coll.path" looks among the elements at path in coll's records. */
    private JsonObject fromRecord(JsonObject op, JsonElement item) {
        String[] on = str(op, "on", "id=").split("=", -1), from = op.get("from").getAsString().split("\\.", 2);
        JsonElement wanted = on.length > 1 && on[1].isEmpty() ? item : item.isJsonObject() ? item.getAsJsonObject().get(on[on.length - 1]) : null;
        JsonArray coll = collection(from[0]), inner = new JsonArray();
        if (from.length > 1) for (JsonElement e : coll) for (JsonElement[] at : at(e, from[1], NO_VARS)) inner.add(at[1]);
        return wanted == null || wanted.isJsonNull() ? null : find(from.length > 1 ? inner : coll, on[0], text(wanted));
    }

    /** Whether an "unless" path names nothing, or only null or empty texts. */
    private static boolean blank(List<JsonElement[]> found) {
        for (JsonElement[] f : found) if (!f[1].isJsonNull() && !text(f[1]).isEmpty()) return false;
        return true;
    }

    /** A computed number: whole numbers without a fraction. */
    private static JsonPrimitive number(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }

    /** d rounded half up to the places a computed value's "round" names (none: as it is). */
    private static double rounded(double d, JsonElement places) {
        if (places == null || Double.isNaN(d) || Double.isInfinite(d)) return d;
        return java.math.BigDecimal.valueOf(d).setScale(places.getAsInt(), java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** The "message" of the route's first "refuse" entry whose "when" and "unless" (as an op's) hold for the record sent, or null. */
    private static String refused(JsonObject route, JsonObject rec, Map<String, JsonElement> vars) {
        if (!route.has("refuse")) return null;
        for (JsonElement r : route.getAsJsonArray("refuse")) {
            JsonObject spec = r.getAsJsonObject();
            if (!holds(spec, rec, vars) || spec.has("unless") && !blank(at(rec, spec.get("unless").getAsString(), vars))) continue;
            return str(spec, "message", "");
        }
        return null;
    }

    /** {"date": "$t", "as": "MM.dd"}: epoch seconds (or milliseconds, 11+ digits) as that pattern; anything else as it is. */
    private static JsonElement dated(JsonElement t, String pattern) {
        if (t.isJsonNull() || !text(t).matches("\\d+")) return t;
        long time = Long.parseLong(text(t));
        return new JsonPrimitive(new SimpleDateFormat(pattern).format(new Date(text(t).length() >= 11 ? time : time * 1000)));
    }

    /** The elements of coll as they are now (so an op may take a record out of coll while its records are gone through). */
    private static List<JsonElement> snapshot(JsonArray coll) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonElement e : coll) out.add(e);
        return out;
    }

    /** {"insert": coll, "to": {fields}, "first": true, "do": [ops]}: a new record of coll (id one more than the largest unless given), its "do" ops run on it, first or last. */
    private void insert(JsonObject op, JsonObject rec, Map<String, JsonElement> vars) {
        JsonArray coll = collection(op.get("insert").getAsString());
        JsonObject added = value(op.get("to"), rec, "", vars).getAsJsonObject();
        if (!added.has("id")) added.addProperty("id", maxId(coll) + 1);
        if (op.has("do")) for (JsonElement sub : op.getAsJsonArray("do")) actOp(sub.getAsJsonObject(), added, vars);
        if (!op.has("first") || !op.get("first").getAsBoolean()) {
            coll.add(added);
            return;
        }
        JsonArray all = new JsonArray();
        all.add(added);
        all.addAll(coll);
        while (coll.size() > 0) coll.remove(0);
        coll.addAll(all);
    }

    /** {"=": "$a * ($b + 1) / 100"}: + - * / and parentheses over numbers and vars (a missing var is 0, a path naming several the sum of them); an "if" may compare two (<, <=, >, >=). */
    private static final class Calc {
        private final String[] tokens;
        private final JsonObject rec;
        private final Map<String, JsonElement> vars;
        private int at;

        Calc(String expr, JsonObject rec, Map<String, JsonElement> vars) {
            this.tokens = expr.trim().replaceAll("([-+*/()]|[<>]=?)", " $1 ").trim().split("\\s+");
            this.rec = rec;
            this.vars = vars;
        }

        /** A comparison (<, <=, >, >=) of two sums, 1 when it holds, else 0; or the sum. */
        double test() {
            double v = sum();
            if (at >= tokens.length || !tokens[at].matches("[<>]=?")) return v;
            String c = tokens[at++];
            double w = sum();
            return (c.equals("<") ? v < w : c.equals("<=") ? v <= w : c.equals(">") ? v > w : v >= w) ? 1 : 0;
        }

        double sum() {
            double v = product();
            while (at < tokens.length && (tokens[at].equals("+") || tokens[at].equals("-"))) v = tokens[at++].equals("+") ? v + product() : v - product();
            return v;
        }

        private double product() {
            double v = factor();
            while (at < tokens.length && (tokens[at].equals("*") || tokens[at].equals("/"))) v = tokens[at++].equals("*") ? v * factor() : v / factor();
            return v;
        }

        private double factor() {
            String t = tokens[at++];
            if (t.equals("(")) {
                double v = sum();
                at++;
                return v;
            }
            if (t.equals("-")) return -factor();
            if (!t.startsWith("$")) return Double.parseDouble(t);
            double sum = 0;
            for (JsonElement v : lookupAll(t.substring(1), rec, vars)) sum += v.isJsonNull() || text(v).isEmpty() ? 0 : Double.parseDouble(text(v));
            return sum;
        }
    }

    /** A "month" route's answer (see the kinds above). */
    private JsonObject month(JsonObject route, JsonArray coll, Map<String, String> params) {
        String dateField = str(route, "date", "createTime"), group = str(route, "group", "name");
        String month = params.get("month");
        if (month == null || month.isEmpty()) month = new SimpleDateFormat("yyyy-MM").format(new Date());
        Map<String, Double> totals = new java.util.TreeMap<String, Double>();
        Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
        int offset = intParam(params, "offset", 0), limit = intParam(params, "limit", Integer.MAX_VALUE), seen = 0;
        for (JsonElement e : coll) {
            JsonObject rec = e.getAsJsonObject();
            String date = str(rec, dateField, "");
            if (date.length() < 7) continue;
            JsonElement sum = rec.get(str(route, "sum", "quantity"));
            Double total = totals.get(date.substring(0, 7));
            totals.put(date.substring(0, 7), (total == null ? 0 : total)
                    + (sum == null || sum.isJsonNull() ? 0 : sum.getAsDouble()));
            if (!date.startsWith(month) || seen++ < offset || seen > offset + (long) limit) continue;
            String name = str(rec, group, "");
            if (!groups.containsKey(name)) groups.put(name, new JsonArray());
            groups.get(name).add(rec);
        }
        JsonArray statistic = new JsonArray();
        for (Map.Entry<String, Double> t : totals.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", t.getKey());
            o.addProperty("quantity", t.getValue());
            statistic.add(o);
        }
        JsonArray grouped = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty(group, g.getKey());
            o.add(str(route, "items", "items"), g.getValue());
            grouped.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("statistic", statistic);
        data.add(str(route, "into", "groups"), grouped);
        return envelope(true, data, null, null);
    }

    /** A "number" route's next number: prefix, today, and the count of that day's numbers so far. */
    private String number(JsonObject route) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String counter = str(route, "path", "") + " " + day;
        int n = numbers.containsKey(counter) ? numbers.get(counter) + 1 : 1;
        numbers.put(counter, n);
        return str(route, "prefix", "") + day + String.format("%03d", n);
    }

    /** Puts the params a route's "user" names from the signed-in user (see the header). */
    private static void signedIn(JsonObject route, Map<String, String> params, JsonObject user) {
        if (!route.has("user") || user == null || !user.has("user")) return;
        for (Map.Entry<String, JsonElement> p : route.getAsJsonObject("user").entrySet()) {
            JsonElement v = user.getAsJsonObject("user").get(p.getValue().getAsString());
            if (v != null && !v.isJsonNull()) params.put(p.getKey(), text(v));
        }
    }

    /** rec, or a copy whose "absolute" fields that hold a path are on the stand-in's address. */
    private JsonObject absolute(JsonObject route, JsonObject rec) {
        if (!route.has("absolute")) return rec;
        JsonObject out = rec.deepCopy();
        for (JsonElement f : route.getAsJsonArray("absolute")) {
            String v = str(out, f.getAsString(), "");
            if (v.startsWith("/")) out.addProperty(f.getAsString(), url() + v.substring(1));
        }
        return out;
    }

    /** The record of a "page" or "file" route whose <key> equals the param <key>; else answers 404 and gives null. */
    private JsonObject stored(HttpExchange ex, JsonObject route, Map<String, String> params) throws IOException {
        String key = str(route, "key", "id");
        JsonArray coll = route.has("collection") ? collection(route.get("collection").getAsString()) : new JsonArray();
        JsonObject rec = find(coll, key, params.get(key));
        if (rec == null) send(ex, 404, envelope(false, null, 404, "记录不存在"));
        return rec;
    }

    /** A "page" route: a plain HTML page naming the record's title and the params it was asked with. */
    private void sendPage(HttpExchange ex, JsonObject route, Map<String, String> params) throws IOException {
        JsonObject rec = stored(ex, route, params);
        if (rec == null) return;
        String title = html(str(rec, "title", ""));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!p.getKey().equals(str(route, "key", "id"))) page.append("<li>").append(html(p.getKey())).append(" = ").append(html(p.getValue())).append("</li>");
        }
        page.append("</ul>").append(str(rec, "content", "")).append("</body></html>");
        byte[] bytes = page.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"); a missing part is 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? intOf(x[i]) : 0, i < y.length ? intOf(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy of rec with the records the route's "join" names added (rec itself if it names none). */
    private JsonObject join(JsonObject route, JsonObject rec) {
        if (!route.has("join")) return absolute(route, rec);
        JsonObject out = rec.deepCopy();
        for (Map.Entry<String, JsonElement> j : route.getAsJsonObject("join").entrySet()) {
            JsonArray ref = j.getValue().getAsJsonArray();
            JsonElement value = rec.get(ref.get(1).getAsString());
            JsonObject found = value == null || value.isJsonNull() ? null
                    : find(collection(ref.get(0).getAsString()), "id", text(value));
            if (found != null) out.add(j.getKey(), found.deepCopy());
        }
        return absolute(route, out);
    }

    /** rec, or a copy whose field the route's "count" names ("into") is the number of records its spec ("of") for rec's field "by" names. */
    private JsonObject counted(JsonObject route, JsonObject rec) {
        JsonObject count = option(route, "count");
        JsonElement by = count.has("by") ? rec.get(count.get("by").getAsString()) : null;
        if (by == null || !count.getAsJsonObject("of").has(text(by))) return rec;
        JsonObject out = rec.deepCopy();
        out.addProperty(count.get("into").getAsString(), countOf(count.getAsJsonObject("of").get(text(by)).getAsString()));
        return out;
    }

    /** The number of records a count spec names: "coll", or "coll?field=value&..." (those with these values; "$@f>0": where it holds), several joined by "+". */
    private int countOf(String spec) {
        int n = 0;
        for (String part : spec.split("\\+")) {
            String[] s = part.split("\\?", 2);
            Map<String, String> where = new HashMap<String, String>();
            List<String> tests = new ArrayList<String>();
            if (s.length > 1) {
                for (String kv : s[1].split("&")) {
                    String[] f = kv.split("=", 2);
                    if (kv.startsWith("$")) tests.add(kv);
                    else where.put(f[0], f.length > 1 ? f[1] : "");
                }
            }
            for (JsonElement e : collection(s[0])) {
                boolean holds = matches(e.getAsJsonObject(), where);
                for (String t : tests) holds &= new Calc(t, e.getAsJsonObject(), NO_VARS).test() != 0;
                if (holds) n++;
            }
        }
        return n;
    }

    /** Matches a route path against the raw request path; puts {name} segments into params if given. */
    private static boolean matchPath(String pattern, String rawPath, Map<String, String> params) {
        String[] p = pattern.split("/"), a = rawPath.split("/");
        if (p.length != a.length) return false;
        for (int i = 0; i < p.length; i++) {
            String segment = decode(a[i].replace("+", "%2B"));
            if (p[i].startsWith("{") && p[i].endsWith("}") && !segment.isEmpty()) {
                if (params != null) params.put(p[i].substring(1, p[i].length() - 1), segment);
            } else if (!p[i].equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /** The list filter: the params, renamed or dropped as the route's "params" map says. */
    private static Map<String, String> filterParams(JsonObject route, Map<String, String> params) {
        if (route.has("expand")) params = expand(route.get("expand").getAsString(), params);
        if (!route.has("params")) return params;
        JsonObject rename = route.getAsJsonObject("params");
        Map<String, String> filter = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!rename.has(p.getKey())) {
                filter.put(p.getKey(), p.getValue());
            } else if (!rename.get(p.getKey()).isJsonNull()) {
                filter.put(rename.get(p.getKey()).getAsString(), p.getValue());
            }
        }
        return filter;
    }

    /** The params with the JSON object in param name replaced by its fields (arrays comma-joined; null, "" and [] left out). */
    private static Map<String, String> expand(String name, Map<String, String> params) {
        Map<String, String> out = new LinkedHashMap<String, String>(params);
        String json = out.remove(name);
        if (json == null || !json.trim().startsWith("{")) return out;
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            String value;
            if (v.isJsonNull()) continue;
            if (v.isJsonArray()) {
                StringBuilder joined = new StringBuilder();
                for (JsonElement part : v.getAsJsonArray()) joined.append(joined.length() > 0 ? "," : "").append(text(part));
                value = joined.toString();
            } else {
                value = text(v);
            }
            if (!value.isEmpty()) out.put(e.getKey(), value);
        }
        return out;
    }

        private static boolean matches(JsonObject rec, Map<String, String> params) {
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().equals("offset") || p.getKey().equals("limit")
                    || p.getKey().equals("page") || p.getKey().equals("size")) continue;
            JsonElement v = field(rec, p.getKey());
            if (p.getValue().isEmpty() || v == null || text(v).equals(p.getValue())) continue;
            if (!v.isJsonNull() && (p.getValue().startsWith("[") || v.isJsonArray()) ? !anyOf(v, p.getValue())
                    : !p.getValue().contains(",") || !ids(p.getValue()).contains(text(v))) return false;
        }
        return true;
    }

    /** An id list ("[31,32]" or "31,32") matches a field equal to one of its ids, or an array field holding one. */
    private static boolean anyOf(JsonElement field, String ids) {
        List<String> wanted = ids(ids);
        if (wanted.isEmpty()) return true;
        if (text(field).startsWith("[")) field = new JsonParser().parse(text(field));
        for (String v : values(field, "")) if (wanted.contains(v)) return true;
        return false;
    }

    /** The ids of an id list: "[31,32]" (JSON) or "31,32". */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<String>();
        if (list.startsWith("[")) for (JsonElement w : new JsonParser().parse(list).getAsJsonArray()) out.add(text(w));
        else for (String part : list.split(",")) out.add(part.trim());
        return out;
    }

    private static JsonObject find(JsonArray coll, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : coll) {
            JsonElement k = e.getAsJsonObject().get(key);
            if (k != null && text(k).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Record fields from the request: string params, overlaid by the JSON body object as is. */
    private static JsonObject fields(Map<String, String> params, JsonObject jsonBody) {
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, String> p : params.entrySet()) rec.addProperty(p.getKey(), p.getValue());
        if (jsonBody != null) {
            for (Map.Entry<String, JsonElement> e : jsonBody.entrySet()) rec.add(e.getKey(), e.getValue().deepCopy());
        }
        return rec;
    }

    private static long maxId(JsonArray coll) {
        long max = 0;
        for (JsonElement e : coll) {
            JsonElement id = e.getAsJsonObject().get("id");
            try {
                if (id != null && !id.isJsonNull()) max = Math.max(max, Long.parseLong(text(id)));
            } catch (NumberFormatException ignored) {
                // non-numeric ids don't count
            }
        }
        return max;
    }

    private static JsonObject envelope(boolean ret, JsonElement data, Integer errorCode, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMsg", errorMsg);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** A "file" route: the stored file's bytes as they are, like a file server or CDN. */
    private void sendFile(HttpExchange ex, JsonObject route, Map<String, String> params) throws IOException {
        JsonObject rec = stored(ex, route, params);
        if (rec == null) return;
        byte[] bytes = rec.has("base64") ? java.util.Base64.getDecoder().decode(str(rec, "base64", ""))
                : str(rec, "content", "").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", str(rec, "contentType", "application/octet-stream"));
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String sessionOf(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("SESSION")) return kv[1];
        }
        return null;
    }

    /** A JSON value as a string: string values as themselves, anything else as its JSON text. */
    private static String text(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : GSON.toJson(e);
    }

    private static String str(JsonObject o, String name, String dflt) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? dflt : e.getAsString();
    }

    private static int intParam(Map<String, String> params, String name, int dflt) {
        try {
            return params.containsKey(name) ? Integer.parseInt(params.get(name).trim()) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Parses a=1&b=2 (query or form body) into params; repeated keys are joined with ",". */
    private static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String k = decode(kv[0]), v = kv.length > 1 ? decode(kv[1]) : "";
            params.put(k, params.containsKey(k) ? params.get(k) + "," + v : v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A multipart body's file parts (those with a filename), each under its name as {"contentType", "base64"}. */
    private static JsonObject fileParts(byte[] raw, String contentType) {
        JsonObject parts = new JsonObject();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            String headers = head < 0 ? "" : part.substring(0, head);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (!name.find() || !headers.contains("filename=")) continue;
            Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]*)").matcher(headers);
            JsonObject file = new JsonObject();
            if (type.find()) file.addProperty("contentType", type.group(1).trim());
            byte[] bytes = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            file.addProperty("base64", java.util.Base64.getEncoder().encodeToString(bytes));
            parts.add(name.group(1), file);
        }
        return parts;
    }
}
