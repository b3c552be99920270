/*
 * Runs an HTTP server on the loopback address at a free port, and every request, whatever its
 * path, gets the JSON that answer builds from the origin and destination query parameters.
 */
package com.taldenia.paifood.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the directions web service, a server that can't be had here: a loopback HTTP
 * server answering ?origin=lat,lng&destination=lat,lng with one route whose first leg carries the
 * great-circle distance, the travel time at 30 km/h and each position's text as its address, and
 * with no routes where a position is missing or unreadable. The start and the tests run it.
 */
public class DirectionsServer {

    static final double SPEED_KM_PER_HOUR = 30;
    private final HttpServer server;

    public DirectionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The address to set as the app's directions_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/json";
    }

    public void stop() {
        server.stop(0);
    }

    static String answer(String query) {
        String origin = null, destination = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("origin")) {
                origin = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            } else if (keyValue.length == 2 && keyValue[0].equals("destination")) {
                destination = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        double[] from = position(origin), to = position(destination);
        if (from == null || to == null) {
            return "{\"routes\":[],\"status\":\"NOT_FOUND\"}";
        }
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        // In this stub the distance is the great-circle distance on a 6371 km sphere, not the
        // distance along a road route that the real directions service reports.
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
        long minutes = Math.round(km / SPEED_KM_PER_HOUR * 60);
        return String.format(Locale.US, "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"%.1f km\",\"value\":%d},"
                        + "\"duration\":{\"text\":\"%d mins\",\"value\":%d},\"start_address\":\"%s\",\"end_address\":\"%s\"}]}],"
                        + "\"status\":\"OK\"}", km, Math.round(km * 1000), minutes, minutes * 60, origin.trim(), destination.trim());
    }

    private static double[] position(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
