/*
 * Routes many unrelated callbacks through one class. The int kind chosen at construction decides
 * how the stored target object is cast and used. The class posts gzip-compressed JSON log batches
 * over HTTP and maps each outcome to a status. It also clears dropped-event records in one
 * database transaction and forwards billing and authorization results to callbacks. It sends
 * alternative-billing choices over a message channel, completes method-channel results from tasks,
 * and serves method-channel calls for a file picker, a document channel and shared preferences.
 * Each method assumes the target was built with its matching type; a mismatched kind and target
 * fails with a ClassCastException.
 */
package app.plugin.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.android.gms.internal.firebase_auth_api.z1_2;
import com.google.android.gms.internal.play_billing.q1;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.cydetec.app.MainActivity;

import app.firebase.dispatch.TaskRunnable;
import app.update.DocumentPicker;
import app.update.PickRequest;

import billing.BillingCallbackApi;
import billing.ChoiceDetailsMessage;
import billing.ChoiceProduct;
import billing.ConfigResponse;
import billing.ProductType;
import billing.PurchasesResponse;
import billing.ReplyHandler;
import billing.ReportingDetailsResponse;
import billing.ResultDispatcher;
import callbacks.CompletionHandler;
import callbacks.FailureType;
import callbacks.PluginError;
import callbacks.ResultCallback;
import callbacks.SuccessCallback;
import callbacks.TypedError;
import channel.CallHandler;
import channel.ChoiceDetails;
import channel.MessageCodec;
import channel.Messenger;
import channel.MethodInvocation;
import codec.EncodeError;
import app.collections.Collections2;
import credentials.ResponseHandler;
import credentials.StateHandler;
import credentials.SuccessHandler;
import encoders.DataEncoder;
import files.FileChannelHandler;
import functions.ResultLambda;
import json.EncoderConfig;
import json.JsonEncoderContext;
import lambdas.ValueCallback;
import log.LogHelper;
import messaging.ChannelBridge;
import proto.LogBatch;
import proto.UploadResponse;
import purchase.Product;
import purchase.Validator;
import request.BackendRequest;
import results.MethodResult;
import store.LogEventStore;
import sync.CriticalTask;
import transport.BackendResponse;
import transport.TransportBackend;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;

import org.json.JSONObject;

public final class PluginHandler implements OnCompleteListener, OnSuccessListener, OnFailureListener, CallHandler, CriticalTask {
    // Selects which of the merged callbacks this instance serves.
    public final int kind;
    /**
     * Held as Object and cast on each use to the type the calling method expects, so its runtime
     * type must agree with kind.
     */
    public final Object target;

    /**
     * Kinds not named by a switch fall to that switch's default branch, so the target must fit the
     * default's cast.
     */
    public PluginHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Always sets kind 1, which no switch names, so switch-based callbacks take their default
     * branches; onComplete ignores kind and uses the MethodResult target directly.
     */
    public PluginHandler(StartupTask startupTask, MethodResult methodResult) {
        this.kind = 1;
        this.target = methodResult;
    }

