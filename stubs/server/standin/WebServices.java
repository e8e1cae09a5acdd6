// A stand-in for the app's web services (SMS sign-in, free trial, user status, premium purchase, partner codes, WeChat's unified order), written from its callers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1:443 for every host name the app calls (the build's hosts file
 * points them here). Sign-in does the real work: signInReq issues a 6-digit code for a valid
 * mobile number and logs it, signInWithSMS checks it and gives the number's user id. Billing
 * (buyFreeTrial, buyPremium, the unified order) answers refused / FAIL until a test's own call
 * sets otherwise; getUserInfo reports what the server knows of the user; partnerCode accepts only
 * the codes a test's own call registered.
 */
public final class WebServices {

    /** One received request. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String body;
        public final String answer;

        Request(String method, String host, String path, String body, String answer) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.answer = answer;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + body + " -> " + answer;
        }
    }

    private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static ExecutorService executor;

    private static final List<Request> requests = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();   // phone -> code issued
    private static final Map<String, String> ids = new HashMap<>();     // phone -> user id
    private static final Map<String, Date> trials = new HashMap<>();    // user id -> trial end (may be null)
    private static boolean trialForAll;
    private static Date trialForAllUntil;
    private static final Map<String, Date> paid = new HashMap<>();      // user id -> subscription end
    private static final Map<String, Integer> buyCounts = new HashMap<>();
    private static Date purchaseUntil;                                  // null: purchases refused
    private static String orderAnswer;                                  // null: unified order FAILs
    private static final Set<String> partnerCodes = new HashSet<>();

    private WebServices() {
    }

    /** Starts the server unless it runs already. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] pass = System.getProperty("standin.storepass", "").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", WebServices::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "web-services-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("web services stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Forgets codes, users, grants, answers set by tests and the received requests. */
    public static synchronized void reset() {
        requests.clear();
        codes.clear();
        ids.clear();
        trials.clear();
        trialForAll = false;
        trialForAllUntil = null;
        paid.clear();
        buyCounts.clear();
        purchaseUntil = null;
        orderAnswer = null;
        partnerCodes.clear();
    }

    /** partnerCode accepts this code from now on. */
    public static synchronized void registerPartnerCode(String code) {
        partnerCodes.add(code);
    }

    /** buyFreeTrial succeeds for this user id (null: for every user); no end date is reported. */
    public static void grantFreeTrial(String userId) {
        grantFreeTrial(userId, null);
    }

    /** buyFreeTrial succeeds for this user id (null: for every user), the trial ending at until (may be null). */
    public static synchronized void grantFreeTrial(String userId, Date until) {
        if (userId == null) {
            trialForAll = true;
            trialForAllUntil = until;
        } else {
            trials.put(userId, until);
        }
    }

    /** buyPremium succeeds and sets the user's subscription end to expiresAt; null: refused again. */
    public static synchronized void setPurchaseAnswer(Date expiresAt) {
        purchaseUntil = expiresAt;
    }

    /**
     * The unified order's answer: null FAILs again; text starting with "<" is sent as it is;
     * anything else is a prepay id, sent in a SUCCESS answer that echoes the request's appid,
     * mch_id and nonce_str.
     */
    public static synchronized void setOrderAnswer(String xmlOrPrepayId) {
        orderAnswer = xmlOrPrepayId;
    }

    /** The code last issued for a phone number and not used yet, or null. */
    public static synchronized String issuedCode(String phone) {
        return codes.get(phone);
    }

