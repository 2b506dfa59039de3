package com.welrerel.jq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rankserver.RankServer;

/**
 * Points the app's HTTP at a fresh rank-server stand-in on this machine for each test. The app's
 * background tasks wait for {@link #runTasks()}, and no request may come from the main thread,
 * where Android forbids the network.
 */
public abstract class WithRankServer {

    protected RankServer server;

    private final List<Runnable> tasks = new ArrayList<Runnable>();
    /**
     * Taken before setDefault below, so it stays the JVM's own selector, and stopRankServer puts
     * it back.
     */
    private final ProxySelector system = ProxySelector.getDefault();
    private final List<URI> fromMainThread = Collections.synchronizedList(new ArrayList<URI>());

    @Before
    public void startRankServer() throws IOException {
        server = new RankServer(0);
        // The proxy settings send every HTTP request, whatever its host, to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // AsyncTasks are only queued here and do not run until runTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        final Thread main = Thread.currentThread();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // The selector is asked on each connection, so this records any request made from
                // the main thread.
                if (Thread.currentThread() == main)
                    fromMainThread.add(uri);
                return system.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
    }

    @After
    public void stopRankServer() {
        ProxySelector.setDefault(system);
        server.stop();
        // The check comes after cleanup, so a failure still leaves the selector restored and the
        // server stopped.
        assertEquals(Collections.emptyList(), fromMainThread);
    }

    /** Runs what the main thread has queued, the background tasks that it starts, each on a thread of its own, then what they hand back. */
    protected void runTasks() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop reads the list again each pass, so tasks queued while it runs are run as well.
        // The last idle delivers their results on the main thread.
        while (!tasks.isEmpty())
            offMainThread(tasks.remove(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void offMainThread(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        // join makes each task finish before the next one starts.
        thread.join();
    }

    /** Points the app at a port where nothing listens. */
    protected void cutOffRankServer() throws IOException {
        // The socket closes when the try ends, so the port it held has no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }
}
