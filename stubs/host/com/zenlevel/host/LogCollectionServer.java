/*
 * Stand-in for the log-collection server that LoggerUploadThread uploads to: a small HTTP server
 * on 127.0.0.1 that takes the POSTed uploads, parses their records (timestamp, level and text
 * length on their own lines, then the text), keeps and prints them.
 */
package com.zenlevel.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogCollectionServer {
    /** One received record: its timestamp, level and text. */
    public static class Record {
        public final long timestamp;
        public final String level;
        public final String text;

        Record(long timestamp, String level, String text) {
            this.timestamp = timestamp;
            this.level = level;
            this.text = text;
        }

        @Override
        public String toString() {
            return timestamp + " " + level + " " + text;
        }
    }

    private final HttpServer server;
    private final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());

    /**
     * Starts serving on 127.0.0.1 at the port given, 0 for any free one.
     */
    public LogCollectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try (InputStream body = exchange.getRequestBody()) {
                    parse(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private void parse(String upload) {
        int position = 0;
        while (position < upload.length()) {
            String[] header = upload.substring(position).split("\n", 4);
            int length = Integer.parseInt(header[2]);
            Record record = new Record(Long.parseLong(header[0]), header[1], header[3].substring(0, length));
            System.out.println("[log server] " + record);
            records.add(record);
            position += header[0].length() + header[1].length() + header[2].length() + 3 + length;
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/log";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Record> getRecords() {
        return new ArrayList<Record>(records);
    }

    public void stop() {
        server.stop(0);
    }
}
