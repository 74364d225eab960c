// Stand-in for the app's back-end (a server that can't be had here): the API endpoints by controller.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import static backend.Backend.num;
import static backend.Backend.s;

class Api {
    final Backend b;
    final Random random = new Random();

    Api(Backend b) {
        this.b = b;
    }

    Object call(String route, Req r) {
        JSONObject u = r.user;
        switch (route) {
            case "user/login": return login(r);
            case "user/wechat": return wechat(r, u);
            case "user/checkVip": return checkVip(u);
            case "user/companyInfo": return companyInfo(u);
            case "user/myUser": return myUser(u);
            case "user/setUser": return setUser(r, u);
            case "user/sms": return sms(r, u);
            case "user/upload": return upload(r);
            case "user/feedback": return feedback(r, u);
            case "user/addUser": return addUser(r, u);
            case "user/sonList": return sonList(u);
            case "user/setStatus": return setStatus(r, u);
            case "user/msgLog": return msgLog(u);
            case "user/msgDel": return msgDel(r, u);
            case "user/collectTask": return collectTask(r, u);
            case "user/delCollect": return delCollect(r, u);
            case "user/myCollect": return myCollect(r, u);
            case "index/version": return version(r);
            case "index/planlist": return planList(u, "0");
            case "index/createTask": return savePlan(r, u, null);
            case "index/planEdit": return savePlan(r, u, b.own("plans", r.get("plan_id"), u, "0"));
            case "index/delTask": return delPlan(r, u, "0");
            case "index/getTask": return getTask(r, u);
            case "index/regionList": return names(u, "province");
            case "index/sourceList": return names(u, "source");
            case "index/pdfLog": return pdfLog(r, u, false);
            case "index/createPdf": return createPdf(r, u);
            case "contrast2/createTaskNew": return createContrast(r, u);
            case "contrast2/planlistnew": return contrastList(u);
            case "contrast2/delTaskNew": return delContrast(r, u);
            case "contrast2/pdfLog": return pdfLog(r, u, true);
            case "contrast2/createPdf": return createContrastPdf(r, u);
            case "weibo/planList": return planList(u, "1");
            case "weibo/createWeibo": return saveEvent(r, u, null);
            case "weibo/planEdit": return saveEvent(r, u, b.own("plans", r.get("plan_id"), u, "1"));
            case "weibo/delWeibo": return delPlan(r, u, "1");
            case "weibo/getWeibo": return getWeibo(r, u);
            case "weibo/daochu": return reportOut(b.report("event", u, List.of(b.own("plans", r.get("plan_id"), u, "1")), "", "", ""));
            case "warning/createWarning": return saveWarning(r, u, null);
            case "warning/updateWarning": return saveWarning(r, u, b.own("warnings", r.get("warning_id"), u, null));
            case "warning/delWarning": return delWarning(r, u);
            case "warning/warningList": return warningList(u);
            case "warning/warningLogAll": return warningLogs(r, u);
            case "warning/getWarning": return getWarning(r, u);
            default: throw new Fail(404, "接口不存在");
        }
    }

    static void father(JSONObject u) {
        if (!"0".equals(u.getString("pid"))) throw new Fail(403, "子账号无此权限");
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject pick(JSONObject src, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) o.put(f, s(src, f));
        return o;
    }

