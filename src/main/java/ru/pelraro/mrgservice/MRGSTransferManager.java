/*
 * Queues requests on a single background thread, turns each into an HTTP POST to the host's API
 * path, and passes the outcome to the registered delegates; receipt checks also go to billing.
 * addToSendingBuffer hands a request map to the executor, send builds the JSON body and the signed
 * query and runs MRGSRestClient, and finished or failed then tells the listeners. The appId and
 * userId in the query are read when the request is sent, not when it was queued.
 */
package ru.pelraro.mrgservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests to the MRGS server one by one, in the order they are added.
 * A request is a map {GET: {action, ...}, POST: {...}, SENDING_PARAMS: {...}}: GET goes in the
 * query (with appId, the current userId and the sign), POST as the JSON body, SENDING_PARAMS stays
 * here. Each answer is told to every delegate, on the sending thread.
 */
public class MRGSTransferManager {

    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String response, MRGSMap result);

        void uploadFailed(MRGSMap dataIn, String error, MRGSMap errorIn);
    }

    static final String BANK_CHECK_RECEIPT = "BankCheckReceipt";

    /**
     * A single thread runs requests strictly one after another, so a slow request holds up every
     * later one.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write iteration in finished and failed sees a snapshot, so a delegate that removes
     * itself during a callback does not break the loop.
     */
    private static final CopyOnWriteArrayList<MRGSTransferManagerDelegate> delegates = new CopyOnWriteArrayList<>();

    public static void addDelegate(MRGSTransferManagerDelegate delegate) {
        if (delegate != null) {
            // addIfAbsent stops one delegate from being told the same answer twice.
            delegates.addIfAbsent(delegate);
        }
    }

    public static void removeDelegate(MRGSTransferManagerDelegate delegate) {
        delegates.remove(delegate);
    }

    public static void addToSendingBuffer(MRGSRequest.BankCheckReceipt request) {
        addToSendingBuffer(request.build());
    }

    public static void addToSendingBuffer(final MRGSMap request) {
        // Null is dropped here, so send never receives it.
        if (request == null) {
            return;
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    /**
     * The request {GET: {action}, POST: post}; callers may add to its GET before sending it.
     */
    public static MRGSMap request(String action, MRGSMap post) {
        MRGSMap get = new MRGSMap();
        get.put("action", action);
        MRGSMap request = new MRGSMap();
        request.put("GET", get);
        request.put("POST", post);
        return request;
    }

    /**
     * The request's GET action, or null.
     */
    public static String actionOf(MRGSMap request) {
        // Null-safe at every level. A missing request, a GET that is not a map or a missing action
        // all give null, and a non-string action is turned into its string form.
        Object get = request == null ? null : request.get("GET");
        Object action = get instanceof Map ? ((Map<?, ?>) get).get("action") : null;
        return action == null ? null : String.valueOf(action);
    }

    private static void send(MRGSMap request) {
        // The POST part is serialized to JSON. When it is absent or not an MRGSMap, an empty map
        // is sent, so a body and its signature always exist.
        String body = MRGSJson.stringWithMap(request.get("POST") instanceof MRGSMap ? (MRGSMap) request.get("POST") : new MRGSMap());
        String answer;
        int code;
        try {
            MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getAPI() + "?" + query(request, body));
            client.setBody("application/json; charset=utf-8", body);
            client.Execute(MRGSRestClient.RequestMethod.POST);
            code = client.getResponseCode();
            answer = client.getResponse();
        } catch (Throwable e) {
            MRGSLog.error("MRGSTransferManager can not send " + actionOf(request) + ": " + e);
            failed(request, 0, String.valueOf(e), new MRGSMap());
            return;
        }
        if (code >= 200 && code < 300) {
            MRGSLog.vp("MRGSTransferManager " + actionOf(request) + " answered " + answer);
            finished(request, answer);
        } else {
            // A failed answer may be JSON with an "error" field. That field becomes the message;
            // otherwise the raw answer is used, and the parsed map (or an empty one) goes to the
            // delegates.
            MRGSMap errorIn = MRGSJson.mapWithString(answer);
            String error = errorIn != null && errorIn.get("error") != null ? String.valueOf(errorIn.get("error")) : answer;
            MRGSLog.error("MRGSTransferManager " + actionOf(request) + " failed with " + code + ": " + error);
            failed(request, code, error, errorIn != null ? errorIn : new MRGSMap());
        }
    }

    /**
     * A listener that throws is logged and does not keep the answer from the others.
     */
    private static void finished(MRGSMap request, String answer) {
        // The billing callback runs first in its own try, so a billing exception does not keep the
        // delegates from hearing the answer.
        try {
            if (BANK_CHECK_RECEIPT.equals(actionOf(request))) {
                receiptChecked(true, 0, answer, request);
            }
        } catch (RuntimeException e) {
            MRGSLog.error("MRGSTransferManager receipt answer failed", e);
        }
        for (MRGSTransferManagerDelegate delegate : delegates) {
            try {
                delegate.uploadFinished(answer, request);
            } catch (RuntimeException e) {
                MRGSLog.error("MRGSTransferManager delegate failed", e);
            }
        }
    }

    /**
     * Mirrors finished; code is the HTTP status, or 0 when no answer arrived at all.
     */
    private static void failed(MRGSMap request, int code, String error, MRGSMap errorIn) {
        try {
            if (BANK_CHECK_RECEIPT.equals(actionOf(request))) {
                receiptChecked(false, code, error, request);
            }
        } catch (RuntimeException e) {
            MRGSLog.error("MRGSTransferManager receipt answer failed", e);
        }
        for (MRGSTransferManagerDelegate delegate : delegates) {
            try {
                delegate.uploadFailed(request, error, errorIn);
            } catch (RuntimeException e) {
                MRGSLog.error("MRGSTransferManager delegate failed", e);
            }
        }
    }

    /**
     * The receipt check's answer for billing: the SKU is the request's GET "sq".
     */
    private static void receiptChecked(boolean ok, int code, String answer, MRGSMap request) {
        // The cast holds because this runs only when actionOf found an action inside a GET map. A
        // missing "sq" gives an empty SKU.
        Object sku = ((Map<?, ?>) request.get("GET")).get("sq");
        String request_sku = sku == null ? "" : String.valueOf(sku);
        MRGSLog.v("MRGSTransferManager receipt check " + (ok ? "passed" : "failed " + code) + " for " + request_sku);
        if (ok) {
            MRGSBilling.instance().requestSuccess(answer, request_sku, request);
        } else {
            MRGSBilling.instance().requestFail(code, answer, request_sku, request);
        }
    }

    private static String query(MRGSMap request, String body) throws Exception {
        StringBuilder query = new StringBuilder();
        if (request.get("GET") instanceof Map) {
            // GET entries are written in the map's iteration order, before the appended appId,
            // userId and sign.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) request.get("GET")).entrySet()) {
                append(query, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        String appId = MRGSApplication.instance()._appId;
        append(query, "appId", appId == null ? "" : appId);
        String userId = MRGSUsers.instance().getCurrentUserIdOptional().orElse(null);
        // The current user is added only when GET has no userId yet, so a logout request keeps the
        // id it was built with.
        if (userId != null && !(request.get("GET") instanceof Map && ((Map<?, ?>) request.get("GET")).containsKey("userId"))) {
            append(query, "userId", userId);
        }
        // The sign covers only the JSON body and the secret, not the query parameters.
        append(query, "sign", sign(body));
        return query.toString();
    }

    private static void append(StringBuilder query, String key, String value) throws UnsupportedEncodingException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Hex SHA-256 of the body followed by the app's secret.
     */
    static String sign(String body) throws Exception {
        String secret = MRGSApplication.instance()._secret;
        // A null secret counts as empty; body "{}" with secret "s" hashes the UTF-8 bytes of
        // "{}s".
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((body + (secret == null ? "" : secret)).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x writes two lowercase hex digits per byte, negative bytes included, so the
            // result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
