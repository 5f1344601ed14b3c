// Stand-in for the app's server: the small HTML pages the app shows in its web views.
package mlsjserver;

import java.util.Map;

/** Cover, About, MZSM (terms), Info (fare rule) and Chat pages; null for any other path. */
final class Pages {
  static String page(String path, Store s) {
    Map<String, String> c = s.company;
    String name = esc(Api.v(c, "App_Name"));
    switch (path) {
      case "/App/Cover":
        return html(name, "<h1>" + name + "</h1><p>司机端</p>"
            + "<button id=\"enter\" onclick=\"android.openMains('')\">进入</button>");
      case "/App/About":
        return html("关于我们", "<h1>" + name + "</h1><p>" + esc(Api.v(c, "App_About")) + "</p><ul>"
            + "<li>地址：" + esc(Api.v(c, "App_Address")) + "</li>"
            + "<li>联系人：" + esc(Api.v(c, "App_Contacts")) + "</li>"
            + "<li>电话：" + esc(Api.v(c, "App_Tel")) + "</li>"
            + "<li>客服：" + esc(Api.v(c, "App_ServiceCall")) + "</li></ul><p>"
            + esc(Api.v(c, "App_CopyRight")) + "</p>");
      case "/App/MZSM":
        return html("免责声明", "<h1>免责声明</h1><ol>"
            + "<li>司机资料须真实，审核通过后方可接单。</li>"
            + "<li>接单后超出免费时间取消派单，按派单所列金额从余额扣除。</li>"
            + "<li>行程结束后车费计入余额；每周一可申请提现，黑名单账号不能提现。</li></ol>");
      case "/App/Info":
        return html("计价规则", "<h1>计价规则</h1><p id=\"rule\">" + esc(Api.fareRule()) + "</p>"
            + "<p>适用于出租车与快车（计程派单）；顺风车与包车按下单时的一口价结算。</p>");
      case "/App/Chat":
        return html("在线聊天", "<p id=\"me\"></p><p id=\"peer\"></p><ul id=\"log\"></ul><script>"
            + "function put(id,t){document.getElementById(id).textContent=t;}"
            + "function say(t){var li=document.createElement('li');li.textContent=t;"
            + "document.getElementById('log').appendChild(li);}"
            + "function Loading(tel){put('me','本机：'+tel);say(tel+' 已进入聊天');}"
            + "function showUserTel(tel){put('peer','乘客：'+tel);say('正在与 '+tel+' 聊天');}"
            + "function removeUserInfo(tel){say(tel+' 已离开');put('peer','');"
            + "if(window.android&&android.alert)android.alert('已退出聊天');}"
            + "</script>");
      default:
        return null;
    }
  }

  private static String html(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
        + "content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head><body>" + body
        + "<script>function userInfo(u){}</script></body></html>";
  }

  static String esc(String x) {
    return x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
