package com.telvinix.example;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The example's stand-in for the host of the "more games" banners: an HTTP server on loopback
 * that serves a plain PNG for every path ending in .png, and 404 for any other.
 */
public final class ImageServer implements AutoCloseable {
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer mServer;

    public ImageServer() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        final byte[] png = bytes.toByteArray();

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(png);
                }
            }
        });
        mServer.start();
    }

    /** The server's address, such as http://127.0.0.1:41234 */
    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String url(String path) {
        return address() + "/" + path;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
