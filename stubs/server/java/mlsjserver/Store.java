// Stand-in for the app's server: the in-memory store, seeded from /mlsjserver/seed.txt.
package mlsjserver;

import static java.nio.charset.StandardCharsets.*;

import java.io.*;
import java.util.*;

/**
 * All data of the stand-in server. Every table maps an id to a record; a record maps the API's
 * field names to string values. The API dispatcher locks this object while it works.
 */
public class Store {
  /** Members by M_ID (drivers and passengers): M_Tel, M_Pwd, M_Name, M_Sum, ... */
  public final LinkedHashMap<String, LinkedHashMap<String, String>> members = new LinkedHashMap<>();
  /** Driver certifications by M_ID: A_ID, D_* fields, D_State (review 0-4), D_OnLine (1/2). */
  public final LinkedHashMap<String, LinkedHashMap<String, String>> drivers = new LinkedHashMap<>();
  /** Last positions by M_ID: D_LatPoint, D_LonPoint, D_Province, D_City, D_District, D_Street. */
  public final LinkedHashMap<String, LinkedHashMap<String, String>> positions = new LinkedHashMap<>();
  /** Orders by T_ID; internal fields T_TakenAt, T_BoardedAt (yyyy-MM-dd HH:mm:ss), T_Metres. */
  public final LinkedHashMap<String, LinkedHashMap<String, String>> orders = new LinkedHashMap<>();
  /** Finance records by F_ID. */
  public final LinkedHashMap<String, LinkedHashMap<String, String>> finance = new LinkedHashMap<>();
  /** Withdrawal records by F_ID. */
  public final LinkedHashMap<String, LinkedHashMap<String, String>> withdrawals = new LinkedHashMap<>();
  public final LinkedHashMap<String, LinkedHashMap<String, String>> cities = new LinkedHashMap<>();
  public final LinkedHashMap<String, LinkedHashMap<String, String>> carTypes = new LinkedHashMap<>();
  /** Company data: App_Name, App_Address, App_Contacts, App_Tel, App_ServiceCall, App_CopyRight, App_About. */
  public final LinkedHashMap<String, String> company = new LinkedHashMap<>();
  /** Lines "tel: code" handed to the stand-in SMS gateway. */
  public final List<String> smsLog = Collections.synchronizedList(new ArrayList<>());

  Store() {
    reset();
  }

  /**
   * Empties every table and reads the seed again: "[table]" lines, then a tab-separated header
   * line and rows; '#' starts a comment.
   */
  public synchronized void reset() {
    for (Map<String, ?> t : List.of(members, drivers, positions, orders, finance, withdrawals, cities, carTypes)) t.clear();
    company.clear();
    smsLog.clear();
    try (InputStream in = Store.class.getResourceAsStream("/mlsjserver/seed.txt")) {
      if (in == null) throw new IllegalStateException("seed /mlsjserver/seed.txt not on the class path");
      BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8));
      Map<String, LinkedHashMap<String, String>> table = null;
      String[] head = null;
      for (String line; (line = r.readLine()) != null; ) {
        if (line.isBlank() || line.startsWith("#")) continue;
        if (line.startsWith("[")) {
          table = table(line.substring(1, line.indexOf(']')));
          head = null;
        } else if (head == null) {
          head = line.split("\t", -1);
        } else {
          String[] v = line.split("\t", -1);
          LinkedHashMap<String, String> rec = new LinkedHashMap<>();
          for (int i = 0; i < head.length; i++) rec.put(head[i], i < v.length ? v[i].trim() : "");
          if (table == null) company.putAll(rec);
          else table.put(v[0].trim(), rec);
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private Map<String, LinkedHashMap<String, String>> table(String name) {
    return switch (name) {
      case "members" -> members;
      case "drivers" -> drivers;
      case "positions" -> positions;
      case "orders" -> orders;
      case "finance" -> finance;
      case "withdrawals" -> withdrawals;
      case "cities" -> cities;
      case "carTypes" -> carTypes;
      case "company" -> null;
      default -> throw new IllegalStateException("unknown seed table " + name);
    };
  }

  /** The next numeric id of a table: one above the largest. */
  static String nextId(Map<String, ?> table) {
    long max = 0;
    for (String k : table.keySet()) try { max = Math.max(max, Long.parseLong(k)); } catch (NumberFormatException ignored) { }
    return String.valueOf(max + 1);
  }

  /** The member with this phone, or null. */
  LinkedHashMap<String, String> byTel(String tel) {
    for (LinkedHashMap<String, String> m : members.values()) if (tel.equals(m.get("M_Tel"))) return m;
    return null;
  }
}
