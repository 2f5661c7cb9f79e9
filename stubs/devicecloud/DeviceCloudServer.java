// Small working replacement for the device cloud at Constant.URL, which can't be had here: an HTTP
// server on loopback that serves the app's login and device calls from the accounts and trackers
// of a seed file (stubs/devicecloud/seed.json).
package devicecloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceCloudServer implements HttpHandler {

    static class Account {
        String email, passwd, _id, apikey, createdAt;
        List<String> devices;
    }

    static class Device {
        String deviceid, name, group, apikey;
        Map<String, String> params;
    }

    static class Seed {
        List<Account> accounts;
        List<Device> devices;
    }

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, Account> tokens = new HashMap<>();

    public DeviceCloudServer(String seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        }
    }

    /** Starts on a free loopback port and returns the base URL. */
    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/user", this);
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String deviceid = path.substring(path.lastIndexOf('/') + 1);
        JsonObject body = method.equals("POST")
                ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
        if (method.equals("POST") && path.equals("/api/user/login")) {
            reply(exchange, 200, login(body));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Account user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (user == null) {
            reply(exchange, 401, error("unauthorized"));
        } else if (method.equals("GET") && path.equals("/api/user/device")) {
            List<Device> devices = new ArrayList<>();
            for (String id : user.devices) {
                devices.add(find(id));
            }
            reply(exchange, 200, devices);
        } else if (method.equals("POST") && path.equals("/api/user/device/add")) {
            reply(exchange, 200, add(user, body));
        } else if (method.equals("GET") && path.equals("/api/user/device/" + deviceid)
                && user.devices.contains(deviceid)) {
            reply(exchange, 200, find(deviceid));
        } else {
            reply(exchange, 404, error("not found"));
        }
    }

    private Object login(JsonObject body) {
        for (Account account : seed.accounts) {
            if (account.email.equals(text(body, "email")) && account.passwd.equals(text(body, "passwd"))) {
                String jwt = UUID.randomUUID().toString();
                tokens.put(jwt, account);
                JsonObject user = new JsonObject();
                user.addProperty("email", account.email);
                user.addProperty("_id", account._id);
                user.addProperty("apikey", account.apikey);
                user.addProperty("createdAt", account.createdAt);
                user.addProperty("iat", System.currentTimeMillis() / 1000);
                JsonObject reply = new JsonObject();
                reply.addProperty("jwt", jwt);
                reply.add("user", user);
                return reply;
            }
        }
        return error("wrong email or password");
    }

    private Object add(Account user, JsonObject body) {
        Device device = find(text(body, "deviceid"));
        if (device == null) {
            return error("unknown device");
        }
        if (!device.apikey.equals(text(body, "apikey"))) {
            return error("wrong apikey");
        }
        for (Account account : seed.accounts) {
            if (account.devices.contains(device.deviceid)) {
                return error("device already added");
            }
        }
        device.name = text(body, "name");
        device.group = text(body, "group");
        user.devices.add(device.deviceid);
        return device;
    }

    private Device find(String deviceid) {
        for (Device device : seed.devices) {
            if (device.deviceid.equals(deviceid)) {
                return device;
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        return body != null && body.has(key) ? body.get(key).getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private void reply(HttpExchange exchange, int status, Object reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
