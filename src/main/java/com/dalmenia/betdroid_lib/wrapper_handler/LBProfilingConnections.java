/*
 * Runs the profiling SDK's network calls on a cached thread pool so that none of them blocks the
 * caller: HTTP requests, raw socket writes and DNS lookups. Each submitted task's Future is
 * recorded under a lock, so that cancelProfiling can interrupt all of them and forget them. HTTP
 * results reach the caller through its callback as a status code. A status of 200 comes with the
 * body stream, any other server code comes with null, and local failures map to negative codes.
 * Connect, send, response and error events are reported to the AppDynamics instrumentation
 * callbacks along the way.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import androidx.annotation.RequiresApi;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LBProfilingConnections implements TMXProfilingConnectionsInterface {
    private static final String TAG = "LBProfilingConnections";
    /**
     * Ten seconds. It bounds both the connect and the read phases of HTTP requests, but only reads
     * on sockets, because the Socket constructor connects without a timeout.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * The lock is static, so one lock is shared by every instance even though each instance has
     * its own task list. It keeps additions in executeAsync from interleaving with the
     * cancel-and-clear in cancelProfiling.
     */
    private static final Lock taskLock = new ReentrantLock();
    /**
     * Finished tasks are never removed here, so the list grows with every request until
     * cancelProfiling clears it.
     */
    private List<Future> tasks = new ArrayList<>(2);
    private TaskRunner taskRunner;

    public LBProfilingConnections() {
        taskRunner = new TaskRunner();
    }

    private class TaskRunner {
        /**
         * The cached pool creates threads on demand and reuses idle ones, so concurrent requests
         * do not wait in a queue behind each other.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();

        void executeAsync(Runnable task) {
            Future future = executor.submit(task);
            taskLock.lock();
            tasks.add(future);
            taskLock.unlock();
        }

        void executeAsync(final HttpMethod method, final String url,
                          final Map<String, String> headers, final byte[] data,
                          final TMXCallback callback) {
            executeAsync(new Runnable() {
                @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    // The connection is declared outside the try so that finally can disconnect it
                    // whether the request succeeded or threw.
                    HttpURLConnection connection = null;
                    try {
                        connection = createConnection(method, url, headers, data);
                        // createConnection returns null only when writing a POST body failed, and
                        // that case is reported as status -1.
                        if (connection != null) {
                            InstrumentationCallbacks.requestAboutToBeSent(connection);
                            try {
                                connection.connect();
                                InstrumentationCallbacks.requestSent(connection);
                            } catch (IOException connectException) {
                                InstrumentationCallbacks.networkError(connection, connectException);
                                throw connectException;
                            }
                            InstrumentationCallbacks.requestAboutToBeSent(connection);
                            int responseCode;
                            try {
                                responseCode = connection.getResponseCode();
                                InstrumentationCallbacks.requestHarvestable(connection);
                            } catch (IOException responseException) {
                                InstrumentationCallbacks.networkError(connection, responseException);
                                throw responseException;
                            }
                            // Only 200 hands over the body stream; other 2xx codes also get null.
                            // Because finally disconnects right after onComplete returns, the
                            // callback has to read the stream before it returns.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                callback.onComplete(new TMXHttpResponseCode(responseCode),
                                        InstrumentationCallbacks.getInputStream(connection));
                            } else {
                                callback.onComplete(new TMXHttpResponseCode(responseCode), null);
                            }
                        } else
                            callback.onComplete(new TMXHttpResponseCode(-1), null);
                    } catch (IOException ioException) {
                        // Any IOException from URL parsing, connecting or reading the response
                        // lands here. For example, a malformed URL is an IOException that maps to
                        // -1.
                        Log.e(TAG, "HttpURLConnection exception " + ioException.toString());
                        callback.onComplete(getStatusFromException(ioException), null);
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            });
        }

        @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
        private HttpURLConnection createConnection(HttpMethod method,
                                                   String url,
                                                   Map<String, String> headers,
                                                   byte[] data) throws IOException {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            // Every method other than POST is sent as GET.
            connection.setRequestMethod((method == HttpMethod.POST) ? "POST" : "GET");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Only a POST writes a body (data must then be non-null; OutputStream.write throws on
            // null). Output on a GET would make the connection send a POST.
            connection.setDoOutput(method == HttpMethod.POST);

            // headers must be non-null, since keySet is called on it directly. An empty map adds
            // no headers.
            for (String headerKey : headers.keySet()) {
                connection.setRequestProperty(headerKey, headers.get(headerKey));
            }
            // A GET connection is returned unopened; connect() in run opens it.
            if (method != HttpMethod.POST) {
                return connection;
            }

            //Write to connection output buffer
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            // A failure to connect (getting the output stream) is thrown, so getStatusFromException
            // maps it; a failure to write the body is logged and turned into a null return.
            OutputStream outputStream;
            try {
                outputStream = connection.getOutputStream();
                InstrumentationCallbacks.requestSent(connection);
            } catch (IOException streamException) {
                InstrumentationCallbacks.networkError(connection, streamException);
                throw streamException;
            }
            // try-with-resources closes the output stream after the flush, and also when the write
            // throws.
            try (OutputStream out = outputStream) {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                Log.i(TAG, "Failed to use connection output stream ", e);
                return null;
            }
            return connection;
        }

        /**
         * Maps the kind of failure to a negative status. An unresolvable host gives -3, and a
         * connect or read timeout gives -4. Anything else gives -1, the same code used for a null
         * connection.
         */
        private TMXHttpResponseCode getStatusFromException(Exception exception) {
            if (exception instanceof UnknownHostException) {
                return new TMXHttpResponseCode(-3);
            } else if (exception instanceof SocketTimeoutException) {
                return new TMXHttpResponseCode(-4);
            } else {
                return new TMXHttpResponseCode(-1);
            }
        }
    }


    @Override
    public void httpRequest(HttpMethod method, String url, Map<String, String> headers, byte[] data, TMXCallback callback) {
        // Returns at once; the callback runs later on a pool thread, not on the caller's thread.
        taskRunner.executeAsync(method, url, headers, data, callback);
    }


    @Override
    public void socketRequest(final String server, final int port, final String writeData) {
        // Below KitKat the call does nothing, because no task is submitted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            taskRunner.executeAsync(new Runnable() {
                @Override
                public void run() {
                    try (Socket socket = new Socket(server, port)) {
                        socket.setSoTimeout(TIMEOUT_MILLIS);
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                             BufferedWriter writer = new BufferedWriter(new PrintWriter(socket.getOutputStream()))) {
                            writer.write(writeData);
                            writer.flush();
                            // ready() is true only while bytes have already arrived, so the loop
                            // discards what is there without blocking. It may end before the
                            // server has replied at all.
                            while (reader.ready())
                                reader.read();
                        } catch (IOException ioException) {
                            Log.i(TAG, "Failed to clean up resources ", ioException);
                        }
                    } catch (IOException socketException) {
                        Log.i(TAG, "Failed with exception", socketException);
                    }
                }
            });
        }
    }

    @Override
    public void resolveHostByName(final String hostName) {
        taskRunner.executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The resolved address is discarded; the lookup itself is the only effect, and
                    // a failure is only logged.
                    InetAddress.getByName(hostName);
                } catch (UnknownHostException exception) {
                    Log.i(TAG, "Failed with exception ", exception);
                }
            }
        });
    }

    @Override
    public void cancelProfiling() {
        taskLock.lock();
        // cancel(true) interrupts tasks that are running and keeps queued ones from starting.
        // Tasks that have already finished are unaffected.
        for (Future task : tasks)
            task.cancel(true);
        tasks.clear();
        taskLock.unlock();
    }
}
