/* The data of the backend server stand-in: what the real backend would keep in its database. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class BackendData {
    static JsonObject versionInfo() {
        return JsonParser.parseString("{\"version\":\"1.0.0\",\"forceUp\":false,\"title\":\"发现新版本\","
                + "\"content\":\"修复已知问题\",\"linkUrl\":\"\"}").getAsJsonObject();
    }

    static JsonArray products() {
        return JsonParser.parseString("["
                + "{\"productId\":\"vip_month\",\"productName\":\"月度会员\",\"price\":\"12\",\"days\":31,"
                + "\"remarks\":\"全部纸张随意打印\"},"
                + "{\"productId\":\"vip_forever\",\"productName\":\"终身会员\",\"price\":\"68\","
                + "\"remarks\":\"一次购买，永久有效\"}]").getAsJsonArray();
    }

    static JsonArray payChannels() {
        return JsonParser.parseString("["
                + "{\"type\":\"ALIPAY\",\"desc\":\"支付宝支付\"},"
                + "{\"type\":\"WECHAT_PAY\",\"desc\":\"微信支付\"}]").getAsJsonArray();
    }

    static JsonArray services() {
        return JsonParser.parseString("["
                + "{\"title\":\"使用教程\",\"logo\":\"\",\"jumpUrl\":\"http://localhost:8086/pages/guide\","
                + "\"jumpType\":\"COMMON\",\"loginFlag\":\"NO\"},"
                + "{\"title\":\"我的订单\",\"logo\":\"\",\"jumpUrl\":\"http://localhost:8086/pages/orders{params}\","
                + "\"jumpType\":\"COMMON_PERSON\",\"loginFlag\":\"YES\"},"
                + "{\"title\":\"官方网站\",\"logo\":\"\",\"jumpUrl\":\"http://localhost:8086/pages/site\","
                + "\"jumpType\":\"WEB_OUTSITE\",\"loginFlag\":\"NO\"},"
                + "{\"title\":\"小程序\",\"logo\":\"\",\"jumpUrl\":\"pages/mini\","
                + "\"jumpType\":\"MINI_PROGRAM\",\"loginFlag\":\"NO\"}]").getAsJsonArray();
    }
}