    /**
     * Posts one request and reduces every outcome to a BackendResponse. Connection failures become
     * 500 and encoding or write failures become 400. Redirects carry the Location URL, other
     * non-200 codes are returned bare, and 200 carries the delay parsed from the body. The target
     * must be a TransportBackend.
     */
    public BackendResponse send(BackendRequest backendRequest) throws IOException {
        TransportBackend transportBackend = (TransportBackend) this.target;
        URL url = backendRequest.url;
        String tag = LogHelper.tag("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the
        // backend's configuration.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(transportBackend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed automatically, so 301, 302 and 307 reach the code below and
        // are returned to the caller with their Location.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // The body is written through a GZIPOutputStream below, so this header must stay in step
        // with it; Accept-Encoding allows a compressed reply, which is handled when reading.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = backendRequest.apiKey;
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Both streams close at the end of this block, which writes the gzip trailer before the
        // response code is requested.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            DataEncoder dataEncoder = transportBackend.encoder;
            LogBatch logBatch = backendRequest.body;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            EncoderConfig encoderConfig = dataEncoder.config;
            // A fresh context per request uses the shared encoder configuration, so the registered
            // object and value encoders, the fallback encoder and the null-skipping flag all
            // apply.
            JsonEncoderContext jsonEncoderContext = new JsonEncoderContext(bufferedWriter, encoderConfig.objectEncoders,
                    encoderConfig.valueEncoders, encoderConfig.fallbackEncoder, encoderConfig.ignoreNulls);
            jsonEncoderContext.add(logBatch);
            // unnest closes the open JSON structures, and the flush pushes buffered text into the
            // gzip stream before it is closed; the BufferedWriter itself is not among the closed
            // resources.
            jsonEncoderContext.unnest();
            jsonEncoderContext.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            LogHelper.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500");
            return new BackendResponse(500, null, 0L);
        } catch (EncodeError | IOException e) {
            LogHelper.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400");
            return new BackendResponse(400, null, 0L);
        }
        // getResponseCode completes the request and blocks until the status line arrives.
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = LogHelper.tag("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        LogHelper.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        LogHelper.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // For these three redirect codes, the Location header is turned into a URL for the caller,
        // with a zero delay.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String headerField = httpURLConnection.getHeaderField("Location");
            return new BackendResponse(responseCode, new URL(headerField), 0L);
        }
        // Any other non-200 code returns without reading the body, with no URL and a zero delay.
        if (responseCode != 200) {
            return new BackendResponse(responseCode, null, 0L);
        }
        // The reply is decompressed only when the server declares gzip encoding; otherwise the raw
        // stream is read as is.
        try (InputStream inputStream = httpURLConnection.getInputStream();
             InputStream gZIPInputStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                     ? new GZIPInputStream(inputStream)
                     : inputStream) {
            // Only nextRequestMillis is kept from the parsed body. For example, a body giving
            // 60000 yields a 200 response that carries 60000 as its delay.
            long nextRequestMillis = UploadResponse.parse(new BufferedReader(new InputStreamReader(gZIPInputStream))).nextRequestMillis;
            return new BackendResponse(responseCode, null, nextRequestMillis);
        }
    }

