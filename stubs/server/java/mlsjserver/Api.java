// Stand-in for the app's server: the API behind /App/Api and /App/GPS, dispatched on Types.
package mlsjserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** Answers the app's calls from the store; every answer is a bare code, a JSON text or empty. */
final class Api {
  static final int PAGE = 5;
  /** The fare rule, the one place it is kept: BASE covers the first BASE_KM km, then PER_KM a km, plus PER_MIN a minute. */
  static final BigDecimal BASE = new BigDecimal("8.00"), BASE_KM = new BigDecimal("3"),
      PER_KM = new BigDecimal("2.00"), PER_MIN = new BigDecimal("0.50");
  static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
      FLOW = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
  static final String[] STATES = {"", "乘客等待", "扫码上车", "行程结束", "派单取消"},
      WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"},
      TRIP = {"T_Location", "T_Termini", "M_Tel", "D_LatPoint", "D_LonPoint", "T_Latitude", "T_Longitude",
          "T_EndLatitude", "T_EndLongitude", "T_Kilometre", "T_TakeTime", "T_Sum", "T_PeopleCount", "T_ID",
          "T_Type", "T_OrderTime"},
      CERT = {"A_ID", "D_DrivingNum", "D_DrivingImg", "D_CarIma", "D_CarNum", "D_Type", "D_License",
          "D_IDPositive", "D_IDOpposite", "D_CarColor", "D_SeatSum", "D_CarName"},
      PROFILE = {"M_Tel", "M_Head", "M_Pwd", "M_Said", "M_Sex", "M_Age", "M_Autograph", "M_Name",
          "M_BankAccount", "M_CardNo", "M_IDnumber"},
      GPS = {"D_LatPoint", "D_LonPoint", "D_Province", "D_City", "D_District", "D_Street"};
  static final Set<String> AUTHED = Set.of("GetMemberUpdateInfo", "UpdatePwd", "Query", "AddDriver",
      "AppQueryUpdatedata", "QueryBlacklistStates", "QueryCatOnLineState", "UpdateCatOnLineState",
      "UpdateGPSInfos", "GetCitys", "GetCarTypes", "DrivGetOrders", "GetOrders", "GetMemberLocationInfo",
      "QueryMemberTels", "Get_QRMemberInfo", "DrivgetMemberLocation", "QueryMemberLocationLanLons",
      "MyQueryTaxiPage", "DrivateCancelOrderby", "SetSend", "QueryLanLon", "UpdateTaxiData",
      "DrivgetMonyInfo", "GetWalletInfos", "GetWallet_FinancePager", "APP_GetSum", "FinancePager",
      "Withdrawals");

  final Store s;
  volatile Clock clock = Clock.systemDefaultZone();

  Api(Store s) { this.s = s; }

  static String fareRule() {
    return "起步价" + BASE + "元（含" + BASE_KM + "公里），超出" + BASE_KM + "公里后每公里" + PER_KM
        + "元，另按行程时间每分钟" + PER_MIN + "元计费。";
  }

  static BigDecimal fare(BigDecimal metres, long minutes) {
    BigDecimal km = metres.movePointLeft(3);
    return BASE.add(km.subtract(BASE_KM).max(BigDecimal.ZERO).multiply(PER_KM))
        .add(PER_MIN.multiply(BigDecimal.valueOf(minutes))).setScale(2, RoundingMode.HALF_UP);
  }

  String call(Map<String, String> p) {
    synchronized (s) {
      String t = v(p, "Types");
      switch (t) {
        case "Login": {
          var m = s.byTel(v(p, "User_Name"));
          return m != null && !v(p, "User_Pwd").isEmpty() && v(p, "User_Pwd").equals(m.get("M_Pwd"))
              ? obj(m, "M_ID", "M_Tel", "M_Pwd") : "300";
        }
        case "SMS": case "UpDateSMS": return sms(p, t.equals("SMS"));
        case "Add": return add(p);
        case "GetCopyInfo":
          return obj(s.company, "App_Address", "App_Contacts", "App_CopyRight", "App_ServiceCall", "App_Tel");
      }
      if (!AUTHED.contains(t)) return "300";
      var me = s.members.get(v(p, "M_ID"));
      if (me == null || v(p, "M_Tel").isEmpty() || !v(p, "M_Tel").equals(v(me, "M_Tel"))
          || !v(p, "M_Pwd").equals(v(me, "M_Pwd"))) return "400";
      return api(t, p, me);
    }
  }

