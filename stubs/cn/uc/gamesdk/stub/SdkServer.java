/*
 * Stand-in for the SDK's servers (accounts, billing, user info, pages), which are not to be had.
 * In memory; billing always answers unpaid. Alone: java stubs/cn/uc/gamesdk/stub/SdkServer.java PORT
 */
package cn.uc.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class SdkServer {
    /** account -> password */
    public final Map<String, String> passwords = new HashMap<>();
    /** sid -> account, which is also the ucid; a guest is an account with no password */
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> zones = new HashMap<>();
    /** account -> "type:data" */
    public final Map<String, String> extendData = new HashMap<>();
    /** account -> the ucids that its device sent */
    public final Map<String, String> ucidHistory = new HashMap<>();

    private final HttpServer server;
    private int count;

    /** Port 0 takes a free one. */
    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("SdkServer on " + new SdkServer(Integer.parseInt(args[0])).url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        String type = "application/json";
        if (path.startsWith("/page/")) {
            String account = sessions.get(form(exchange.getRequestURI().getRawQuery()).get("sid"));
            reply = "<html><body><h1>" + path.substring(6) + "</h1><p>" + account + "</p></body></html>";
            type = "text/html";
        } else {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            reply = answer(path.substring(1), form(body.hasNext() ? body.next() : ""));
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String service, Map<String, String> p) {
        String account = p.get("account");
        String password = p.get("password");
        boolean filled = account != null && !account.isEmpty() && password != null && !password.isEmpty();
        if (service.equals("login")) {
            if (!filled) {
                return status(1, "账号和密码不能为空");
            }
            if (passwords.containsKey(account) && !passwords.get(account).equals(password)) {
                return status(2, "密码错误");
            }
            passwords.put(account, password);
            return session("sid" + (++count), account);
        }
        if (service.equals("guest")) {
            return session("sid" + (++count), "guest" + count);
        }
        String sid = p.get("sid");
        String user = sessions.get(sid);
        if (user == null) {
            return status(-11, "sid unknown");
        }
        switch (service) {
            case "bind":
                if (passwords.containsKey(user) || !filled || passwords.containsKey(account)) {
                    return status(3, "只能把游客绑定到新账号");
                }
                passwords.put(account, password);
                return session(sid, account);
            case "logout":
                sessions.remove(sid);
                return status(0, "ok");
            case "pay":
            case "upoint":
                String order = service + "-" + user + "-" + p.get("amount") + "-" + (++count);
                return "{\"status\":1,\"msg\":\"unpaid\",\"paid\":false,\"orderId\":" + quote(order) + "}";
            case "vip":
                return "{\"status\":0,\"vip\":false}";
            case "friends":
                List<String> friends = new ArrayList<>();
                for (Map.Entry<String, String> zone : zones.entrySet()) {
                    if (!zone.getKey().equals(user) && zone.getValue().equals(zones.get(user))) {
                        friends.add(quote(zone.getKey()));
                    }
                }
                return "{\"status\":0,\"friends\":" + friends + "}";
            case "extend":
                extendData.put(user, p.get("type") + ":" + p.get("data"));
                return status(0, "ok");
            case "zone":
                zones.put(user, p.get("zone"));
                return status(0, "ok");
            case "ucidhistory":
                ucidHistory.put(user, p.get("ucids"));
                return status(0, "ok");
            default:
                return status(4, "unknown service " + service);
        }
    }

    private String session(String sid, String account) {
        sessions.put(sid, account);
        return "{\"status\":0,\"sid\":" + quote(sid) + ",\"ucid\":" + quote(account) + "}";
    }

    private static String status(int status, String msg) {
        return "{\"status\":" + status + ",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }
}
