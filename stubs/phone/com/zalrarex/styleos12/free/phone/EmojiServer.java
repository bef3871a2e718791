/*
 * Stand-in for the emoji download server (Constant.LINK_EMOJI), which cannot be reached here: a
 * local HTTP server on 127.0.0.1 (an ephemeral port) that serves the list of emoji sets and each
 * set's thumbnail and zip of pictures, all made in code (solid-colour PNGs, zipped on the fly).
 * Point the app at it with new Share(context).putLinkEmoji(server.listUrl()).
 */
package com.zalrarex.styleos12.free.phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * GET /list.json answers the JSON array EmojiDownloadActivity reads ([{"image_thumb_theme",
 * "name_emoji", "link_file_data"}, ...]); GET /<name>_thumb.png a set's thumbnail; GET /<name>.zip
 * the set's pictures <name>_1.png ... at the zip's root. Anything else is 404.
 */
public final class EmojiServer implements HttpHandler {
    /** Set name -> number of pictures in its zip, in the order of the list. */
    private final Map<String, Integer> sets = new LinkedHashMap<>();
    private final HttpServer server;

    private EmojiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server offering no sets yet. */
    public static EmojiServer start() throws IOException {
        return new EmojiServer();
    }

    /** Offers a set of the given number of pictures. */
    public synchronized EmojiServer addSet(String name, int pictures) {
        sets.put(name, pictures);
        return this;
    }

    /** The address of the set list (for Share.putLinkEmoji). */
    public String listUrl() {
        return base() + "list.json";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        String type = null;
        synchronized (this) {
            if (path.equals("list.json")) {
                StringBuilder json = new StringBuilder("[");
                for (String name : sets.keySet()) {
                    if (json.length() > 1) json.append(',');
                    json.append("{\"image_thumb_theme\":\"").append(base()).append(name).append("_thumb.png\",")
                            .append("\"name_emoji\":\"").append(name).append("\",")
                            .append("\"link_file_data\":\"").append(base()).append(name).append(".zip\"}");
                }
                body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.endsWith("_thumb.png") && sets.containsKey(path.substring(0, path.length() - 10))) {
                body = png(0xFF3366CC);
                type = "image/png";
            } else if (path.endsWith(".zip") && sets.containsKey(path.substring(0, path.length() - 4))) {
                String name = path.substring(0, path.length() - 4);
                body = zip(name, sets.get(name));
                type = "application/zip";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The set's pictures, each a solid square of its own colour. */
    private static byte[] zip(String name, int pictures) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= pictures; i++) {
                zip.putNextEntry(new ZipEntry(name + "_" + i + ".png"));
                zip.write(png(0xFF000000 | (i * 0x3F2A17 & 0xFFFFFF)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int argb) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