  private String api(String t, Map<String, String> p, LinkedHashMap<String, String> me) {
    String id = me.get("M_ID"), tid = v(p, "T_ID");
    var d = s.drivers.get(id);
    var x = s.orders.get(tid);
    var o = x != null && id.equals(x.get("M_ID2")) ? x : null; // the driver's own order
    switch (t) {
      case "GetMemberUpdateInfo": return obj(me, PROFILE);
      case "UpdatePwd": {
        String n = v(p, "News_Pwd");
        if (n.isEmpty()) return "500";
        me.put("M_Pwd", n);
        return n;
      }
      case "Query": {
        boolean ok = d != null && "1".equals(d.get("D_State"));
        return js("M_Sum", money(me, "M_Sum"), "D_Fraction", ok ? v(d, "D_Fraction") : "",
            "M_Head", v(me, "M_Head"), "D_Name", ok ? v(me, "M_Name") : "",
            "D_CarNum", ok ? v(d, "D_CarNum") : "", "D_Type", ok ? typeName(d) : "");
      }
      case "AddDriver": {
        for (String k : CERT) if (v(p, k).isEmpty()) return "500";
        var r = d != null ? d : rec("M_ID", id);
        for (String k : CERT) r.put(k, v(p, k));
        r.put("D_State", "0");
        r.putIfAbsent("D_OnLine", "2");
        r.putIfAbsent("D_Fraction", "");
        s.drivers.put(id, r);
        return "200";
      }
      case "AppQueryUpdatedata": {
        if (d == null) return "";
        var r = new LinkedHashMap<>(d);
        r.put("A_Name", v(s.cities.get(v(d, "A_ID")), "City_Name"));
        r.put("D_TypeName", typeName(d));
        String[] keys = Arrays.copyOf(CERT, CERT.length + 2);
        keys[CERT.length] = "A_Name";
        keys[CERT.length + 1] = "D_TypeName";
        return obj(r, keys);
      }
      case "QueryBlacklistStates": return d == null ? "" : v(d, "D_State");
      case "QueryCatOnLineState": return d != null && "1".equals(d.get("D_OnLine")) ? "1" : "2";
      case "UpdateCatOnLineState": {
        String on = v(p, "OnLine");
        if (d == null || !on.equals("1") && !on.equals("2")) return "500";
        d.put("D_OnLine", on);
        return on;
      }
      case "UpdateGPSInfos": {
        if (!isNum(v(p, "D_LatPoint")) || !isNum(v(p, "D_LonPoint"))) return "500";
        var r = rec("M_ID", id);
        for (String k : GPS) r.put(k, v(p, k));
        r.put("D_Time", now());
        s.positions.put(id, r);
        return "200";
      }
      case "GetCitys": return arr(s.cities.values(), "City_ID", "City_Name", "City_PY");
      case "GetCarTypes": return arr(s.carTypes.values(), "Type_ID", "Type_Name");
      case "DrivGetOrders": {
        String ct = v(p, "CarType");
        List<LinkedHashMap<String, String>> l = new ArrayList<>();
        for (var y : s.orders.values())
          if (open(y) && (ct.isEmpty() || ct.equals("0") ? metered(y) : ct.equals(y.get("T_Type")))) l.add(y);
        l.sort(newest("T_Time"));
        return page(l, p, "Data", "T_ID", "T_Type", "T_OrderTime", "T_Location", "T_Termini", "T_Sum",
            "T_Time", "T_Kilometre", "T_TakeTime", "T_PeopleCount");
      }
      case "GetOrders": {
        if (x == null || !open(x)) return "300";
        x.put("M_ID2", id);
        x.put("T_State", "1");
        x.put("T_TakenAt", now());
        return v(s.members.get(x.get("M_ID")), "M_Tel");
      }
      case "GetMemberLocationInfo": {
        var y = tid.isEmpty() || tid.equals("0") ? current(id) : o;
        return y == null ? "" : obj(view(y), "T_Location", "T_Termini", "M_Tel", "D_CarNum", "T_Latitude",
            "T_Longitude", "T_EndLatitude", "T_EndLongitude", "D_LatPoint", "D_LonPoint");
      }
      case "QueryMemberTels": {
        var y = current(id);
        return y == null ? "" : v(s.members.get(y.get("M_ID")), "M_Tel");
      }
      case "Get_QRMemberInfo": {
        String pid = v(p, "GetMemberID");
        for (var y : mine(id)) {
          if (!"1".equals(y.get("T_State")) || !pid.equals(y.get("M_ID"))) continue;
          y.put("T_State", "2");
          y.put("T_BoardedAt", now());
          y.put("T_LastLatitude", v(y, "T_Latitude"));
          y.put("T_LastLongitude", v(y, "T_Longitude"));
          y.put("T_Metres", "0");
          return obj(view(y), TRIP);
        }
        return "300";
      }
      case "DrivgetMemberLocation":
        return o == null ? "" : obj(view(o), "T_Location", "T_Latitude", "T_Longitude", "M_Tel", "D_LatPoint", "D_LonPoint");
      case "QueryMemberLocationLanLons": return o == null ? "" : obj(view(o), TRIP);
      case "MyQueryTaxiPage": {
        List<LinkedHashMap<String, String>> l = new ArrayList<>();
        for (var y : mine(id)) l.add(view(y));
        return page(l, p, "Data", "T_ID", "T_Type", "T_State", "T_Location", "T_Termini", "T_Sum",
            "T_Kilometre", "T_Time", "T_EndTime", "T_TakeTime", "M_Tel", "M_Head", "T_Name", "S_PaTime", "S_PaMoney");
      }
      case "DrivateCancelOrderby": {
        if (o == null) return "500";
        if ("2".equals(o.get("T_State"))) return "400";
        if (!"1".equals(o.get("T_State"))) return "500";
        o.put("T_State", "4");
        o.put("T_EndTime", now());
        if (mins(o.get("T_TakenAt")) <= dec(v(o, "S_PaTime")).longValue()) return "200";
        BigDecimal fine = dec(v(o, "S_PaMoney"));
        me.put("M_Sum", m2(dec(v(me, "M_Sum")).subtract(fine)));
        fin(id, tid, BigDecimal.ZERO, fine, "取消派单" + tid + "扣费", "扣费");
        return "300";
      }
      case "SetSend": {
        if (x == null) return "500";
        if (open(x)) return "300";
        if (o == null) return "500";
        switch (v(o, "T_State")) {
          case "1": return "600";
          case "3": return "400";
          case "2": break;
          default: return "500";
        }
        meter(o);
        o.put("T_State", "3");
        o.put("T_EndTime", now());
        o.put("T_TakeTime", String.valueOf(mins(o.get("T_BoardedAt"))));
        BigDecimal sum = dec(v(o, "T_Sum"));
        me.put("M_Sum", m2(dec(v(me, "M_Sum")).add(sum)));
        fin(id, tid, sum, BigDecimal.ZERO, "行程" + tid + "收入", "收入");
        return "200";
      }
      case "QueryLanLon": {
        if (o == null) return "";
        meter(o);
        boolean on = "2".equals(o.get("T_State"));
        String lat = v(o, "T_LastLatitude"), lon = v(o, "T_LastLongitude");
        return js("T_LastLatitude", lat.isEmpty() ? v(o, "T_Latitude") : lat,
            "T_LastLongitude", lon.isEmpty() ? v(o, "T_Longitude") : lon, "T_Sum", money(o, "T_Sum"),
            "T_TakeTime", on ? String.valueOf(mins(o.get("T_BoardedAt"))) : v(o, "T_TakeTime"),
            "T_Kilometre", dec(v(o, "T_Metres")).toPlainString());
      }
      case "UpdateTaxiData": {
        String lat = v(p, "T_LastLatitude"), lon = v(p, "T_LastLongitude"), km = v(p, "T_Kilometre");
        if (o == null || !"2".equals(o.get("T_State"))) return "500";
        if (!isNum(lat) || !isNum(lon) || !isNum(km) || dec(km).signum() < 0) return "500";
        o.put("T_Metres", dec(v(o, "T_Metres")).add(new BigDecimal(km)).stripTrailingZeros().toPlainString());
        o.put("T_LastLatitude", lat);
        o.put("T_LastLongitude", lon);
        meter(o);
        return "200";
      }
      case "DrivgetMonyInfo": {
        if (o == null) return "";
        meter(o);
        int st = dec(v(o, "T_State")).intValue();
        return js("T_Kilometre", money(o, "T_Kilometre"), "T_State", st >= 0 && st < 5 ? STATES[st] : "",
            "T_Sum", money(o, "T_Sum"), "T_TakeTime", v(o, "T_TakeTime"),
            "T_Name", v(o, "T_Name"));
      }
      case "GetWalletInfos": return js("M_Head", v(me, "M_Head"), "M_Sum", money(me, "M_Sum"));
      case "GetWallet_FinancePager":
        return page(of(s.finance, id, "F_Date"), p, "Data", "F_ID", "F_Content", "F_Date", "F_Income", "F_Pay",
            "F_State", "F_Type", "F_FlowNum");
      case "APP_GetSum":
        return js("M_Sum", money(me, "M_Sum"), "F_Date", WEEK[LocalDate.now(clock).getDayOfWeek().ordinal()],
            "M_Name", v(me, "M_Name"), "D_CarNum", v(d, "D_CarNum"));
      case "FinancePager":
        return page(of(s.withdrawals, id, "F_Date"), p, "DataList", "F_Content", "F_Date", "F_Pay", "F_State");
      case "Withdrawals": {
        if (LocalDate.now(clock).getDayOfWeek() != DayOfWeek.MONDAY) return "600";
        if (d != null && "4".equals(d.get("D_State"))) return "400";
        String a = v(p, "M_Sum");
        BigDecimal bal = dec(v(me, "M_Sum")), amt = isNum(a) ? new BigDecimal(a) : BigDecimal.ZERO;
        if (amt.signum() <= 0 || amt.compareTo(bal) > 0 || amt.stripTrailingZeros().scale() > 2) return "500";
        me.put("M_Sum", m2(bal.subtract(amt)));
        String card = v(me, "M_CardNo"), wid = Store.nextId(s.withdrawals);
        s.withdrawals.put(wid, rec("F_ID", wid, "M_ID", id, "F_Content", "提现至" + v(me, "M_BankAccount")
            + "尾号" + card.substring(Math.max(0, card.length() - 4)), "F_Date", now(), "F_Pay", m2(amt), "F_State", "审核中"));
        fin(id, "", BigDecimal.ZERO, amt, "申请提现", "提现");
        return "200";
      }
      default: return "300";
    }
  }

