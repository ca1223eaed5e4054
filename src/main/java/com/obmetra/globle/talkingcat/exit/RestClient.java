/*
 * Performs one blocking GET per execute call and keeps the body for getResponse, which returns
 * null until a call succeeds. Because execute blocks on the network it must run off the main
 * thread, as ExitListActivity's doInBackground does.
 */
package com.obmetra.globle.talkingcat.exit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL and keeps the response body. Any failure (unreachable server, error status)
 * is thrown out of execute.
 */
public class RestClient {

    public static final int GET = 0;

    private String url;

    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    /**
     * Only GET (0) is accepted; any other value throws before a connection is opened.
     */
    public void execute(int method) throws Exception {
        if (method != GET) {
            throw new IllegalArgumentException("Unsupported request method: " + method);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies the stream in chunks of up to 4096 bytes until read returns -1 at end of
            // stream.
            while ((count = input.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            input.close();
            // Always decoded as UTF-8, whatever charset the server reports; on failure response
            // keeps its earlier value.
            response = body.toString("UTF-8");
        } finally {
            // Runs even when reading throws, so the connection is released on failure too.
            connection.disconnect();
        }
    }

    public String getResponse() {
        return response;
    }
}
