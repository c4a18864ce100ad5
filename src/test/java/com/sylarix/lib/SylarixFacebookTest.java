/*
 * Tests the SylarixFacebook defaults, where every query gives false or an empty string, and queued
 * friend-image downloads against a local HTTP server.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SylarixFacebookTest {

    @Test
    public void withoutAnImplementationCallsGiveTheDefaults() {
        SylarixFacebook.login();
        SylarixFacebook.logIAP(new SylarixBilling.PurchaseDetails("gems", "p", "o1"));
        assertFalse(SylarixFacebook.loggedIn() || SylarixFacebook.canReadFriends() || SylarixFacebook.hasPublishPermissions() || SylarixFacebook.opening());
        // Concatenating lets one check cover all three: a null would show as "null", so each must
        // be an empty string.
        assertEquals("", SylarixFacebook.getToken() + SylarixFacebook.getUserId() + SylarixFacebook.getUsername());
    }

    /** Friend pictures are downloaded into the cache, one file per user; a failed download leaves none. */
    @Test
    public void queuedFriendImagesAreDownloaded() throws Exception {
        final byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                boolean known = ex.getRequestURI().getPath().equals("/pictures/u7.png");
                // Only u7.png gets 200 and the bytes; other paths get 404 with length -1, meaning
                // no body.
                ex.sendResponseHeaders(known ? 200 : 404, known ? picture.length : -1);
                if (known) ex.getResponseBody().write(picture);
                ex.close();
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/pictures/";
        File dir = new File(Sylarix.getApplicationContext().getCacheDir(), "friend_images");
        try {
            SylarixFacebook.queueImage("u8", base + "u8.png");
            SylarixFacebook.queueImage("u9", "not a url");
            SylarixFacebook.queueImage("u7", base + "u7.png");
            File image = new File(dir, "u7");
            // Polls up to 100 times at 50 ms each, about 5 s, for the download to write the file.
            for (int i = 0; i < 100 && !image.exists(); i++) Thread.sleep(50);
            assertArrayEquals(picture, Files.readAllBytes(image.toPath()));
            // A short wait lets the 404 and bad-URL downloads end, so the listing shows they left
            // no file.
            Thread.sleep(200);
            assertArrayEquals(new String[] {"u7"}, dir.list());
        } finally {
            server.stop(0);
        }
    }
}