  private String sms(Map<String, String> p, boolean fresh) {
    String tel = v(p, "M_Tel"), code = v(p, "M_Code"), id = v(p, "M_ID");
    if (tel.isEmpty() || code.isEmpty()) return "300";
    var m = s.byTel(tel);
    if (m != null && (fresh || !id.isEmpty() && !id.equals(m.get("M_ID")))) return "500";
    String line = tel + ": " + code; // the stand-in SMS gateway
    System.out.println("SMS " + line);
    s.smsLog.add(line);
    return "200";
  }

  private String add(Map<String, String> p) {
    for (String k : new String[]{"M_Tel", "M_Pwd", "M_Head", "M_Name", "M_BankAccount", "M_CardNo", "M_IDnumber"})
      if (v(p, k).isEmpty()) return "500";
    String id = v(p, "M_ID");
    var other = s.byTel(v(p, "M_Tel"));
    LinkedHashMap<String, String> m;
    if (id.isEmpty()) {
      if (other != null) return "500";
      id = Store.nextId(s.members);
      m = rec("M_ID", id);
      m.put("M_Type", v(p, "M_Type"));
      m.put("M_Blacklist", v(p, "M_Blacklist"));
      m.put("M_Sum", m2(dec(v(p, "M_Sum"))));
      s.members.put(id, m);
    } else {
      m = s.members.get(id);
      if (m == null || other != null && other != m) return "500";
    }
    for (String k : PROFILE) m.put(k, v(p, k));
    return obj(m, "M_ID", "M_Tel", "M_Pwd");
  }