    /** The user id given to a phone number by signInWithSMS, or null. */
    public static synchronized String userId(String phone) {
        return ids.get(phone);
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits for the first request whose path ends with pathEnd; null when none came in time. */
    public static synchronized Request awaitRequest(String pathEnd, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Request r : requests) {
                if (r.path.endsWith(pathEnd)) return r;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            WebServices.class.wait(left);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String answer;
        synchronized (WebServices.class) {
            if (path.endsWith("/signInReq")) {
                answer = signInReq(body);
            } else if (path.endsWith("/signInWithSMS")) {
                answer = signInWithSms(body);
            } else if (path.endsWith("/buyFreeTrial")) {
                answer = buyFreeTrial(body);
            } else if (path.endsWith("/getUserInfo")) {
                answer = getUserInfo(body);
            } else if (path.endsWith("/buyPremium")) {
                answer = buyPremium(body);
            } else if (path.endsWith("/partnerCode")) {
                answer = partnerCodes.contains(jsonString(body, "partnerCode")) ? "{\"result\":\"1\"}"
                        : "{\"result\":\"0\",\"msg\":\"unknown partner code\"}";
            } else if (path.endsWith("/unifiedorder")) {
                answer = unifiedOrder(body);
                contentType = "text/xml; charset=utf-8";
            } else {
                status = 404;
                answer = "{\"result\":\"0\",\"msg\":\"no such service\"}";
            }
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
                    path, body, answer));
            WebServices.class.notifyAll();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String signInReq(String body) {
        String phone = jsonString(body, "phonenumber");
        if (phone == null || !MOBILE.matcher(phone).matches()) {
            return "{\"result\":\"1\",\"error_id\":\"isv.MOBILE_NUMBER_ILLEGAL\",\"msg\":\"illegal mobile number\"}";
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[web services stand-in] SMS code for " + phone + ": " + code);
        return "{\"result\":\"0\"}";
    }

    private static String signInWithSms(String body) {
        String phone = jsonString(body, "phonenumber");
        String code = jsonString(body, "sms_code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return "{\"result\":\"1\",\"msg\":\"wrong sms code\"}";
        }
        codes.remove(phone);
        String id = ids.get(phone);
        if (id == null) {
            id = String.valueOf(100001 + ids.size());
            ids.put(phone, id);
        }
        return "{\"result\":\"0\",\"id\":\"" + id + "\"}";
    }

    private static String buyFreeTrial(String body) {
        String id = jsonString(body, "id");
        if (id == null || !(trialForAll || trials.containsKey(id))) {
            return "{\"result\":\"0\",\"msg\":\"free trial refused\"}";
        }
        return "{\"result\":\"1\"," + userState(id) + "}";
    }

    private static String getUserInfo(String body) {
        String id = jsonString(body, "id");
        if (id == null || !(ids.containsValue(id) || trials.containsKey(id) || paid.containsKey(id))) {
            return "{\"result\":\"0\",\"msg\":\"unknown user\"}";
        }
        return "{\"result\":\"1\"," + userState(id) + "}";
    }

    private static String buyPremium(String body) {
        String id = jsonString(body, "id");
        if (id == null || purchaseUntil == null) {
            return "{\"result\":\"0\",\"msg\":\"purchase refused\"}";
        }
        paid.put(id, purchaseUntil);
        buyCounts.merge(id, 1, Integer::sum);
        return "{\"result\":\"1\"," + userState(id) + "}";
    }

    /** in_free_trial / sub_status as 0 or 1, sub_expiration when an end is known, buy_count. */
    private static String userState(String id) {
        boolean isPaid = paid.containsKey(id);
        boolean inTrial = !isPaid && (trials.containsKey(id) || trialForAll);
        Date end = isPaid ? paid.get(id) : !inTrial ? null : trials.containsKey(id) ? trials.get(id) : trialForAllUntil;
        String state = "\"in_free_trial\":" + (inTrial ? 1 : 0) + ",\"sub_status\":" + (isPaid ? 1 : 0)
                + ",\"buy_count\":" + buyCounts.getOrDefault(id, 0);
        if (end != null) {
            state += ",\"sub_expiration\":\""
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(end) + "\"";
        }
        return state;
    }

    private static String unifiedOrder(String body) {
        if (orderAnswer == null) {
            return "<xml><return_code>FAIL</return_code><return_msg>order refused</return_msg></xml>";
        }
        if (orderAnswer.startsWith("<")) return orderAnswer;
        // Neither checks the request's sign nor signs this answer, unlike WeChat Pay's unified
        // order, which rejects a wrongly signed request and signs its SUCCESS answer.
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg>"
                + "<appid>" + xmlValue(body, "appid") + "</appid>"
                + "<mch_id>" + xmlValue(body, "mch_id") + "</mch_id>"
                + "<nonce_str>" + xmlValue(body, "nonce_str") + "</nonce_str>"
                + "<result_code>SUCCESS</result_code>"
                + "<prepay_id>" + orderAnswer + "</prepay_id>"
                + "<trade_type>APP</trade_type></xml>";
    }

    /** A string member of the flat JSON objects the app sends, or null when absent. */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    /** An element's text in the order request (CDATA or plain), or "" when absent. */
    private static String xmlValue(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</" + tag + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return "";
        return m.group(1) != null ? m.group(1) : m.group(2);
    }
}
