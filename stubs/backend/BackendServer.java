/*
 * Stand-in for the app's backend server, which can't be had here: every endpoint the app calls,
 * POST JSON in, the envelope {success, result, errorMsg} out, state kept in memory. Its data
 * (version, products, pay channels, services) is in BackendData beside it.
 * Run: java -cp <classpath> backend.BackendServer [port]   (port 8086 by default)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BackendServer {
    /** How often a pay query of an unpaid order answers RETRY before it answers FAIL. */
    static final int PAY_RETRIES = 2;

    public static class Account {
        public final String id;
        public final String mobile;
        public String type = "NORMAL";
        public String vipExpireTime;

        Account(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    public static class Order {
        public final String id;
        public final Account account;
        public final JsonObject product;
        public String payChannel;
        public boolean paid;
        public int queries;

        Order(String id, Account account, JsonObject product) {
            this.id = id;
            this.account = account;
            this.product = product;
        }
    }

    public JsonObject versionInfo = BackendData.versionInfo();
    public JsonArray products = BackendData.products();
    public JsonArray payChannels = BackendData.payChannels();
    public JsonArray services = BackendData.services();
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Account> sessions = new HashMap<>();
    public final Map<String, Order> orders = new HashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final List<JsonElement> trackerEvents = new ArrayList<>();

    private final Gson gson = new Gson();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        new BackendServer().start(port);
        System.out.println("backend stand-in listening on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the order is paid, as the pay provider would report it. */
    public synchronized void payOrder(String orderId) {
        orders.get(orderId).paid = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                answer = ok(route(path, body, exchange.getRequestHeaders().getFirst("token")));
            }
        } catch (Refusal refusal) {
            answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("errorMsg", refusal.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, JsonElement body, String token) {
        if (path.equals("/tracker/events")) {
            body.getAsJsonArray().forEach(trackerEvents::add);
            return gson.toJsonTree(trackerEvents.size());
        }
        JsonObject in = body.getAsJsonObject();
        switch (path) {
            case "/standard/common/base": {
                JsonObject result = new JsonObject();
                result.add("versionInfoVo", versionInfo);
                return result;
            }
            case "/standard/common/addFeedback":
                account(in);
                feedbacks.add(in);
                return gson.toJsonTree(true);
            case "/standard/product/productList":
                return products;
            case "/standard/product/payChannel":
                return payChannels;
            case "/standard/order/create":
                return gson.toJsonTree(createOrder(account(in), text(in, "productId")).id);
            case "/standard/order/submitOrder":
                return submitOrder(account(in), order(in), text(in, "payChannel"));
            case "/standard/order/queryPayOrder":
                return queryPayOrder(order(in));
            case "/standard/account/getAccountInfo": {
                Account account = account(in);
                JsonObject result = new JsonObject();
                result.addProperty("type", account.type);
                result.addProperty("vipExpireTime", account.vipExpireTime);
                return result;
            }
            case "/standard/account/login":
                return login(text(in, "mobile"));
            case "/standard/account/quickLogin":
                // A one-key token stands for the phone number the carrier vouched for.
                return login("onekey:" + text(in, "token"));
            case "/personal/index":
                return personal(sessions.get(token));
            default:
                throw new Refusal("未知接口: " + path);
        }
    }

    public JsonObject login(String mobile) {
        if (mobile.isEmpty()) {
            throw new Refusal("手机号不能为空");
        }
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                account = a;
            }
        }
        if (account == null) {
            account = new Account(String.valueOf(10001 + accounts.size()), mobile);
            accounts.put(account.id, account);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject result = new JsonObject();
        result.addProperty("accountId", account.id);
        result.addProperty("token", token);
        return result;
    }

    private Order createOrder(Account account, String productId) {
        for (JsonElement product : products) {
            if (text(product.getAsJsonObject(), "productId").equals(productId)) {
                Order order = new Order("O" + (orders.size() + 1) + System.currentTimeMillis(), account,
                        product.getAsJsonObject());
                orders.put(order.id, order);
                return order;
            }
        }
        throw new Refusal("商品不存在");
    }

    private JsonObject submitOrder(Account account, Order order, String channel) {
        if (order.account != account) {
            throw new Refusal("订单不属于该账号");
        }
        order.payChannel = channel;
        String price = text(order.product, "price");
        JsonObject result = new JsonObject();
        if (channel.equals("WECHAT_PAY")) {
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("appid", "wx_manypaper_stand_in");
            payInfo.addProperty("partnerid", "1900000109");
            payInfo.addProperty("prepayid", "wx" + order.id);
            payInfo.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            payInfo.addProperty("packageValue", "Sign=WXPay");
            // The sign is the hex hash code of the order id joined with the price, so nothing
            // about it depends on a key; WeChat Pay instead signs these fields with the merchant's
            // key, and a client that checked the sign would reject this one.
            payInfo.addProperty("sign", Integer.toHexString((order.id + price).hashCode()));
            result.addProperty("payInfo", payInfo.toString());
        } else if (channel.equals("ALIPAY")) {
            // This order string has no biz_content, sign_type or sign, all of which an Alipay
            // app-pay order string carries; PayTask.payV2 in this build never reads its orderInfo
            // argument, so the missing fields make no difference here.
            result.addProperty("payInfo", "app_id=stand_in&method=alipay.trade.app.pay&out_trade_no="
                    + order.id + "&total_amount=" + price);
        } else {
            throw new Refusal("不支持的支付方式");
        }
        return result;
    }

    private JsonObject queryPayOrder(Order order) {
        JsonObject result = new JsonObject();
        if (order.paid) {
            Account account = order.account;
            if (text(order.product, "productId").equals("vip_forever")) {
                account.type = "FOREVER_VIP";
                account.vipExpireTime = null;
            } else {
                account.type = "VIP";
                long days = order.product.get("days").getAsLong();
                account.vipExpireTime = new SimpleDateFormat("yyyy-MM-dd")
                        .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)));
            }
            result.addProperty("resultCode", "SUCCESS");
            result.addProperty("resultMsg", "支付成功");
        } else if (order.queries++ < PAY_RETRIES) {
            result.addProperty("resultCode", "RETRY");
            result.addProperty("resultMsg", "支付结果确认中");
        } else {
            result.addProperty("resultCode", "FAIL");
            result.addProperty("resultMsg", "订单未支付");
        }
        return result;
    }

    private JsonObject personal(Account account) {
        JsonObject result = new JsonObject();
        if (account != null) {
            result.addProperty("mobile", account.mobile);
            result.addProperty("headImg", "");
        }
        result.add("personalServiceVos", services);
        return result;
    }

    private Account account(JsonObject in) {
        Account account = accounts.get(text(in, "accountId"));
        if (account == null) {
            throw new Refusal("请先登录");
        }
        return account;
    }

    private Order order(JsonObject in) {
        Order order = orders.get(text(in, "orderId"));
        if (order == null) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("result", result);
        return answer;
    }

    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }
}