  // ---- orders ----

  /** Recomputes the running values of a metered order on board: minutes, km so far and fare. */
  private void meter(LinkedHashMap<String, String> o) {
    if (!metered(o) || !"2".equals(o.get("T_State"))) return;
    long min = mins(o.get("T_BoardedAt"));
    BigDecimal metres = dec(v(o, "T_Metres"));
    o.put("T_TakeTime", String.valueOf(min));
    o.put("T_Kilometre", m2(metres.movePointLeft(3)));
    o.put("T_Sum", m2(fare(metres, min)));
  }

  /** The order with the passenger's M_Tel, M_Head and the driver's D_CarNum, D_LatPoint, D_LonPoint. */
  private LinkedHashMap<String, String> view(LinkedHashMap<String, String> o) {
    meter(o);
    var r = new LinkedHashMap<>(o);
    var pas = s.members.get(o.get("M_ID"));
    var pos = s.positions.get(v(o, "M_ID2"));
    r.put("M_Tel", v(pas, "M_Tel"));
    r.put("M_Head", v(pas, "M_Head"));
    r.put("D_CarNum", v(s.drivers.get(v(o, "M_ID2")), "D_CarNum"));
    r.put("D_LatPoint", v(pos, "D_LatPoint"));
    r.put("D_LonPoint", v(pos, "D_LonPoint"));
    return r;
  }