    /**
     * Deletes every dropped-event row and stamps the last metrics upload time with the store
     * clock's current value, both in one transaction. The target must be the z1_2 instance whose s
     * field holds the LogEventStore.
     */
    @Override
    public final Object run() {
        LogEventStore logEventStore = (LogEventStore) ((z1_2) this.target).s;
        SQLiteDatabase database = logEventStore.getDatabase();
        database.beginTransaction();
        try {
            database.compileStatement("DELETE FROM log_event_dropped").execute();
            // The UPDATE has no WHERE clause, so every row of the state table receives the same
            // timestamp.
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + logEventStore.clock.now()).execute();
            // Marking success inside try is what lets endTransaction commit. If either statement
            // throws, this line is skipped and endTransaction rolls both changes back.
            database.setTransactionSuccessful();
            // Returns null because the work is done entirely by side effects.
            return null;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * This and the next three methods convert the Validator with q1.m and pass the built response
     * to the ResultCallback target through ResultDispatcher. They differ only in the response type
     * they wrap it in.
     */
    public final void authorize(Validator validator) {
        ResultCallback callback = (ResultCallback) this.target;
        ResultDispatcher.dispatch(q1.m(validator), callback);
    }

    public final void clearToken(Validator validator) {
        ResultCallback callback = (ResultCallback) this.target;
        ResultDispatcher.dispatch(new ConfigResponse(q1.m(validator), ""), callback);
    }

    public final void revokeAccess(Validator validator) {
        ResultCallback callback = (ResultCallback) this.target;
        ResultDispatcher.dispatch(new ReportingDetailsResponse(q1.m(validator), ""), callback);
    }

    public final void authorizeWithScopes(Validator validator, List list) {
        ResultCallback callback = (ResultCallback) this.target;
        // The list is converted with q1.n, so the callback receives the validator result and the
        // converted list together in one PurchasesResponse.
        ResultDispatcher.dispatch(new PurchasesResponse(q1.m(validator), q1.n(list)), callback);
    }

    /**
     * Builds a ChoiceDetailsMessage from an alternative-billing choice and sends it over a named
     * message channel. The reply is routed to a ReplyHandler that wraps a ResultLambda. The target
     * must be a BillingCallbackApi.
     */
    public final void handleAlternativeBilling(ChoiceDetails choiceDetails) {
        BillingCallbackApi callbackApi = (BillingCallbackApi) this.target;
        JSONObject jSONObject = choiceDetails.json;
        String optString = jSONObject.optString("originalExternalTransactionId");
        // optString returns an empty string for a missing key, so an absent original transaction
        // id is sent as null. The token gets no such treatment and may be sent empty.
        if (optString.isEmpty()) {
            optString = null;
        }
        String optString2 = jSONObject.optString("externalTransactionToken");
        ArrayList arrayList = choiceDetails.products;
        // The output list is presized from the incoming product list.
        ArrayList arrayList2 = new ArrayList(Collections2.sizeOrDefault(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Product product = (Product) it.next();
            String productId = product.id;
            String offerToken = product.offerToken;
            String type = product.type;
            // Each product defaults to INAPP, and only the exact string subs switches to SUBS. For
            // example, inapp gives INAPP, subs gives SUBS, and any other string also gives INAPP.
            ProductType productType = ProductType.INAPP;
            if (!type.equals("inapp")) {
                if (type.equals("subs")) {
                    productType = ProductType.SUBS;
                }
                arrayList2.add(new ChoiceProduct(productId, offerToken, productType));
            } else {
                arrayList2.add(new ChoiceProduct(productId, offerToken, productType));
            }
        }
        ChoiceDetailsMessage message = new ChoiceDetailsMessage(optString, optString2, arrayList2);
        // The reply passes through a chain: the ReplyHandler, built with the same channel name,
        // wraps the ResultLambda, which wraps this CompletionHandler.
        CompletionHandler completionHandler = new CompletionHandler(2);
        ResultLambda resultLambda = new ResultLambda(completionHandler, 3);
        String channelName = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling";
        Messenger messenger = callbackApi.messenger;
        // The codec comes from the holder shared on BillingCallbackApi rather than being created
        // per call.
        MessageCodec codec = (MessageCodec) BillingCallbackApi.codec.get();
        new ChannelBridge(messenger, channelName, codec, null).send(kotlin.collections.CollectionsKt.listOf(message), new ReplyHandler(resultLambda, channelName, 2));
    }

    /**
     * Completes a method-channel call from a finished task, whatever the kind. A successful task's
     * result is passed through unchanged. A failed one is reported under the messaging error code
     * with a details map.
     */
    @Override
    public final void onComplete(Task task) {
        MethodResult methodResult = (MethodResult) this.target;
        if (task.isSuccessful()) {
            methodResult.success(task.getResult());
            return;
        }
        Exception exception = task.getException();
        // The top-level message is null when there is no exception. The details map still gets a
        // default message in that case.
        String errorMessage = exception != null ? exception.getMessage() : null;
        HashMap hashMap = new HashMap();
        // The code is always unknown, because the exception's type is never inspected.
        hashMap.put("code", "unknown");
        if (exception != null) {
            hashMap.put("message", exception.getMessage());
        } else {
            hashMap.put("message", "An unknown error has occurred.");
        }
        methodResult.error("firebase_messaging", errorMessage, hashMap);
    }

    @Override
    public final void onFailure(final Exception exception) {
        switch (this.kind) {
            case 5: {
                ResultCallback callback = (ResultCallback) this.target;
                String message = exception.getMessage();
                PluginError pluginError = new PluginError("clearAuthorizationToken failed", message);
                // The Failure is built and boxed, so the callback receives a Result value whose
                // failure holds the PluginError.
                ResultDispatcher.dispatch(ResultKt.createFailure(pluginError), callback);
                return;
            }
            case 7: {
                ResultCallback callback = (ResultCallback) this.target;
                String message = exception.getMessage();
                PluginError pluginError = new PluginError("revokeAccess failed", message);
                ResultDispatcher.dispatch(ResultKt.createFailure(pluginError), callback);
                return;
            }
            default: {
                ResultCallback callback = (ResultCallback) this.target;
                String message = exception.getMessage();
                FailureType failureType = FailureType.AUTHORIZE_FAILURE;
                // The TypedError carries only the failure type and the message, with null as its
                // third argument.
                ResultDispatcher.dispatch(new TypedError(failureType, message, null), callback);
                return;
            }
        }
    }

    @Override
    public void onMethodCall(MethodInvocation methodInvocation, MethodResult resultSink) {
        switch (kind) {
            case 10: {
                FileChannelHandler bridge = (FileChannelHandler) target;
                String method = methodInvocation.method;
                if (method.equals("pick")) {
                    // Only one picker may be open at a time. A stored pending result means an
                    // earlier pick is still unanswered, so this call fails with busy.
                    if (bridge.pendingResult != null) {
                        resultSink.error("busy", "A file chooser is already open.", null);
                    } else {
                        try {
                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                            intent.addCategory("android.intent.category.OPENABLE");
                            intent.setType("*/*");
                            intent.putExtra("android.intent.extra.MIME_TYPES",
                                    new String[]{"application/zip", "application/x-zip-compressed",
                                    "application/octet-stream"});
                            // The sink is stored before the activity starts, so the
                            // activity-result path can answer it later. The request code is
                            // returned with that result.
                            bridge.pendingResult = resultSink;
                            ((Activity) bridge.activity).startActivityForResult(intent, 18407);
                        } catch (Exception e) {
                            // Clearing the pending result on failure keeps later pick calls from
                            // being refused as busy.
                            bridge.pendingResult = null;
                            resultSink.error("pick_failed", "Unable to open the file chooser.", null);
                        }
                    }
                } else if (method.equals("close")) {
                    // With an fd argument, only that descriptor is passed in a one-element set;
                    // without one, closeDescriptors receives null.
                    Integer fd = (Integer) methodInvocation.argument("fd");
                    Set set;
                    if (fd == null) {
                        set = null;
                    } else {
                        set = Collections.singleton(fd);
                    }
                    bridge.closeDescriptors(set);
                    resultSink.success(null);
                } else {
                    resultSink.notImplemented();
                }
                return;
            }
            case 11: {
                DocumentPicker documentChannel = (DocumentPicker) target;
                String method = methodInvocation.method;
                // create and open run on the calling thread, while put, finish, get and close are
                // queued on the channel's executor. Any other method is answered as not
                // implemented.
                if (!method.equals("create") && !method.equals("open")) {
                    if (ArraysKt.toSet(new String[]{"put", "finish", "get", "close"}).contains(method)) {
                        documentChannel.worker.execute(new TaskRunnable(documentChannel, methodInvocation, resultSink, 4));
                    } else {
                        resultSink.notImplemented();
                    }
                } else {
                    try {
                        documentChannel.startPicker(methodInvocation, resultSink);
                    } catch (Exception e) {
                        // If opening throws, the session is dropped so the next create or open
                        // starts without it, and the caller gets document_failed.
                        PickRequest session = documentChannel.pending;
                        if (session != null) {
                            // Wipe the secret characters before dropping the session.
                            char[] secret = session.password;
                            Arrays.fill(secret, 0, secret.length, '\0');
                        }
                        documentChannel.pending = null;
                        resultSink.error("document_failed", "Unable to open document picker.", null);
                    }
                }
                return;
            }
            default: {
                SharedPreferences preferences = (SharedPreferences) target;
                int state = MainActivity.NO_ACTION;
                Object arguments = methodInvocation.arguments;
                switch (methodInvocation.method) {
                    case "remove": {
                        // For remove, getBool and getString, the arguments must be the bare key
                        // string; anything else, including null, is rejected with INVALID_KEY.
                        String key = arguments instanceof String ? (String) arguments : null;
                        if (key == null) {
                            resultSink.error("INVALID_KEY", "A preference key is required.", null);
                            return;
                        }
                        // commit writes synchronously, so success is sent only after the write
                        // call has returned.
                        preferences.edit().remove(key).commit();
                        resultSink.success(null);
                        return;
                    }
                    case "getBool": {
                        String key = arguments instanceof String ? (String) arguments : null;
                        if (key == null) {
                            resultSink.error("INVALID_KEY", "A preference key is required.", null);
                            return;
                        }
                        // contains separates a missing key, answered with null, from a stored
                        // false; getBoolean's default alone could not tell these apart.
                        if (preferences.contains(key)) {
                            Boolean value = preferences.getBoolean(key, false);
                            resultSink.success(value);
                            return;
                        }
                        resultSink.success(null);
                        return;
                    }
                    case "setString": {
                        // setString expects a map with a String key and a String value. For
                        // example, a map with key name and value 5 fails with INVALID_VALUE
                        // because 5 is not a String.
                        Map map = arguments instanceof Map ? (Map) arguments : null;
                        Object keyObject = map != null ? map.get("key") : null;
                        String key = keyObject instanceof String ? (String) keyObject : null;
                        Object valueObject = map != null ? map.get("value") : null;
                        String value = valueObject instanceof String ? (String) valueObject : null;
                        if (key != null && value != null) {
                            preferences.edit().putString(key, value).commit();
                            resultSink.success(null);
                            return;
                        }
                        resultSink.error("INVALID_VALUE", "A key and string value are required.", null);
                        return;
                    }
                    case "getString": {
                        String key = arguments instanceof String ? (String) arguments : null;
                        if (key == null) {
                            resultSink.error("INVALID_KEY", "A preference key is required.", null);
                            return;
                        }
                        // A missing key is answered with null through getString's default.
                        String string = preferences.getString(key, null);
                        resultSink.success(string);
                        return;
                    }
                    case "setBool": {
                        Map map = arguments instanceof Map ? (Map) arguments : null;
                        Object keyObject = map != null ? map.get("key") : null;
                        String key = keyObject instanceof String ? (String) keyObject : null;
                        Object valueObject = map != null ? map.get("value") : null;
                        // setBool requires an actual Boolean, so a string value such as true is
                        // rejected with INVALID_VALUE.
                        Boolean value = valueObject instanceof Boolean ? (Boolean) valueObject : null;
                        if (key != null && value != null) {
                            preferences.edit().putBoolean(key, value).commit();
                            resultSink.success(null);
                            return;
                        }
                        resultSink.error("INVALID_VALUE", "A key and boolean value are required.", null);
                        return;
                    }
                    default:
                        break;
                }
                resultSink.notImplemented();
                return;
            }
        }
    }

    @Override
    public final void onSuccess(final Object obj) {
        switch (kind) {
            case 4:
                ((ResultLambda) target).invoke(obj);
                return;
            case 6:
                ((ResultLambda) target).invoke(obj);
                return;
            case 8:
                ((SuccessCallback) target).invoke(obj);
                return;
            case 22:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((SuccessHandler) target, obj);
                return;
            case 23:
                CredentialProviderPlayServicesImpl.$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8((ResponseHandler) target, obj);
                return;
            case 24:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y((StateHandler) target, obj);
                return;
            case 26:
                ((ValueCallback) target).invoke(obj);
                return;
            default:
                ((ValueCallback) target).invoke(obj);
                return;
        }
    }
}
