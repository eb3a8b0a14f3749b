/*
 * Creates Retrofit services and runs their calls with network waiting, retries, status-code
 * mapping, logging and token storage. build gives each service its own OkHttpClient with 60-second
 * timeouts and, unless another is passed, an authenticator from Playd's graph whose callback
 * writes new tokens into the static myTokens. accessToken() reads myTokens to build the
 * Authorization value handed to call producers. Every apiCallAsync and apiCallSync overload ends
 * in one Rx pipeline or one blocking routine. Both wait for the network, execute the call, map the
 * response through proceedCall, retry on failure, and give up with an empty Optional, telling
 * registered RetrofitEvent listeners when a server error ended the attempts. Tokens are persisted
 * under "PlaydTokens", and the constructor reads them back.
 */
package com.pelralia.android.managers;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.arch.core.util.Function;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.TokenResponse;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.repositories.controller.ITokenController;
import com.pelralia.android.util.RetryWithDelay;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitManager {
    private final static String TAG = RetrofitManager.class.getSimpleName();
    private static final String TAG_CALL_OBSERVATION = "CALL-OBSERVATION";
    /**
     * The blocking path allows the first attempt plus up to five retries, so six executions and at
     * most five sleeps of RETRY_DELAY_MILLIS (25 seconds of waiting) before giving up.
     */
    private static final int MAX_RETRIES = 5;
    private static final int RETRY_DELAY_MILLIS = 5000;
    /**
     * Iteration over a CopyOnWriteArrayList works on a snapshot, so notifyBackendDown can loop
     * while other threads add or remove listeners.
     */
    private CopyOnWriteArrayList<RetrofitEvent> retrofitEventListener = new CopyOnWriteArrayList<>();
    private ITokenController tokenController;
    private SharedPreferences sharedPreferencesMyData;
    private ExecutorService executorService;
    /**
     * Static and shared by every instance; written by the constructor, saveTokens and the default
     * authenticator callback in build, and read by accessToken.
     */
    public static TokenResponse myTokens;

    public RetrofitManager(SharedPreferences sharedPreferencesMyData, ExecutorService executorService) {
        this.sharedPreferencesMyData = sharedPreferencesMyData;
        this.executorService = executorService;
        // The token service gets an authenticator that returns null, so a 401 from the token
        // endpoint goes straight back to the caller instead of triggering another token refresh
        // against that same endpoint.
        this.tokenController = build(ITokenController.class, "https://sso.backend.example", (route, response) -> null);
        myTokens = JacksonFactory.fromString(TokenResponse.class, sharedPreferencesMyData.getString("PlaydTokens", null));
        // Puts an empty TokenResponse in place when nothing usable was read, so accessToken takes
        // its Bearer-plus-stored-token branch after construction.
        if (myTokens == null) myTokens = new TokenResponse();
    }

    public static String accessToken() {
        // myTokens is null only until an instance has been constructed; until then a fixed
        // placeholder value is returned.
        if (myTokens == null)
            return "Bearer eyWadawhudha2a";
        else
            return "Bearer " + myTokens.getAccess_token();
    }

    public static <T> T build(final Class<T> serviceClass, final String baseUrl) {
        return build(serviceClass, baseUrl, null, null);
    }

    public static <T> T build(final Class<T> serviceClass, final String baseUrl, Authenticator authenticator) {
        return build(serviceClass, baseUrl, authenticator, null);
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit instance, so services created separately do
     * not share a client. A null authenticator selects the graph's token authenticator, a null
     * objectMapper selects JacksonFactory.get(), and baseUrl is first passed through backendUrl.
     */
    public static <T> T build(final Class<T> serviceClass, final String baseUrl, Authenticator authenticator, ObjectMapper objectMapper) {
        OkHttpClient client = new OkHttpClient.Builder()
                .callTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .authenticator(authenticator == null ? Playd.graph().getTokenAuthenticator(myTokens -> {
                            // The lambda parameter myTokens shadows the static field, which is why
                            // the assignment below qualifies it with the class name.
                            Log.d(TAG, "Received new playd API Token");
                            RetrofitManager.myTokens = myTokens;
                        }) : authenticator
                )
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backendUrl(baseUrl))
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper == null ? JacksonFactory.get() : objectMapper))
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * With the system property pelralia.backend.url set (e.g. http://127.0.0.1:8080/), every host
     * goes to that one server, the host name kept as the first path segment; unset, url stays.
     */
    public static String backendUrl(String url) {
        String backend = System.getProperty("pelralia.backend.url");
        if (backend == null) return url;
        okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.get(url.replaceFirst("^ws", "http"));
        return backend + httpUrl.host() + httpUrl.encodedPath();
    }

    public void addRetrofitEventListener(RetrofitEvent listener) {
        // The sizes are computed only for the log line; the list is not checked for duplicates, so
        // the same listener can be added twice.
        int oldSize = retrofitEventListener.size();
        int newSize = oldSize + 1;
        Log.d(TAG, "Add RetrofitEventListener: Old size: " + oldSize + ", New size: " + newSize);
        retrofitEventListener.add(listener);
    }

    /**
     * Matches by getIdentifier() rather than by reference, so a different instance with the same
     * identifier removes the registered one. Only the first match is removed; a duplicate stays
     * registered.
     */
    public void removeRetrofitEventListener(RetrofitEvent listener) {
        // Remove the first listener with the same identifier
        RetrofitEvent target = null;
        for (RetrofitEvent event : retrofitEventListener) {
            if (event.getIdentifier().equals(listener.getIdentifier())) {
                target = event;
                break;
            }
        }
        if (target != null) retrofitEventListener.remove(target);
    }

    /**
     * Records one non-fatal Crashlytics report, then calls onTimeout on each listener
     * synchronously on the thread that hit the failure.
     */
    private void notifyBackendDown() {
        // Send Firebase event
        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "Backend-Down screen was shown", "Username: " + Playd.myUsername()));

        // Notify all listeners
        for (RetrofitEvent listener : retrofitEventListener) {
            listener.onTimeout();
        }
    }

    public <T> void apiCallAsync(Function<String, Call<T>> apiCallProducer, SimpleCallback<Optional<T>> simpleCallback) {
        apiCallAsync(apiCallProducer, false, simpleCallback);
    }

    public <T> void apiCallAsync(Function<String, Call<T>> apiCallProducer, boolean isAlive, SimpleCallback<Optional<T>> simpleCallback) {
        // The result reaches the callback inside switchMap, and an empty Observable is returned so
        // subscribe() receives nothing more. The Disposable is discarded, so the caller cannot
        // cancel the call.
        apiCallAsync(apiCallProducer, isAlive)
                .switchMap(result -> {
                    simpleCallback.onResult(result);
                    return Observable.empty();
                })
                .subscribe();
    }

    public <T> void apiCallAsync(Call<T> apiCall, SimpleCallback<Optional<T>> simpleCallback) {
        apiCallAsync(apiCall, false, simpleCallback);
    }

    public <T> void apiCallAsync(Call<T> apiCall, boolean isAlive, SimpleCallback<Optional<T>> simpleCallback) {
        apiCallAsync(apiCall, isAlive)
                .switchMap(result -> {
                    simpleCallback.onResult(result);
                    return Observable.empty();
                })
                .subscribe();
    }

    public <T> Observable<Optional<T>> apiCallAsync(Function<String, Call<T>> apiCallProducer) {
        return apiCallAsync(apiCallProducer, false);
    }

    public <T> Observable<Optional<T>> apiCallAsync(Function<String, Call<T>> apiCallProducer, boolean isAlive) {
        // The producer runs immediately with the current token, so a token refreshed later does
        // not change this Call's header; every retry clones this same Call.
        return apiCallAsync(apiCallProducer.apply(accessToken()), isAlive);
    }

    public <T> Observable<Optional<T>> apiCallAsync(Call<T> apiCall) {
        return apiCallAsync(apiCall, false);
    }

    public <T> Observable<Optional<T>> apiCallAsync(Call<T> apiCall, boolean isAlive) {
        // The emitted boolean is not inspected: the first emission of the chosen stream, alive or
        // merely enabled, starts the request, and take(1) keeps later network changes from
        // starting it again.
        Observable<Boolean> networkAlive = isAlive ? Playd.observeAliveNetwork().take(1) : Playd.observeEnabledNetwork().take(1);

        return networkAlive
                .switchMap(isNetworkAlive -> {

                    // Clone call as soon as possible
                    Call<T> call = apiCall.clone();

                    logCallRequest(call);
                    // execute() blocks the thread on which the network stream emits, since no
                    // scheduler is applied here. A 502, 503 or 504 makes proceedCall throw, which
                    // sends the error to retryWhen.
                    return Observable.just(proceedCall(call.execute(), call));
                })
                .retryWhen(new RetryWithDelay(MAX_RETRIES, RETRY_DELAY_MILLIS, apiCall))
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();

                    // Only server errors raised by proceedCall notify listeners; I/O failures end
                    // silently with the empty result.
                    if (throwable instanceof HttpException) {
                        Log.e(TAG, "Backend probably down.");
                        // Notify listeners
                        notifyBackendDown();
                    }
                    return Observable.just(new Optional<T>(null));
                });
    }

    public <T> Optional<T> apiCallSync(Function<String, Call<T>> apiCallProducer) {
        return apiCallSync(apiCallProducer, false);
    }

    public <T> Optional<T> apiCallSync(Function<String, Call<T>> apiCallProducer, boolean isAlive) {
        return apiCallSync(apiCallProducer.apply(accessToken()), isAlive);
    }

    public <T> Optional<T> apiCallSync(Call<T> apiCall) {
        return apiCallSync(apiCall, false);
    }

    public <T> Optional<T> apiCallSync(Call<T> apiCall, boolean isAlive) {
        return apiCallSync(apiCall, isAlive, 0);
    }

    /**
     * Each retry recurses with retryCount + 1, so the stack grows by at most MAX_RETRIES frames.
     */
    private <T> Optional<T> apiCallSync(Call<T> apiCall, boolean isAlive, int retryCount) throws HttpException {
        // Wait for the network; separate handling if we need alive network
        if (isAlive) {
            // Blocks the calling thread until the chosen network stream emits once.
            Playd.observeAliveNetwork().take(1).blockingFirst();
        } else {
            Playd.observeEnabledNetwork().take(1).blockingFirst();
        }

        // The first attempt executes the passed Call itself; retries below pass clones because an
        // executed Call cannot be executed again.
        logCallRequest(apiCall);
        retrofit2.Response<T> apiResponse;

        try {
            // Execute and parse
            apiResponse = apiCall.execute();
            return proceedCall(apiResponse, apiCall);
        } catch (HttpException e) {
            e.printStackTrace();
            if (retryCount >= MAX_RETRIES) {
                Log.e(TAG, "Backend probably down.");
                notifyBackendDown();

                return new Optional<>(null);
            } else {
                // Wait and retry
                try {
                    Thread.sleep(RETRY_DELAY_MILLIS);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                    // Restores the interrupt flag so code further up can still see the
                    // interruption, and abandons the retries.
                    Thread.currentThread().interrupt();
                    return new Optional<>(null);
                }

                return apiCallSync(apiCall.clone(), isAlive, retryCount + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount >= MAX_RETRIES) {
                // The request was not successful :(
                return new Optional<>(null);
            } else {
                // Wait and retry
                try {
                    Thread.sleep(RETRY_DELAY_MILLIS);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                    Thread.currentThread().interrupt();
                    return new Optional<>(null);
                }

                return apiCallSync(apiCall.clone(), isAlive, retryCount + 1);
            }
        }
    }

    /**
     * Maps a status code to a result. 200 and 204 wrap the body, which is null for 204. 502, 503
     * and 504 throw so the callers retry. Every other code, 401 included, builds the Optional from
     * the numeric status instead of a body, so a present Optional does not prove a successful
     * response.
     */
    protected <T> Optional<T> proceedCall(retrofit2.Response<T> apiResponse, Call<T> apiCall) throws HttpException {
        Optional<T> body = null;
        logCallResponse(apiResponse, apiCall);

        switch (apiResponse.code()) {
            case 200:
            case 204:
                body = new Optional<>(apiResponse.body());
                break;
            case 401:
                // Returns the failure code in case of an expired token
                body = new Optional<>(apiResponse.code());
                break;
            // Some specific server errors
            case 503:
            case 504:
            case 502:
                // Will be caught
                throw new HttpException(apiResponse);
            default:
                body = new Optional<>(apiResponse.code());
                break;
        }
        return body;
    }

    public void fetchAndStoreTokensAsync(String username, String password, SimpleCallback<TokenResponse> callback) {
        // Goes through the async retry pipeline; take(1) limits the subscriber to the single
        // emission.
        apiCallAsync(tokenController.getAccessToken(username, password, "mobile", "password"))
                .take(1)
                .subscribe(tokenResponse -> {
                    boolean success = false;

                    if (tokenResponse.isPresent()) {
                        // success is true only when a result is present and the preferences commit
                        // succeeded; otherwise the callback gets null.
                        success = saveTokens(tokenResponse.getVal());
                    }

                    if (callback != null) {
                        callback.onResult(success ? tokenResponse.getVal() : null);
                    }
                });
    }

    public Future<TokenResponse> fetchAndStoreTokensSync(final String username, final String password) {
        return executorService.submit(new Callable<TokenResponse>() {
            @Override
            public TokenResponse call() throws IOException {
                // Runs on the executor thread, so the blocking network wait and retry sleeps
                // happen there. The return value of saveTokens is ignored, so the token is
                // returned even if storing failed.
                Optional<TokenResponse> tokenResponse = apiCallSync(tokenController.getAccessToken(username, password, "mobile", "password"));

                if (tokenResponse.isPresent()) {
                    saveTokens(tokenResponse.getVal());
                    return tokenResponse.getVal();
                } else {
                    // Encountered some error
                    return null;
                }
            }
        });
    }

    public static Future<TokenResponse> fetchTokenSync(ExecutorService executorService, ITokenController tokenController, final String username, final String password) {
        // Skips network waiting, retries and status mapping. For a non-2xx response Retrofit's
        // body() is null, and an IOException from execute() surfaces from Future.get as an
        // ExecutionException.
        return executorService.submit(() -> tokenController.getAccessToken(username, password, "mobile", "password").execute().body());
    }


    private boolean saveTokens(TokenResponse tokens) {
        // Save to local storage
        boolean success = sharedPreferencesMyData.edit().putString("PlaydTokens", JacksonFactory.fromObject(tokens)).commit();

        if (success) {
            myTokens = tokens;
            Log.d(TAG, "Stored new TokenResponse " + myTokens);
        }

        return success;
    }

    @Deprecated
    private static String getAuthorization() {
        return "Basic " + Base64.encodeToString("android:CLIENT_SECRET".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Only the presence of an Authorization header is logged, as "<redacted>" or "null", never its
     * value. hashCode serves as an ID to pair this line with the response line for the same Call
     * object.
     */
    protected void logCallRequest(Call<?> apiCall) {
        // Logging
        Log.d(TAG_CALL_OBSERVATION, "\nCall Request with ID " + apiCall.hashCode() + ":" +
                "\nURL: " + apiCall.request().url().toString() +
                "\nAuthorization Header: " + (apiCall.request().headers().get("Authorization") != null ? "<redacted>" : null) +
                "\n\n");
    }

    protected void logCallResponse(retrofit2.Response<?> apiResponse, Call<?> apiCall) {
        // Uses the same 200/204 success set as proceedCall.
        boolean success = apiResponse.code() == 200 || apiResponse.code() == 204;
        String message = "\nCall Response with ID " + apiCall.hashCode() + ":" +
                "\nURL: " + apiResponse.raw().request().url() +
                "\nCode: " + apiResponse.code() +
                ((apiResponse.message().isEmpty()) ? "" : ", Message: " + apiResponse.message()) +
                "\nBody: " + apiResponse.body() +
                "\n\n";

        // Logging
        if (success) {
            Log.d(TAG_CALL_OBSERVATION, message);
        } else {
            // Every non-success code is logged as an error, but 404 is excluded from the
            // Crashlytics report sent below.
            Log.e(TAG_CALL_OBSERVATION, message);

            String errorMessage = "NULL_ERROR_MESSAGE";
            // Get error body
            if (apiResponse.errorBody() != null) {
                try {
                    // string() consumes the error body, so it can be read only once here. A body
                    // that is not a JSON object throws, and the message stays NULL_ERROR_MESSAGE.
                    errorMessage = new JSONObject(apiResponse.errorBody().string()).toString();
                    Log.e(TAG_CALL_OBSERVATION, errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Send Firebase event
            if (apiResponse.code() != 404)
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "Unsuccessful Call Response", " | Concerned Username: " + Playd.myUsername() + " | URL: " + apiResponse.raw().request().url() + " | Code: " + apiResponse.code() + " | Timestamp: " + Playd.now() + " | Error Message: " + errorMessage));
        }
    }

    /**
     * onTimeout is reached only through notifyBackendDown, after server errors exhausted the
     * retries, not on plain network timeouts.
     */
    public interface RetrofitEvent extends IListener {
        /**
         * Called when backend is not available
         */
        void onTimeout();
    }

    /**
     * Used for automatic token renewal process
     */
    public static class TokenAuthenticator implements Authenticator {
        private final String TAG = TokenAuthenticator.class.getSimpleName();
        /**
         * Holds "" while a refresh is running and the new access token afterwards. Because a
         * BehaviorSubject replays its latest value, a late waiter that filters out "" receives the
         * newest token.
         */
        private BehaviorSubject<String> tokenQueue = BehaviorSubject.create();
        /**
         * getAndSet decides which caller performs the HTTP refresh and which waits on tokenQueue.
         */
        private AtomicBoolean isRefreshing = new AtomicBoolean(false);
        /**
         * The last token this authenticator obtained, compared against the header of the request
         * that failed.
         */
        private String refreshedAccessToken;

        /**
         * These three are null after construction and filled lazily from Playd's graph on the
         * first refresh.
         */
        private ITokenController tokenController;
        private SharedPreferences sharedPreferencesMyData;
        private ExecutorService executorService;
        private Event event;

        public TokenAuthenticator(Event event) {
            this.event = event;
        }

        @Override
        public synchronized Request authenticate(Route route, Response response) {

            if (refreshedAccessToken == null) {
                refreshedAccessToken = refreshAccessToken();
            } else {
                String authorizationHeader = "Bearer " + refreshedAccessToken;

                // If the failing request carried the token held here, that token has expired. If
                // it carried a different one, the held token is newer and the request is just
                // repeated with it.
                if (authorizationHeader.equals(response.request().headers().get("Authorization"))) {
                    // Refresh token
                    Log.d(TAG, "Token has probably expired while user was in app.");
                    // Clears the flag so the refreshAccessToken below fetches a token instead of
                    // waiting on tokenQueue.
                    isRefreshing.set(false);
                    // Token was still used, but we do not know if the token was renewed in the meantime.
                    String newAccessToken = refreshAccessToken();

                    // Authorization failed even with new token
                    if (("Bearer " + newAccessToken).equals(authorizationHeader)) {
                        Log.e(TAG, "Cannot use the token. This should not happen.");
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "authenticate", "Time: " + Playd.now() + ", Cannot use token: <redacted>"));
                        return null;
                    }

                    refreshedAccessToken = newAccessToken;
                } else {
                    Log.d(TAG, "Token was probably renewed recently. Finish call.");
                }

            }

            // No token could be fetched: give up and hand the 401 back to the caller
            if (refreshedAccessToken == null) return null;

            // Build new authentication
            return response.request().newBuilder()
                    .header("Authorization", "Bearer " + refreshedAccessToken)
                    .build();
        }

        /**
         * Either waits for a running refresh to publish its token or fetches one itself, persists
         * it with a fetch timestamp, notifies the event and publishes it. Returns null when the
         * fetch fails or yields no body.
         */
        private String refreshAccessToken() {
            String accessToken;

            if (isRefreshing.getAndSet(true)) {
                // Wait for the token renewal that is already running
                Log.d(TAG, "Add Refresh-Access-Token-Request to Queue.");
                // Publishing "" at the start of a refresh means the filter skips it and blocks
                // until a real token follows.
                accessToken = tokenQueue.subscribeOn(Schedulers.io()).filter(token -> !token.isEmpty())
                        .doOnError(Throwable::printStackTrace)
                        .take(1)
                        .doOnComplete(() -> Log.d(TAG, "Successfully delivered a new Access-Token."))
                        .blockingFirst();
            } else {
                // Update token with synchronous HTTP call
                tokenQueue.onNext("");

                try {
                    if (sharedPreferencesMyData == null)
                        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(Playd.context());
                    if (executorService == null)
                        executorService = Playd.graph().getExecutorService();
                    if (tokenController == null)
                        tokenController = build(ITokenController.class, "https://sso.backend.example", (route, response) -> null);

                    Log.d(TAG, "Authorize to use playd API...");
                    // Future.get blocks this thread until the executor task ends; the username
                    // comes from Playd and the password from preferences.
                    Future<TokenResponse> futureTokenResponse = fetchTokenSync(executorService, tokenController, Playd.myUsername(), Objects.requireNonNull(sharedPreferencesMyData.getString("PASSWORD", "null")));
                    TokenResponse tokenResponse = futureTokenResponse.get();
                    // The finally block below still clears isRefreshing on this early return.
                    if (tokenResponse == null) return null;
                    tokenResponse.setFetchedTimestamp(System.currentTimeMillis());
                    // Uses the same key as saveTokens, so a RetrofitManager constructed later
                    // starts with this token.
                    sharedPreferencesMyData.edit().putString("PlaydTokens", JacksonFactory.fromObject(tokenResponse)).commit();

                    accessToken = tokenResponse.getAccess_token();
                    Log.d(TAG, "Playd Token refreshed");

                    // Notify event
                    event.onNewToken(tokenResponse);

                    // Set a new token
                    tokenQueue.onNext(accessToken);
                } catch (InterruptedException | ExecutionException e) {
                    // An IOException thrown by execute() arrives here wrapped in
                    // ExecutionException; the null result makes authenticate give up.
                    e.printStackTrace();
                    accessToken = null;
                } finally {
                    isRefreshing.set(false);
                }
            }

            return accessToken;
        }

        /**
         * Called on the thread running authenticate, after the token was persisted and before it
         * is published to waiters.
         */
        public interface Event {
            /**
             * Called when the token was refreshed.
             *
             * @param tokenResponse Returns the new {@link TokenResponse}
             */
            void onNewToken(TokenResponse tokenResponse);
        }
    }
}