    static JSONArray page(List<?> all, Req r) {
        int size = r.has("limit") ? (int) Math.max(1, num(r.get("limit"))) : 10, from = (r.page() - 1) * size;
        return new JSONArray(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
    }

    // ---- user/… ----

    static final String[] USER = {"id", "company_id", "pid", "name", "phone", "password", "email", "sex", "img", "status", "created"};

    JSONObject login(Req r) {
        String name = r.get("user_name");
        if (name.isEmpty() || r.get("password").isEmpty()) throw new Fail(400, "请输入账号密码");
        JSONObject u = b.t("users").stream().filter(x -> x.getString("phone").equals(name) || x.getString("name").equals(name)).findFirst().orElse(null);
        if (u == null || !u.getString("password").equals(r.get("password"))) throw new Fail(400, "账号或密码错误");
        if (!"1".equals(u.getString("status"))) throw new Fail(403, "账号已被禁用");
        u.put("device_token", r.get("deviceToken"));
        String token = UUID.randomUUID().toString().replace("-", "");
        b.db.getJSONObject("sessions").put(token, u.getString("id"));
        JSONObject c = b.company(u), level = c.getJSONObject("level");
        JSONObject company = pick(c, "id", "name", "shuihao", "address", "tel", "phone", "email", "pwd", "vip", "vip_time", "contract_start", "contract_end");
        return obj("token", token, "user_session", UUID.randomUUID().toString().replace("-", ""), "user", pick(u, USER), "company", company,
                "vip", obj("key_num", level.getIntValue("key_num"), "son_num", level.getIntValue("son_num"), "level", level.getIntValue("level"), "name", s(level, "name")));
    }

    JSONObject wechat(Req r, JSONObject u) {
        String openId = r.get("open_id");
        if (openId.isEmpty()) throw new Fail(400, "缺少微信授权信息");
        if (b.t("users").stream().anyMatch(x -> openId.equals(x.getString("open_id")) && x != u)) throw new Fail(400, "该微信已绑定其他账号");
        u.put("open_id", openId);
        u.put("wechat", r.get("wechat"));
        return new JSONObject();
    }

    /**
     * is_guoqi 2 (expired: the app closes its main screen) when the company's vip_time (yyyy-MM-dd) is before today,
     * 1 (about to expire: the app shows a reminder) when it is today or within the next 30 days, else 0.
     */
    JSONObject checkVip(JSONObject u) {
        String vipTime = s(b.company(u), "vip_time");
        int isGuoqi = vipTime.compareTo(Backend.today()) < 0 ? 2 : vipTime.compareTo(LocalDate.now().plusDays(30).toString()) <= 0 ? 1 : 0;
        return obj("is_guoqi", isGuoqi, "vip_time", vipTime);
    }

    JSONObject companyInfo(JSONObject u) {
        JSONObject c = b.company(u), o = pick(c, "id", "name", "shuihao", "address", "tel", "phone", "email", "vip", "vip_time", "contract_start", "contract_end");
        o.put("is_vip", s(c, "vip_time").compareTo(Backend.today()) < 0 ? 0 : 1);
        return o;
    }

    JSONObject myUser(JSONObject u) {
        String cid = u.getString("company_id");
        long compares = b.t("contrasts").stream().filter(c -> c.getString("company_id").equals(cid)).count();
        return obj("user", pick(u, USER), "task_num", b.plans(cid, "0").size(), "jingpin_num", compares, "shijian_num", b.plans(cid, "1").size(), "dianshang_num", 0);
    }

    JSONObject setUser(Req r, JSONObject u) {
        if (r.has("name") && r.get("name").isEmpty()) throw new Fail(400, "昵称不能为空");
        if (r.has("email") && r.get("email").isEmpty()) throw new Fail(400, "邮箱不能为空");
        if (r.has("sex") && !r.get("sex").matches("[01]")) throw new Fail(400, "请选择性别");
        if (r.has("phone")) {
            String phone = r.get("phone");
            checkPhone(phone, u);
            String since = LocalDateTime.now().minusMinutes(10).format(Backend.DT);
            List<String> codes = b.t("sms").stream().filter(m -> m.getString("phone").equals(phone) && m.getString("created").compareTo(since) >= 0)
                    .map(m -> m.getString("code")).collect(Collectors.toList());
            if (codes.isEmpty()) throw new Fail(400, "请先获取验证码");
            if (!codes.contains(r.get("code"))) throw new Fail(400, "验证码错误");
        }
        for (String f : new String[]{"name", "email", "sex", "phone", "img"})
            if (r.has(f)) u.put(f, r.get(f));
        return pick(u, USER);
    }

    void checkPhone(String phone, JSONObject self) {
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        if (b.t("users").stream().anyMatch(x -> x.getString("phone").equals(phone) && x != self)) throw new Fail(400, "该手机号已被使用");
    }

    JSONObject sms(Req r, JSONObject u) {
        checkPhone(r.get("phone"), u);
        String code = String.valueOf(1000 + random.nextInt(9000));
        b.t("sms").add(obj("phone", r.get("phone"), "code", code, "created", Backend.now()));
        return new JSONObject();
    }

    /** Multipart upload: stores the part named "file" (or the first file part) and answers its URL. */
    JSONObject upload(Req r) {
        int bi = r.contentType.indexOf("boundary=");
        if (!r.contentType.startsWith("multipart/form-data") || bi < 0) throw new Fail(400, "请上传文件");
        String boundary = "--" + r.contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] data = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.contains("filename=")) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String file = m.find() ? m.group(1) : "";
            if (data == null || head.contains("name=\"file\"")) {
                name = file;
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
            if (head.contains("name=\"file\"")) break;
        }
        if (data == null || data.length == 0) throw new Fail(400, "请上传文件");
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "") : ".jpg";
        // never reused, not even by a restarted stand-in: clients cache pictures by URL
        String path = "/uploads/" + UUID.randomUUID().toString().replace("-", "") + ext;
        b.files.put(path, data);
        return obj("url", Backend.HOST + path);
    }

    JSONObject feedback(Req r, JSONObject u) {
        String content = r.get("content");
        if (content.isEmpty()) throw new Fail(400, "请填写反馈内容");
        if (content.length() > 100) throw new Fail(400, "反馈内容不能超过100字");
        b.t("feedbacks").add(obj("id", b.newId(), "user_id", u.getString("id"), "content", content, "img", r.get("img"), "created", Backend.now()));
        return new JSONObject();
    }

    JSONObject addUser(Req r, JSONObject u) {
        father(u);
        if (r.get("name").isEmpty() || r.get("phone").isEmpty() || r.get("password").isEmpty() || r.get("email").isEmpty())
            throw new Fail(400, "请填写完整信息");
        checkPhone(r.get("phone"), null);
        if (r.get("password").length() < 6) throw new Fail(400, "密码不能少于6位");
        if (sons(u).size() >= b.company(u).getJSONObject("level").getIntValue("son_num")) throw new Fail(400, "子账号数量已达上限");
        JSONObject son = obj("id", b.newId(), "company_id", u.getString("company_id"), "pid", u.getString("id"), "name", r.get("name"),
                "phone", r.get("phone"), "password", r.get("password"), "email", r.get("email"), "sex", "0", "img", "", "status", "1",
                "created", Backend.now(), "group_id", "");
        b.t("users").add(son);
        return pick(son, USER);
    }

    List<JSONObject> sons(JSONObject u) {
        return b.t("users").stream().filter(x -> x.getString("pid").equals(u.getString("id"))).collect(Collectors.toList());
    }

    JSONArray sonList(JSONObject u) {
        JSONArray a = new JSONArray();
        for (JSONObject s : sons(u)) {
            JSONObject o = pick(s, "id", "name", "phone", "password", "created", "email", "company_id", "group_id", "sex", "img", "pid");
            o.put("status", (int) num(s.getString("status")));
            a.add(o);
        }
        return a;
    }

    JSONObject setStatus(Req r, JSONObject u) {
        father(u);
        JSONObject son = sons(u).stream().filter(x -> x.getString("id").equals(r.get("user_id"))).findFirst().orElseThrow(() -> new Fail(404, "子账号不存在"));
        if (!r.get("status").matches("[01]")) throw new Fail(400, "状态错误");
        son.put("status", r.get("status"));
        if (r.get("status").equals("0")) b.db.getJSONObject("sessions").values().removeIf(id -> id.equals(son.getString("id")));
        return new JSONObject();
    }

    JSONArray msgLog(JSONObject u) {
        return new JSONArray(b.t("messages").stream().filter(m -> m.getString("company_id").equals(u.getString("company_id")))
                .sorted(Comparator.comparingLong((JSONObject m) -> num(m.getString("id"))).reversed())
                .map(m -> pick(m, "id", "company_id", "type", "title", "content", "warning_id", "created")).collect(Collectors.toList()));
    }

    JSONObject msgDel(Req r, JSONObject u) {
        JSONObject rep = b.byId("reports", r.get("msg_id"));
        if (rep == null || !rep.getString("company_id").equals(u.getString("company_id"))) throw new Fail(404, "报告不存在");
        b.t("reports").remove(rep);
        b.files.remove("/public/reports/" + rep.getString("id") + ".html");
        return new JSONObject();
    }

    JSONObject collectTask(Req r, JSONObject u) {
        JSONObject item = b.byId("items", r.get("task_id"));
        JSONObject plan = item == null ? null : Backend.planOf(b.plans(u.getString("company_id"), "0"), item);
        if (plan == null) throw new Fail(404, "舆情不存在");
        if (b.collected(u, item.getString("id")) == null)
            b.t("collects").add(obj("id", b.newId(), "user_id", u.getString("id"), "item_id", item.getString("id"), "plan_id", plan.getString("id"), "created", Backend.now()));
        return new JSONObject();
    }

    JSONObject delCollect(Req r, JSONObject u) {
        JSONObject c = b.collected(u, r.get("task_id"));
        if (c == null) throw new Fail(404, "未收藏该舆情");
        b.t("collects").remove(c);
        return new JSONObject();
    }

    JSONArray myCollect(Req r, JSONObject u) {
        JSONArray a = new JSONArray();
        for (JSONObject c : b.t("collects")) {
            JSONObject item = b.byId("items", c.getString("item_id")), plan = b.byId("plans", c.getString("plan_id"));
            if (!c.getString("user_id").equals(u.getString("id")) || item == null || !Backend.inRange(item.getString("datetime"), r.get("from"), r.get("to")))
                continue;
            JSONObject o = b.itemOut(item, plan, u);
            o.put("plan_id", c.getString("plan_id"));
            o.put("plan_name", plan == null ? "" : plan.getString("name"));
            a.add(o);
        }
        a.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("datetime")).reversed());
        return a;
    }

    // ---- index/… ----

    JSONObject version(Req r) {
        long mine = num(r.get("version"));
        JSONObject latest = b.t("versions").stream().max(Comparator.comparingLong((JSONObject v) -> num(v.getString("version")))).orElse(null);
        if (latest == null || num(latest.getString("version")) <= mine) throw new Fail(400, "已是最新版本");
        return pick(latest, "id", "url", "version", "create_time", "content");
    }

    JSONObject planList(JSONObject u, String type) {
        List<JSONObject> plans = b.plans(u.getString("company_id"), type);
        return obj("count", plans.size(), "key_count", b.keyCount(u.getString("company_id"), null),
                "plans", plans.stream().map(b::planOut).collect(Collectors.toList()));
    }

    void quota(JSONObject u, String exceptPlanId, int words) {
        if (b.keyCount(u.getString("company_id"), exceptPlanId) + words > b.company(u).getJSONObject("level").getIntValue("key_num"))
            throw new Fail(400, "关键词额度不足");
    }

    JSONObject savePlan(Req r, JSONObject u, JSONObject plan) {
        if (plan == null) father(u);
        List<String> main = Backend.words(r.get("primary_key")), second = Backend.words(r.get("key"));
        if (r.get("name").isEmpty()) throw new Fail(400, "请输入方案名称");
        if (main.isEmpty()) throw new Fail(400, "请填写至少1个主关键词");
        if (main.size() > 2 || second.size() > 2) throw new Fail(400, "主关键词和次关键词各不能超过2个");
        quota(u, plan == null ? null : plan.getString("id"), main.size() + second.size());
        if (plan == null) {
            String id = b.newId();
            plan = obj("id", id, "company_id", u.getString("company_id"), "user_id", u.getString("id"), "task_id", id, "type", "0", "created", Backend.now());
            b.t("plans").add(plan);
        }
        plan.put("name", r.get("name"));
        plan.put("primary_keyword", String.join(",", main));
        plan.put("else_keyword", String.join(",", second));
        plan.put("status", "0");
        return b.planOut(plan);
    }

    JSONObject saveEvent(Req r, JSONObject u, JSONObject plan) {
        if (r.get("name").isEmpty()) throw new Fail(400, "请填写方案名称");
        if (r.get("primary_key").isEmpty()) throw new Fail(400, "请填写事件");
        quota(u, plan == null ? null : plan.getString("id"), 1);
        if (plan == null) {
            String id = b.newId();
            plan = obj("id", id, "company_id", u.getString("company_id"), "user_id", u.getString("id"), "task_id", id, "type", "1",
                    "else_keyword", "", "created", Backend.now());
            b.t("plans").add(plan);
        }
        plan.put("name", r.get("name"));
        plan.put("primary_keyword", r.get("primary_key"));
        plan.put("status", "0");
        return b.planOut(plan);
    }

    /** Deletes a plan or event with its warnings (and their logs and messages) and the compare plans using it. */
    JSONObject delPlan(Req r, JSONObject u, String type) {
        father(u);
        JSONObject plan = b.own("plans", r.get("plan_id"), u, type);
        b.t("plans").remove(plan);
        for (JSONObject w : new ArrayList<>(b.t("warnings")))
            if (w.getString("plan_id").equals(plan.getString("id"))) removeWarning(w);
        b.t("contrasts").removeIf(c -> Arrays.asList(s(c, "plan1_id"), s(c, "plan2_id"), s(c, "plan3_id")).contains(plan.getString("id")));
        return new JSONObject();
    }

    /** The items of one plan, or of any of the company's plans, filtered by time, sentiment, media, source and region. */
    JSONObject getTask(Req r, JSONObject u) {
        String planId = r.get("plan_id");
        List<JSONObject> plans = planId.isEmpty() || planId.equals("0") ? b.plans(u.getString("company_id"), "0") : List.of(b.own("plans", planId, u, "0"));
        String region = r.get("region");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : b.t("items")) {
            JSONObject plan = Backend.planOf(plans, item);
            if (plan == null || !Backend.inRange(item.getString("datetime"), r.get("from"), r.get("to"))
                    || !r.get("sentiment").isEmpty() && !r.get("sentiment").equals(item.getString("sentiment"))
                    || !r.get("media_type").isEmpty() && !r.get("media_type").equals(item.getString("media_type"))
                    || !r.get("source").isEmpty() && !r.get("source").equals(item.getString("source"))
                    || !region.isEmpty() && !region.equals(item.getString("province")) && !region.equals(item.getString("city")) && !region.equals(item.getString("country")))
                continue;
            list.add(b.itemOut(item, plan, u));
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.getString("datetime")).reversed());
        return obj("count", list.size(), "list", page(list, r));
    }

    /** Distinct provinces or sources over the items of the company's plans. */
    JSONArray names(JSONObject u, String field) {
        List<JSONObject> plans = b.plans(u.getString("company_id"), "0");
        Set<String> names = new LinkedHashSet<>();
        for (JSONObject item : b.t("items"))
            if (!item.getString(field).isEmpty() && Backend.planOf(plans, item) != null) names.add(item.getString(field));
        return new JSONArray(names.stream().map(n -> obj("name", n, "value", n)).collect(Collectors.toList()));
    }

    JSONObject reportOut(JSONObject rep) {
        return pick(rep, "id", "plan_id", "name", "user_id", "task_id", "primary_keyword", "else_keyword", "createtime", "url", "from", "to", "contrast_id");
    }

    JSONArray pdfLog(Req r, JSONObject u, boolean contrast) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rep : b.t("reports")) {
            if (!rep.getString("company_id").equals(u.getString("company_id")) || rep.getString("kind").equals("contrast") != contrast) continue;
            JSONObject o = reportOut(rep);
            if (contrast) {
                o = pick(rep, "id", "plan_id", "plan2_id", "plan3_id", "createtime", "type", "url", "primary_keyword", "user_id", "else_keyword", "name", "from", "to");
                o.put("plans", rep.getJSONArray("plans"));
            }
            list.add(o);
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> num(o.getString("id"))).reversed());
        return page(list, r);
    }

    /** The report page's export: a plan report over the page's range. */
    JSONObject createPdf(Req r, JSONObject u) {
        JSONObject plan = b.own("plans", r.get("plan_id"), u, null);
        String[] range = Backend.dateRange(r.get("date"), r.get("from"), r.get("to"));
        return reportOut(b.report(plan.getString("type").equals("1") ? "event" : "plan", u, List.of(plan), range[0], range[1], ""));
    }

    // ---- contrast2/… ----

    List<JSONObject> chosenPlans(Req r, JSONObject u) {
        List<String> ids = new ArrayList<>();
        for (String f : new String[]{"plan1_id", "plan2_id", "plan3_id"})
            if (!r.get(f).isEmpty() && !r.get(f).equals("0")) ids.add(r.get(f));
        if (ids.size() < 2) throw new Fail(400, "至少选择两个方案");
        if (new LinkedHashSet<>(ids).size() < ids.size()) throw new Fail(400, "有重复的方案");
        List<JSONObject> plans = new ArrayList<>();
        for (String id : ids) plans.add(b.own("plans", id, u, "0"));
        return plans;
    }

    JSONObject createContrast(Req r, JSONObject u) {
        father(u);
        List<JSONObject> plans = chosenPlans(r, u);
        if (plans.stream().anyMatch(p -> !p.getString("status").equals("1"))) throw new Fail(400, "请选择已审核通过的方案");
        JSONObject c = obj("id", b.newId(), "company_id", u.getString("company_id"), "user_id", u.getString("id"), "plan1_id", plans.get(0).getString("id"),
                "plan2_id", plans.get(1).getString("id"), "plan3_id", plans.size() > 2 ? plans.get(2).getString("id") : "", "status", "0", "created", Backend.now());
        b.t("contrasts").add(c);
        return new JSONObject();
    }

    JSONArray contrastList(JSONObject u) {
        JSONArray a = new JSONArray();
        b.t("contrasts").stream().filter(c -> c.getString("company_id").equals(u.getString("company_id")))
                .sorted(Comparator.comparingLong((JSONObject c) -> num(c.getString("id"))).reversed()).forEach(c -> {
                    JSONObject o = pick(c, "id", "company_id", "created", "status", "plan1_id", "plan2_id", "plan3_id");
                    o.put("plans", b.contrastPlans(c).stream().map(p -> pick(p, "id", "name", "primary_keyword", "else_keyword", "company_id", "created", "task_id", "type", "status"))
                            .collect(Collectors.toList()));
                    a.add(o);
                });
        return a;
    }

    JSONObject delContrast(Req r, JSONObject u) {
        father(u);
        b.t("contrasts").remove(b.own("contrasts", r.get("contrast_id"), u, null));
        return new JSONObject();
    }

    /** The compare page's export: a contrast report of the page's plans over its range. */
    JSONObject createContrastPdf(Req r, JSONObject u) {
        List<JSONObject> plans = chosenPlans(r, u);
        List<String> ids = plans.stream().map(p -> p.getString("id")).sorted().collect(Collectors.toList());
        String contrastId = b.t("contrasts").stream().filter(c -> c.getString("company_id").equals(u.getString("company_id"))
                && b.contrastPlans(c).stream().map(p -> p.getString("id")).sorted().collect(Collectors.toList()).equals(ids))
                .map(c -> c.getString("id")).findFirst().orElse("");
        String[] range = Backend.dateRange(r.get("date"), r.get("from"), r.get("to"));
        JSONObject rep = b.report("contrast", u, plans, range[0], range[1], contrastId);
        JSONObject o = reportOut(rep);
        o.put("plan2_id", rep.getString("plan2_id"));
        o.put("plan3_id", rep.getString("plan3_id"));
        return o;
    }

    // ---- weibo/… ----

    JSONObject getWeibo(Req r, JSONObject u) {
        JSONObject plan = b.own("plans", r.get("plan_id"), u, "1");
        JSONObject p = pick(plan, "id", "name", "company_id", "primary_keyword", "else_keyword", "type", "created", "status");
        Map<String, List<JSONObject>> days = byDay(b.matched(plan));
        p.put("huigu", huigu(days));
        JSONObject weibo = new JSONObject(true);
        days.forEach((day, items) -> weibo.put(day, items.stream().map(i -> b.itemOut(i, plan, u)).collect(Collectors.toList())));
        return obj("plan", p, "weibo", weibo);
    }

    /** Items by day ("yyyy-MM-dd", newest day first), each day in time order. */
    static Map<String, List<JSONObject>> byDay(List<JSONObject> items) {
        Map<String, List<JSONObject>> days = new LinkedHashMap<>();
        for (JSONObject i : items) days.computeIfAbsent(i.getString("datetime").substring(0, 10), d -> new ArrayList<>()).add(0, i);
        return days;
    }

    /** The event's review: first appearance, size, peak day and latest post. */
    static String huigu(Map<String, List<JSONObject>> days) {
        if (days.isEmpty()) return "暂无相关舆情。";
        List<String> keys = new ArrayList<>(days.keySet());
        String first = keys.get(keys.size() - 1), last = keys.get(0);
        String peak = keys.stream().max(Comparator.comparingInt((String d) -> days.get(d).size())).get();
        int total = days.values().stream().mapToInt(List::size).sum();
        List<JSONObject> lastDay = days.get(last);
        JSONObject latest = lastDay.get(lastDay.size() - 1), earliest = days.get(first).get(0);
        return "事件于<b>" + first + "</b>首次出现（" + earliest.getString("source") + "），至今共<b>" + total + "</b>条相关信息，持续<b>"
                + (LocalDate.parse(last).toEpochDay() - LocalDate.parse(first).toEpochDay() + 1) + "</b>天；<b>" + peak + "</b>达到高峰，当天"
                + days.get(peak).size() + "条；最新一条发布于" + latest.getString("datetime") + "（" + latest.getString("source") + "）。";
    }

    // ---- warning/… ----

    JSONObject saveWarning(Req r, JSONObject u, JSONObject w) {
        if (w == null) father(u);
        JSONObject plan = b.own("plans", r.get("plan_id"), u, "0");
        if (!plan.getString("status").equals("1")) throw new Fail(400, "请选择已审核通过的方案");
        if (!r.get("zhouqi").matches("[15]")) throw new Fail(400, "请选择监控周期");
        if (!r.get("type").matches("[01]")) throw new Fail(400, "请选择预警类型");
        if (r.get("name").isEmpty()) throw new Fail(400, "请输入预警名称");
        double line;
        try {
            line = Double.parseDouble(r.get("line"));
        } catch (NumberFormatException e) {
            line = 0;
        }
        if (!(line > 0)) throw new Fail(400, "请输入正确的预警值");
        if (w == null) {
            w = obj("id", b.newId(), "company_id", u.getString("company_id"), "last_count", "0", "last_time", Backend.now());
            b.t("warnings").add(w);
        }
        for (String f : new String[]{"plan_id", "zhouqi", "type", "name", "line"}) w.put(f, r.get(f));
        return warningOut(w);
    }

    JSONObject warningOut(JSONObject w) {
        JSONObject o = pick(w, "id", "plan_id", "plan_name", "last_count", "zhouqi", "last_time", "type", "line", "name", "company_id");
        JSONObject plan = b.byId("plans", w.getString("plan_id"));
        o.put("plan_name", plan == null ? "" : plan.getString("name"));
        return o;
    }

    void removeWarning(JSONObject w) {
        b.t("warnings").remove(w);
        List<String> logs = b.t("warning_logs").stream().filter(l -> l.getString("warning_id").equals(w.getString("id"))).map(l -> l.getString("id")).collect(Collectors.toList());
        b.t("warning_logs").removeIf(l -> logs.contains(l.getString("id")));
        b.t("messages").removeIf(m -> logs.contains(m.getString("warning_id")));
    }

    JSONObject delWarning(Req r, JSONObject u) {
        father(u);
        removeWarning(b.own("warnings", r.get("warning_id"), u, null));
        return new JSONObject();
    }

    JSONArray warningList(JSONObject u) {
        return new JSONArray(b.t("warnings").stream().filter(w -> w.getString("company_id").equals(u.getString("company_id")))
                .sorted(Comparator.comparingLong((JSONObject w) -> num(w.getString("id"))).reversed()).map(this::warningOut).collect(Collectors.toList()));
    }

    JSONArray warningLogs(Req r, JSONObject u) {
        return page(b.t("warning_logs").stream().filter(l -> l.getString("company_id").equals(u.getString("company_id")))
                .sorted(Comparator.comparingLong((JSONObject l) -> num(l.getString("id"))).reversed())
                .map(l -> pick(l, "id", "warning_id", "warning_name", "plan_name", "from", "to")).collect(Collectors.toList()), r);
    }

    JSONObject warningLog(String id, JSONObject u) {
        JSONObject log = b.byId("warning_logs", id);
        if (log == null || !log.getString("company_id").equals(u.getString("company_id"))) throw new Fail(404, "预警报告不存在");
        return log;
    }

    List<JSONObject> logItems(JSONObject log) {
        List<JSONObject> items = new ArrayList<>();
        for (Object id : log.getJSONArray("items")) {
            JSONObject i = b.byId("items", (String) id);
            if (i != null) items.add(i);
        }
        return items;
    }

    JSONObject getWarning(Req r, JSONObject u) {
        JSONObject log = warningLog(r.get("warning_log_id"), u), plan = b.byId("plans", log.getString("plan_id"));
        List<JSONObject> items = logItems(log);
        items.sort(Comparator.comparing((JSONObject i) -> i.getString("datetime")));
        JSONObject byHour = new JSONObject(true);
        for (JSONObject i : items) {
            JSONObject o = b.itemOut(i, plan, u);
            o.put("user_name", i.getString("username"));
            ((JSONArray) byHour.computeIfAbsent(i.getString("datetime").substring(0, 13) + ":00", k -> new JSONArray())).add(o);
        }
        String first = items.isEmpty() ? "" : "首发：" + items.get(0).getString("source") + " " + items.get(0).getString("datetime") + " "
                + items.get(0).getString("title").replaceAll("<[^>]*>", "");
        return obj("plan", obj("name", log.getString("plan_name"), "first", first), "warning", byHour);
    }

    // ---- WeChat OAuth (api.weixin.qq.com) ----

    /** code → access_token and an open id made from the code; access_token + openid → the user's WeChat profile. */
    JSONObject wechatOAuth(String path, Req r) {
        JSONObject tokens = b.db.getJSONObject("wx_tokens");
        if (path.endsWith("access_token")) {
            String code = r.get("code");
            if (code.isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
            // Any non-empty code is accepted, may be used again, and always maps to the same
            // openid. WeChat takes each code once, for a few minutes, and gives a user one openid
            // whatever code they sign in with.
            String openId = "o" + Backend.md5("openid:" + code).substring(0, 27), token = Backend.md5(UUID.randomUUID().toString());
            tokens.put(token, openId);
            return obj("access_token", token, "expires_in", 7200, "refresh_token", Backend.md5(token), "openid", openId, "scope", "snsapi_userinfo",
                    "unionid", "u" + openId.substring(1));
        }
        // Tokens are kept with no end, although expires_in says 7200 seconds. WeChat refuses an
        // access_token after that time.
        String openId = tokens.getString(r.get("access_token"));
        if (openId == null || !openId.equals(r.get("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        // Apart from openid and nickname, every user gets the same fixed profile. WeChat returns
        // each user's own nickname, sex, region and avatar.
        return obj("openid", openId, "nickname", "微信用户" + openId.substring(1, 5), "sex", 1, "language", "zh_CN", "province", "上海", "city", "上海",
                "country", "中国", "headimgurl", Backend.HOST + "/public/static/images/20190411130735.jpg", "privilege", new JSONArray(), "unionid", "u" + openId.substring(1));
    }
}
