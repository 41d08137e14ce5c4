/*
 * Stand-in for the business's server, which can't be had here. A small program of its own: it
 * listens at the address that the app's strings name (http://localhost:8085/api/<Endpoint>),
 * keeps all its state in memory, loaded at start from seed.json beside it, and answers each
 * {"Multi":{...}} post from that state, as ../shared/server-api.md describes. OTPs that the real
 * server would send by SMS are made at random and printed on the console.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    /** One endpoint: takes the request's "Multi" object and the signed-in user, gives the reply's. */
    interface Handler {
        JSONObject handle(JSONObject in, JSONObject user) throws JSONException;
    }

    static final int PAGE = 15;

    /** The whole state: the seed file's object, changed in place by the calls. */
    final JSONObject db;
    final Map<String, Handler> open = new HashMap<>();
    final Map<String, Handler> signedIn = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    HttpServer http;

    StandInServer(JSONObject db) {
        this.db = db;
        Account.register(this);
        Retail.register(this);
        Money.register(this);
        Reports.register(this);
        Distributor.register(this);
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        start(port, seed);
        System.out.println("Stand-in server listening on http://localhost:" + port + "/api/");
    }

    public static StandInServer start(int port, String seedPath) throws IOException, JSONException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new JSONObject(seed));
        server.listen(port);
        return server;
    }

    /** Takes calls on the port; after stop(), again with the state it had (a network drop and back). */
    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP made for this mobile number (or remitter, or user id). */
    public synchronized String lastOtp(String key) {
        return otps.get(key);
    }

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        String reply;
        try {
            JSONObject in = new JSONObject(read(ex.getRequestBody())).getJSONObject("Multi");
            synchronized (this) {
                JSONObject out;
                if (open.containsKey(name)) {
                    out = open.get(name).handle(in, null);
                } else if (signedIn.containsKey(name)) {
                    JSONObject user = signedInUser(in, ex.getRequestHeaders().getFirst("Authentication"));
                    out = user == null ? fail("Session expired, please log in again.") : signedIn.get(name).handle(in, user);
                } else {
                    status = 404;
                    out = fail("No such service: " + name);
                }
                reply = out.has(RAW) ? out.get(RAW).toString() : new JSONObject().put("Multi", out).toString();
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    /** The user whose userId, tokenNumber and authoKey all match, or null. */
    JSONObject signedInUser(JSONObject in, String authoKey) throws JSONException {
        JSONObject u = find("users", "userId", in.optString("userId"));
        if (u == null || u.optString("authoKey").isEmpty()
                || !u.optString("tokenNumber").equals(in.optString("tokenNumber"))
                || !u.optString("authoKey").equals(authoKey)) {
            return null;
        }
        return u;
    }

    // ---- helpers for the handlers ----

    public JSONArray table(String name) throws JSONException {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    public JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Next id for a table, one past the largest numeric "key" in it. */
    String nextId(String table, String key) throws JSONException {
        long max = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, Long.parseLong(rows.getJSONObject(i).optString(key, "0")));
        }
        return String.valueOf(max + 1);
    }

    /** Key under which a handler hands back a body to send as it is, not wrapped in Multi (see raw). */
    static final String RAW = "standin.raw";

    /** A reply whose body is this JSON array itself (PlanApi's caller wants a top-level array). */
    static JSONObject raw(JSONArray body) throws JSONException {
        return new JSONObject().put(RAW, body);
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("response", "Success").put("Message", message);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("response", "Fail").put("Message", message);
    }

    /** Puts the user's balances into a reply, as numbers. */
    static JSONObject balances(JSONObject reply, JSONObject user) throws JSONException {
        return reply.put("currentBalance", user.getDouble("currentBalance"))
                .put("utilityBalance", user.getDouble("utilityBalance"));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Makes a 6-digit OTP for key, keeps it and prints it, as an SMS would carry it. */
    String otp(String purpose, String key) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(key, otp);
        System.out.println("OTP " + purpose + " for " + key + ": " + otp);
        return otp;
    }

    /** Page "index" (PAGE rows) of a list kept oldest first, given newest first. */
    static JSONArray page(JSONArray rows, String index) throws JSONException {
        int from = Integer.parseInt(index.isEmpty() ? "0" : index) * PAGE;
        JSONArray out = new JSONArray();
        for (int i = from; i < rows.length() && i < from + PAGE; i++) out.put(rows.get(rows.length() - 1 - i));
        return out;
    }

    /** Whether epoch seconds fall within the days from..to ("dd-MM-yyyy"); an empty bound is open. */
    static boolean within(String epoch, String from, String to) {
        java.time.LocalDate day = java.time.Instant.ofEpochSecond(Long.parseLong(epoch))
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
        return (from == null || from.isEmpty() || !day.isBefore(java.time.LocalDate.parse(from, f)))
                && (to == null || to.isEmpty() || !day.isAfter(java.time.LocalDate.parse(to, f)));
    }

    /**
     * Moves amount into (credit) or out of (debit) one wallet of the user ("Recharge" is
     * currentBalance, "Utility" is utilityBalance) and writes it in the ledger. Returns false,
     * with nothing done, when a debit is more than the balance or the amount isn't positive.
     */
    boolean move(JSONObject user, String wallet, double amount, boolean credit, String type,
                 String to, String mobile) throws JSONException {
        String key = wallet.equals("Utility") ? "utilityBalance" : "currentBalance";
        double balance = user.getDouble(key);
        if (!(amount > 0) || (!credit && amount > balance)) return false;
        balance = Math.round((credit ? balance + amount : balance - amount) * 100) / 100.0;
        user.put(key, balance);
        table("ledger").put(new JSONObject().put("userId", user.getString("userId")).put("wallet", wallet)
                .put("PAYMENT_TO", to).put("STATUS", "Success").put("DATE_TIME", now())
                .put("USERBALANCE", balance).put("AMOUNT", amount)
                .put("CREDIT_DEBIT", credit ? "CREDIT" : "DEBIT").put("TRANSFERTYPE", type)
                .put("MOBILENUMBER", mobile));
        return true;
    }

    /** A positive amount typed by the user, or 0 when it isn't a number. */
    static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
