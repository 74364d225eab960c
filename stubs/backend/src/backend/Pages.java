// Stand-in for the app's back-end (a server that can't be had here): the web pages and report documents.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Plain HTML built from the stand-in's data. The app calls toReport(), onloadflag() and leadout() on them; they
 * answer through window.result (leadOutResult, leadOutProgress, toList) when the page runs in the app.
 */
class Pages {
    static final Map<String, String> SENTIMENT = Map.of("1", "正面", "0", "中立", "-1", "负面");
    static final String CSS = "body{font-family:sans-serif;margin:12px;color:#333}h1,h2,h3{font-size:16px;margin:14px 0 6px}"
            + ".bar{display:flex;align-items:center;margin:4px 0}.bar span{width:90px;font-size:13px}.bar i{background:#386fb7;height:14px;margin:0 6px}"
            + ".bar b{font-size:12px}table{border-collapse:collapse}td,th{border:1px solid #ddd;padding:3px 6px;font-size:13px}"
            + "li{margin:4px 0;font-size:13px}.none,.err{color:#999}";
    /** Shared script: drill-down, the export post with progress, and the loaded flag. */
    static final String JS = "var R=window.result,loaded=false;"
            + "function onloadflag(){return loaded;}"
            + "function go(e){var d=e.dataset;if(R&&R.toList)R.toList(d.p,d.f,d.t,d.ty,d.v);}"
            + "function post(url,body){if(R&&R.leadOutProgress)R.leadOutProgress(0);var x=new XMLHttpRequest();x.open('POST',url,true);"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onreadystatechange=function(){if(x.readyState!=4)return;"
            + "if(R&&R.leadOutProgress)R.leadOutProgress(100);var t=x.status==200?x.responseText:JSON.stringify({status:-1,msg:'网络错误',data:{}});"
            + "if(R&&R.leadOutResult)R.leadOutResult(t);};x.send(body);if(R&&R.leadOutProgress)R.leadOutProgress(50);}";
    final Backend b;

    Pages(Backend b) {
        this.b = b;
    }

    String page(String name, Req r, JSONObject u) {
        if (u == null) return html("登录已失效", "<p class=err>登录已失效，请重新登录</p>", "");
        b.evaluateWarnings();
        try {
            switch (name) {
                case "yuqing": return r.get("type").isEmpty() ? yuqingReport(r, u) : yuqingType(r, u);
                case "yuqing_jinpin": return compare(r, u, "竞品分析");
                case "yuqing_jinpin_baogao": return compare(r, u, "竞品分析报告");
                case "yujing": return warning(r, u);
                case "dongtai": return event(r, u);
                default: return html("页面不存在", "<p class=err>页面不存在</p>", "");
            }
        } catch (Fail f) {
            return html(f.getMessage(), "<p class=err>" + esc(f.getMessage()) + "</p>", "");
        }
    }

    static String html(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>" + CSS + "</style></head><body>" + body
                + "<script>" + JS + script + "loaded=true;</script></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String js(Object o) {
        return JSON.toJSONString(o).replace("</", "<\\/");
    }

    static String form(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        return sb.toString();
    }

    List<JSONObject> inRange(JSONObject plan, String from, String to) {
        return b.matched(plan).stream().filter(i -> Backend.inRange(i.getString("datetime"), from, to)).collect(Collectors.toList());
    }

    /** Counts by a field, largest first (by day or hour: in time order). */
    static Map<String, Integer> count(List<JSONObject> items, String field) {
        Map<String, Integer> m = field.equals("day") || field.equals("hour") ? new TreeMap<>() : new LinkedHashMap<>();
        for (JSONObject i : items)
            m.merge(field.equals("day") ? i.getString("datetime").substring(0, 10) : field.equals("hour") ? i.getString("datetime").substring(0, 13) + ":00"
                    : i.getString(field).isEmpty() ? "未知" : i.getString(field), 1, Integer::sum);
        if (field.equals("day") || field.equals("hour")) return m;
        return m.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (x, y) -> x, LinkedHashMap::new));
    }

    /**
     * A bar chart. With a type, each bar calls toList(plan, from, to, type, value): 1 source, 2 region, 3 sentiment,
     * 4 media; type "0" (by day) drills down to that day with no other filter.
     */
    static String chart(String title, Map<String, Integer> counts, String type, String planId, String from, String to) {
        StringBuilder sb = new StringBuilder("<h3>" + esc(title) + "</h3>");
        if (counts.isEmpty()) return sb.append("<p class=none>暂无数据</p>").toString();
        int max = counts.values().stream().max(Integer::compare).get();
        counts.forEach((k, n) -> {
            sb.append("<div class=bar");
            if (type != null)
                sb.append(" onclick=\"go(this)\" data-p=\"").append(esc(planId)).append("\" data-f=\"").append(esc(type.equals("0") ? k : from))
                        .append("\" data-t=\"").append(esc(type.equals("0") ? k : to)).append("\" data-ty=\"").append(type)
                        .append("\" data-v=\"").append(type.equals("0") ? "" : esc(k)).append('"');
            sb.append("><span>").append(esc(title.equals("舆情态度") ? SENTIMENT.getOrDefault(k, k) : k))
                    .append("</span><i style=\"width:").append(Math.max(1, n * 60 / max)).append("%\"></i><b>").append(n).append("</b></div>");
        });
        return sb.toString();
    }

    static String chart(String kind, List<JSONObject> items, String planId, String from, String to, boolean click) {
        switch (kind) {
            case "region": return chart("舆情地区分布", count(items, "province"), click ? "2" : null, planId, from, to);
            case "source": return chart("舆情来源分析", count(items, "source"), click ? "1" : null, planId, from, to);
            case "attitude": return chart("舆情态度", count(items, "sentiment"), click ? "3" : null, planId, from, to);
            case "media": return chart("媒体类型", count(items, "media_type"), click ? "4" : null, planId, from, to);
            default: return chart("舆情趋势分析", count(items, "day"), click ? "0" : null, planId, from, to);
        }
    }

    static String summary(List<JSONObject> items, String planId, String from, String to, boolean click) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"trend", "attitude", "region", "source", "media"}) sb.append(chart(k, items, planId, from, to, click));
        return sb.append(list(items, 10)).toString();
    }

    static String list(List<JSONObject> items, int max) {
        StringBuilder sb = new StringBuilder("<h3>最新舆情</h3><ul>");
        items.stream().limit(max).forEach(i -> sb.append("<li><a href=\"").append(esc(i.getString("url"))).append("\">")
                .append(esc(i.getString("title").replaceAll("<[^>]*>", ""))).append("</a><br>").append(esc(i.getString("datetime"))).append(' ')
                .append(esc(i.getString("source"))).append(' ').append(SENTIMENT.getOrDefault(i.getString("sentiment"), "")).append("</li>"));
        return sb.append(items.isEmpty() ? "<li class=none>暂无舆情</li>" : "").append("</ul>").toString();
    }

    static String range(String from, String to) {
        return from.isEmpty() && to.isEmpty() ? "全部时间" : from + " 至 " + to;
    }

    /** yuqing.html?type=region|source|attitude|trend: one chart of a plan, with plan and date selectors; toReport() opens the full report. */
    String yuqingType(Req r, JSONObject u) {
        List<JSONObject> plans = b.plans(u.getString("company_id"), "0");
        JSONObject first = plans.stream().filter(p -> p.getString("status").equals("1")).findFirst().orElse(plans.isEmpty() ? null : plans.get(0));
        String id = !r.get("id").isEmpty() ? r.get("id") : first == null ? "" : first.getString("id");
        String date = r.has("date") ? r.get("date") : "4";
        String[] range = Backend.dateRange(date, r.get("from"), r.get("to"));
        StringBuilder sb = new StringBuilder("<select id=plan onchange=\"re()\">");
        for (JSONObject p : plans)
            sb.append("<option value=\"").append(p.getString("id")).append(p.getString("id").equals(id) ? "\" selected>" : "\">").append(esc(p.getString("name"))).append("</option>");
        sb.append("</select> <select id=date onchange=\"re()\">");
        String[] names = {"全部时间", "今天", "昨天", "最近两天", "最近七天", "自定义"};
        for (int i = 0; i < names.length; i++)
            sb.append("<option value=\"").append(i).append(String.valueOf(i).equals(date) ? "\" selected>" : "\">").append(names[i]).append("</option>");
        sb.append("</select><div id=custom style=\"display:").append(date.equals("5") ? "block" : "none").append("\"><input type=date id=from value=\"")
                .append(esc(r.get("from"))).append("\" onchange=\"re()\"> 至 <input type=date id=to value=\"").append(esc(r.get("to"))).append("\" onchange=\"re()\"></div>");
        if (id.isEmpty()) sb.append("<p class=none>暂无方案</p>");
        else {
            JSONObject plan = b.own("plans", id, u, "0");
            List<JSONObject> items = inRange(plan, range[0], range[1]);
            sb.append("<p>").append(esc(plan.getString("name"))).append("：").append(range(range[0], range[1])).append("，共").append(items.size()).append("条</p>")
                    .append(chart(r.get("type"), items, id, range[0], range[1], true));
        }
        String script = "function v(i){var e=document.getElementById(i);return e?e.value:'';}"
                + "function re(){var d=v('date');document.getElementById('custom').style.display=d=='5'?'block':'none';"
                + "if(d=='5'&&(!v('from')||!v('to')))return;location.search='?type='+" + js(r.get("type")) + "+'&id='+v('plan')+'&date='+d"
                + "+(d=='5'?'&from='+v('from')+'&to='+v('to'):'')+'&token='+" + js(r.get("token")) + ";}"
                + "function toReport(){var p=document.getElementById('plan'),o=p.options[p.selectedIndex];"
                + "R.leadOutResult(JSON.stringify({from:v('from'),to:v('to'),date:v('date'),id:o?o.value:'',name:o?o.text:''}));}";
        return html("舆情", sb.toString(), script);
    }

    /** yuqing.html?id=plan[&name&date&from&to]: the full report of a plan; leadout() exports it through index/createPdf. */
    String yuqingReport(Req r, JSONObject u) {
        JSONObject plan = b.own("plans", r.get("id"), u, null);
        String[] range = Backend.dateRange(r.get("date"), r.get("from"), r.get("to"));
        List<JSONObject> items = inRange(plan, range[0], range[1]);
        String name = r.get("name").isEmpty() ? plan.getString("name") : r.get("name");
        String body = "<h1>" + esc(name) + " 舆情报告</h1><p>时间范围：" + range(range[0], range[1]) + "，共" + items.size() + "条相关信息</p>"
                + summary(items, plan.getString("id"), range[0], range[1], true);
        String script = "function leadout(){post('/api.php/api/index/createPdf'," + js(form("token", r.get("token"), "plan_id", plan.getString("id"),
                "date", r.get("date"), "from", range[0], "to", range[1])) + ");}";
        return html("舆情报告", body, script);
    }

    /** yuqing_jinpin.html and yuqing_jinpin_baogao.html?id&id2&id3[&from&to&date]: plans side by side; leadout() exports through contrast2/createPdf. */
    String compare(Req r, JSONObject u, String title) {
        List<JSONObject> plans = new ArrayList<>();
        for (String k : new String[]{"id", "id2", "id3"})
            if (!r.get(k).isEmpty()) plans.add(b.own("plans", r.get(k), u, "0"));
        if (plans.isEmpty()) throw new Fail(404, "方案不存在");
        String[] range = Backend.dateRange(r.get("date"), r.get("from"), r.get("to"));
        StringBuilder sb = new StringBuilder("<h1>" + title + "</h1><p>时间范围：" + range(range[0], range[1]) + "</p><table><tr><th>方案</th><th>总量</th><th>正面</th><th>中立</th><th>负面</th></tr>");
        Map<String, Map<String, Integer>> days = new TreeMap<>();
        StringBuilder charts = new StringBuilder();
        for (JSONObject p : plans) {
            List<JSONObject> items = inRange(p, range[0], range[1]);
            Map<String, Integer> s = count(items, "sentiment");
            sb.append("<tr><td>").append(esc(p.getString("name"))).append("</td><td>").append(items.size()).append("</td><td>").append(s.getOrDefault("1", 0))
                    .append("</td><td>").append(s.getOrDefault("0", 0)).append("</td><td>").append(s.getOrDefault("-1", 0)).append("</td></tr>");
            count(items, "day").forEach((d, n) -> days.computeIfAbsent(d, k -> new LinkedHashMap<>()).put(p.getString("id"), n));
            charts.append("<h2>").append(esc(p.getString("name"))).append("</h2>").append(chart("attitude", items, p.getString("id"), range[0], range[1], true))
                    .append(chart("media", items, p.getString("id"), range[0], range[1], true));
        }
        sb.append("</table><h3>舆情趋势对比</h3><table><tr><th>日期</th>");
        plans.forEach(p -> sb.append("<th>").append(esc(p.getString("name"))).append("</th>"));
        days.forEach((d, m) -> {
            sb.append("</tr><tr><td>").append(d).append("</td>");
            plans.forEach(p -> sb.append("<td>").append(m.getOrDefault(p.getString("id"), 0)).append("</td>"));
        });
        sb.append("</tr></table>").append(charts);
        String script = "function leadout(){post('/api.php/api/contrast2/createPdf'," + js(form("token", r.get("token"), "plan1_id", r.get("id"),
                "plan2_id", r.get("id2"), "plan3_id", r.get("id3"), "date", r.get("date"), "from", range[0], "to", range[1])) + ");}";
        return html(title, sb.toString(), script);
    }

    /** yujing.html?id=warning log: the log's items by hour, attitude and source. */
    String warning(Req r, JSONObject u) {
        JSONObject log = b.api.warningLog(r.get("id"), u);
        List<JSONObject> items = b.api.logItems(log);
        items.sort(Comparator.comparing((JSONObject i) -> i.getString("datetime")).reversed());
        String plan = log.getString("plan_id"), from = log.getString("from"), to = log.getString("to");
        String body = "<h1>预警：" + esc(log.getString("warning_name")) + "</h1><p>方案：" + esc(log.getString("plan_name")) + "</p><p>预警时间："
                + from + " 至 " + to + "，共" + items.size() + "条</p>" + chart("时段分布", count(items, "hour"), null, plan, from, to)
                + chart("attitude", items, plan, from, to, true) + chart("source", items, plan, from, to, true) + list(items, 20);
        return html("预警报告", body, "");
    }

    /** dongtai.html?id=event plan: the event's review and daily curve. */
    String event(Req r, JSONObject u) {
        JSONObject plan = b.own("plans", r.get("id"), u, "1");
        List<JSONObject> items = b.matched(plan);
        return html("事件动态", "<h1>" + esc(plan.getString("name")) + "</h1><p>" + Api.huigu(Api.byDay(items)) + "</p>"
                + chart("事件发展趋势", count(items, "day"), null, plan.getString("id"), "", "") + chart("attitude", items, plan.getString("id"), "", "", false)
                + chart("source", items, plan.getString("id"), "", "", false) + list(items, 20), "");
    }

    /** The report document a report row links to: each plan's figures over the report's range. */
    String document(JSONObject rep, List<JSONObject> plans) {
        String from = rep.getString("from"), to = rep.getString("to");
        String kind = rep.getString("kind");
        StringBuilder sb = new StringBuilder("<h1>" + esc(rep.getString("name")) + (kind.equals("contrast") ? "" : kind.equals("event") ? " 事件分析报告" : " 舆情分析报告")
                + "</h1><p>时间范围：" + from + " 至 " + to + "</p><p>生成时间：" + rep.getString("createtime") + "</p>");
        for (JSONObject p : plans) {
            List<JSONObject> items = inRange(p, from, to);
            sb.append("<h2>").append(esc(p.getString("name"))).append("</h2><p>关键词：").append(esc(p.getString("primary_keyword")))
                    .append(p.getString("else_keyword").isEmpty() ? "" : "；" + esc(p.getString("else_keyword"))).append("，共").append(items.size()).append("条</p>");
            if (kind.equals("event")) sb.append("<p>").append(Api.huigu(Api.byDay(items))).append("</p>");
            sb.append(summary(items, p.getString("id"), from, to, false));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(rep.getString("name")) + "</title><style>" + CSS + "</style></head><body>"
                + sb + "</body></html>";
    }

    /** An opinion item's own page (its url). */
    String item(JSONObject i) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(i.getString("title")) + "</title><style>" + CSS + "</style></head><body><h1>"
                + esc(i.getString("title")) + "</h1><p>" + esc(i.getString("source") + " " + i.getString("username") + " " + i.getString("datetime") + " "
                + i.getString("province") + i.getString("city")) + "</p><p>" + esc(i.getString("content")) + "</p></body></html>";
    }
}
