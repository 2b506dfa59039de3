package com.welrerel.jq;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;

import rankserver.RankServer;

/** Points the app's HTTP at a fresh rank-server stand-in on this machine for each test. */
public abstract class WithRankServer {

    protected RankServer server;

    @Before
    public void startRankServer() throws IOException {
        server = new RankServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopRankServer() {
        server.stop();
    }

    /** Points the app at a port where nothing listens. */
    protected void cutOffRankServer() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }
}