  /** The driver's orders, newest taken first. */
  private List<LinkedHashMap<String, String>> mine(String id) {
    List<LinkedHashMap<String, String>> l = new ArrayList<>();
    for (var o : s.orders.values()) if (id.equals(o.get("M_ID2"))) l.add(o);
    l.sort(newest("T_TakenAt"));
    return l;
  }

  /** The driver's current order: his newest in state 1 or 2, or null. */
  private LinkedHashMap<String, String> current(String id) {
    for (var o : mine(id)) if ("1".equals(o.get("T_State")) || "2".equals(o.get("T_State"))) return o;
    return null;
  }

  private static boolean open(Map<String, String> o) {
    String st = v(o, "T_State");
    return v(o, "M_ID2").isEmpty() && (st.isEmpty() || st.equals("0"));
  }

  private static boolean metered(Map<String, String> o) {
    return "101".equals(o.get("T_Type")) || "102".equals(o.get("T_Type"));
  }

  private String typeName(Map<String, String> d) { return v(s.carTypes.get(v(d, "D_Type")), "Type_Name"); }

  // ---- money, time, paging ----

  private void fin(String mid, String tid, BigDecimal in, BigDecimal out, String content, String type) {
    String fid = Store.nextId(s.finance);
    s.finance.put(fid, rec("F_ID", fid, "M_ID", mid, "T_ID", tid, "F_FlowNum", LocalDateTime.now(clock).format(FLOW) + fid,
        "F_Income", m2(in), "F_Pay", m2(out), "F_Content", content, "F_State", "已完成", "F_Type", type, "F_Date", now()));
  }

  /** A member's records of a table, newest first. */
  private static List<LinkedHashMap<String, String>> of(Map<String, LinkedHashMap<String, String>> t, String id, String date) {
    List<LinkedHashMap<String, String>> l = new ArrayList<>();
    for (var r : t.values()) if (id.equals(r.get("M_ID"))) l.add(r);
    l.sort(newest(date));
    return l;
  }

  /** Descending by a date field, then by numeric id (the record's first field). */
  private static Comparator<Map<String, String>> newest(String field) {
    return (a, b) -> {
      int c = v(b, field).compareTo(v(a, field));
      return c != 0 ? c : Long.compare(num(b.values().iterator().next()), num(a.values().iterator().next()));
    };
  }

  private static String page(List<? extends Map<String, String>> l, Map<String, String> p, String key, String... keys) {
    int n = l.size(), pg = Math.max(1, dec(v(p, "Pager")).intValue());
    var sub = l.subList(Math.min(n, (pg - 1) * PAGE), Math.min(n, pg * PAGE));
    return "{" + q(key) + ":" + arr(sub, keys) + "," + q("PageCount") + ":" + q(String.valueOf((n + PAGE - 1) / PAGE)) + "}";
  }

  private String now() { return LocalDateTime.now(clock).format(TF); }

  /** Whole minutes from a stored time to now, at least 0. */
  private long mins(String since) {
    if (since == null || since.isBlank()) return 0;
    return Math.max(0, Duration.between(LocalDateTime.parse(since.trim(), TF), LocalDateTime.now(clock)).toMinutes());
  }

  static boolean isNum(String x) {
    try { new BigDecimal(x.trim()); return true; } catch (NumberFormatException e) { return false; }
  }

  static long num(String x) { try { return Long.parseLong(x); } catch (NumberFormatException e) { return 0; } }

  static BigDecimal dec(String x) { return isNum(x) ? new BigDecimal(x.trim()) : BigDecimal.ZERO; }

  static String m2(BigDecimal x) { return x.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

  private static String money(Map<String, String> m, String k) { return m2(dec(v(m, k))); }

  static String v(Map<String, String> m, String k) {
    String x = m == null ? null : m.get(k);
    return x == null ? "" : x.trim();
  }

  static LinkedHashMap<String, String> rec(String... kv) {
    var r = new LinkedHashMap<String, String>();
    for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
    return r;
  }

  // ---- JSON output ----

  static String q(String x) {
    StringBuilder b = new StringBuilder("\"");
    for (char c : x.toCharArray()) {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    return b.append('"').toString();
  }

  static String obj(Map<String, String> m, String... keys) {
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (String k : keys) j.add(q(k) + ":" + q(v(m, k)));
    return j.toString();
  }

  static String js(String... kv) {
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (int i = 0; i < kv.length; i += 2) j.add(q(kv[i]) + ":" + q(kv[i + 1]));
    return j.toString();
  }

  static String arr(Collection<? extends Map<String, String>> l, String... keys) {
    StringJoiner j = new StringJoiner(",", "[", "]");
    for (var m : l) j.add(obj(m, keys));
    return j.toString();
  }
}
