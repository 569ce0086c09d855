// Stand-in for the sites the tools browse (the flight list, the stock search, the encyclopedia search and item pages, a news feed that loads more when scrolled) and for the IP city lookup; each page is built from its query.
package tina.stand;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;

public final class ToolRoutes {
  /** The city the IP lookup gives for a caller's address, as the lookup service's own table would. */
  public static final Map<String, String> cities = new ConcurrentHashMap<>();

  private ToolRoutes() {}

  static void register() {
    StandIn.route("/html5/flight/flight-list.html", ToolRoutes::flights);
    StandIn.route("/k?", ToolRoutes::stock);
    StandIn.route("/search/none", ToolRoutes::encyclopediaSearch);
    StandIn.route("/item/", ToolRoutes::encyclopediaItem);
    StandIn.route("/feed", ToolRoutes::feed);
    StandIn.route("/json", ToolRoutes::ipLookup);
  }

  private static MockResponse page(String title, String body) {
    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The flight list for dcode → acode on ddate: the date picker and three flights numbered from the codes; same city on both ends gives only a notice. */
  private static MockResponse flights(RecordedRequest request) {
    HttpUrl url = request.getRequestUrl();
    String dep = String.valueOf(url.queryParameter("dcode")).toUpperCase();
    String arr = String.valueOf(url.queryParameter("acode")).toUpperCase();
    String date = String.valueOf(url.queryParameter("ddate"));
    if (dep.equals(arr)) {
      return page("机票查询", "<p>出发城市与到达城市不能相同：" + esc(dep) + "</p>");
    }
    StringBuilder list = new StringBuilder("<ul class=\"flight-list\">");
    int seed = Math.abs((dep + arr + date).hashCode());
    for (int i = 0; i < 3; i++) {
      int hour = 7 + (seed + i * 5) % 14;
      list.append("<li>").append(esc(dep)).append("-").append(esc(arr)).append(" MU").append(1000 + (seed + i * 37) % 9000)
          .append(" ").append(esc(date)).append(String.format(" %02d:%02d", hour, (seed / 7 + i * 20) % 60))
          .append(" ¥").append(400 + (seed + i * 131) % 1200).append("</li>");
    }
    return page(dep + "-" + arr + " 机票",
        "<div data-testid=\"open-date-picker\">" + esc(date) + "</div>" + list.append("</ul>"));
  }

  /** The stock search result page, naming the query. */
  private static MockResponse stock(RecordedRequest request) {
    String q = String.valueOf(request.getRequestUrl().queryParameter("q"));
    return page(q + " - 股票搜索", "<h1>" + esc(q) + "</h1><p>搜索“" + esc(q) + "”的行情结果</p>");
  }

  /** The encyclopedia search list for a word: the word itself and its senses, each linking to its item page. */
  private static MockResponse encyclopediaSearch(RecordedRequest request) {
    String word = request.getRequestUrl().queryParameter("word");
    if (word == null || word.trim().isEmpty()) {
      return page("百科搜索", "<p>请输入搜索词</p>");
    }
    StringBuilder list = new StringBuilder("<ul class=\"search-list\">");
    String[] senses = {"", "（电影）", "（歌曲）", "（小说）"};
    for (String sense : senses) {
      String title = word + sense;
      list.append("<li><a href=\"/item/").append(HttpUrl.parse("http://x/").newBuilder().addPathSegment(title).build().encodedPath().substring(1))
          .append("\"><span>").append(esc(title)).append("</span><p>").append(esc(title)).append("的百科词条摘要</p></a></li>");
    }
    return page(word + "_百科搜索", list.append("</ul>").toString());
  }

  /** An item page: its title and a body naming it. */
  private static MockResponse encyclopediaItem(RecordedRequest request) {
    String title = request.getRequestUrl().pathSegments().get(1);
    return page(title + "_百科", "<h1>" + esc(title) + "</h1><p>" + esc(title) + "是本词条的正文。</p>");
  }

  /** A news feed of n items on q, ten at a time: the page shows the first ten and, scrolled near its bottom, fetches the next ten from /feed/more over XHR. */
  private static MockResponse feed(RecordedRequest request) {
    HttpUrl url = request.getRequestUrl();
    String q = String.valueOf(url.queryParameter("q"));
    int n = Integer.parseInt(String.valueOf(url.queryParameter("n")));
    int from = url.encodedPath().equals("/feed/more") ? Integer.parseInt(String.valueOf(url.queryParameter("from"))) : 0;
    StringBuilder items = new StringBuilder();
    for (int i = from + 1; i <= Math.min(n, from + 10); i++) items.append("<li>").append(esc(q)).append(" 第").append(i).append("条</li>");
    if (from > 0) return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(items.toString());
    return page(q + " - 资讯", "<ul id=\"feed\">" + items + "</ul><script>var from=10,busy=false;"
        + "window.addEventListener('scroll',function(){var s=window.pageYOffset||document.documentElement.scrollTop||document.body.scrollTop||0;"
        + "if(busy||from>=" + n + "||s+window.innerHeight<document.body.scrollHeight-200)return;busy=true;"
        + "var x=new XMLHttpRequest();x.open('GET','/feed/more'+location.search+'&from='+from);"
        + "x.onload=function(){document.getElementById('feed').insertAdjacentHTML('beforeend',x.responseText);from+=10;busy=false;};x.send();});</script>");
  }

  /** The caller's address and, when the lookup table knows it, its city (a loopback address is a bogon, as the real service says). */
  private static MockResponse ipLookup(RecordedRequest request) throws Exception {
    // The server listens on loopback only, so the caller's address is the one it was reached at.
    String ip = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
    JSONObject answer = new JSONObject().put("ip", ip);
    String city = cities.get(ip);
    if (city != null) answer.put("city", city);
    else answer.put("bogon", true);
    return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
  }
}
