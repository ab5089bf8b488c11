// Stands in for the app maker's server (not available): answers AppApi's posts, keeping everything in memory.
package brivario.project.rentalhouse.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One user's houses (with accounts, facilities, room configs), rooms, area/nickname, hidden fee lists
 * and uploaded pictures (served back at /pic/{id}). Gold info: the balance, the free room quota less
 * the rooms held, and whether the room maximum is reached (then no room is added).
 * Run: java -cp target/classes:{gson jar} brivario.project.rentalhouse.server.StandInServer [port]
 */
public class StandInServer {
    public static int gold = 100, freeRooms = 10, roomMax = 200;
    static HttpServer server;
    public static Map<String, JsonObject> houses, rooms;
    static Map<String, byte[]> pics;
    static JsonObject user;
    static long houseSort;

    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("StandInServer listening on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts empty on port (0 = any free one); returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) stop();
        houses = new HashMap<>();
        rooms = new HashMap<>();
        pics = new HashMap<>();
        user = new JsonObject();
        houseSort = 0;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        synchronized (StandInServer.class) {
            if (path.startsWith("pic/")) {
                out = pics.get(path.substring(4));
            } else {
                JsonObject reply = new JsonObject();
                try {
                    JsonObject q = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonElement c = answer(path, q, "http://" + ex.getRequestHeaders().getFirst("Host"));
                    reply.addProperty("ResultCode", "SUCCESS");
                    reply.add("Content", c);
                } catch (Refused r) {
                    reply.addProperty("ResultCode", r.code);
                    reply.addProperty("Content", r.getMessage());
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
        ex.close();
    }

    static JsonElement answer(String path, JsonObject q, String base) {
        JsonObject c = new JsonObject();
        switch (path) {
            case "House/Add": {
                JsonArray rs = has(q, "Rooms") ? q.remove("Rooms").getAsJsonArray() : new JsonArray();
                checkMax(rs.size());
                String hid = UUID.randomUUID().toString();
                q.addProperty("HouseId", hid);
                q.addProperty("SortNo", ++houseSort);
                q.addProperty("RoomSort", 0);
                houses.put(hid, q);
                c.addProperty("HouseId", hid);
                c.addProperty("SortNo", houseSort);
                JsonArray ids = new JsonArray();
                for (JsonElement r : rs) ids.add(addRoom(q, r));
                c.add("Rooms", ids);
                return c;
            }
            case "House/Update": {
                JsonObject h = house(q);
                for (String k : new String[]{"House", "Accounts", "Facilities"}) if (has(q, k)) h.add(k, q.get(k));
                return JsonNull.INSTANCE;
            }
            case "House/Delete": {
                String hid = house(q).get("HouseId").getAsString();
                houses.remove(hid);
                rooms.values().removeIf(r -> hid.equals(r.get("HouseId").getAsString()));
                return JsonNull.INSTANCE;
            }
            case "Room/Add":
                JsonObject h = house(q);
                checkMax(1);
                if (has(q, "House")) h.add("House", q.get("House"));
                return addRoom(h, q.get("Room"));
            case "Room/Update": {
                JsonObject r = has(q, "RoomId") ? rooms.get(q.get("RoomId").getAsString()) : null;
                if (r == null) throw new Refused("RoomNotExist", "房间不存在");
                r.add("Room", q.get("Room"));
                return JsonNull.INSTANCE;
            }
            case "Picture/Upload": {
                String id = UUID.randomUUID().toString();
                pics.put(id, Base64.getDecoder().decode(q.get("Data").getAsString()));
                c.addProperty("PicId", id);
                c.addProperty("Url", base + "/pic/" + id);
                return c;
            }
            case "Bill/UpdHideMeter":
                user.add(q.get("IsPrice").getAsBoolean() ? "HidePrices" : "HideNum", q.get("Names"));
                return JsonNull.INSTANCE;
            case "User/Update":
                for (String k : new String[]{"NickName", "Signature", "Area"}) user.add(k, q.get(k));
                return JsonNull.INSTANCE;
            case "Gold/Info": {
                JsonObject g = new JsonObject();
                g.addProperty("Gold", gold);
                g.addProperty("RoomMax", rooms.size() >= roomMax);
                g.addProperty("ResidualCount", freeRooms - rooms.size());
                c.add("GoldInfo", g);
                return c;
            }
            default:
                throw new Refused("NoSuchApi", "未知接口：" + path);
        }
    }

    static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    static JsonObject house(JsonObject q) {
        JsonObject h = has(q, "HouseId") ? houses.get(q.get("HouseId").getAsString()) : null;
        if (h == null) throw new Refused("HouseNotExist", "房产不存在");
        return h;
    }

    static void checkMax(int more) {
        if (rooms.size() + more > roomMax) throw new Refused("RoomMax", "房间数已达上限");
    }

    /** Keeps the room under house h with a new id and the house's next sort number; returns both. */
    static JsonObject addRoom(JsonObject h, JsonElement room) {
        int sort = h.get("RoomSort").getAsInt() + 1;
        h.addProperty("RoomSort", sort);
        JsonObject ids = new JsonObject();
        ids.addProperty("RoomId", UUID.randomUUID().toString());
        ids.addProperty("SortNo", sort);
        JsonObject r = ids.deepCopy();
        r.addProperty("HouseId", h.get("HouseId").getAsString());
        r.add("Room", room);
        rooms.put(ids.get("RoomId").getAsString(), r);
        return ids;
    }
}
