/*
 * Stand-in for the app's web back end (not reachable here): written from the app's calls. This
 * file is the endpoint logic of ApiInterface (and the upload gateway's file/token and file/success),
 * answering in the shapes of the app's models as its Gson (LOWER_CASE_WITH_UNDERSCORES) maps them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static stubs.server.StubServer.BAD_REQUEST;
import static stubs.server.StubServer.BAD_TOKEN;
import static stubs.server.StubServer.NOT_FOUND;

class Backend {
    private final StubServer s;

    Backend(StubServer s) {
        this.s = s;
    }

    void register() {
        s.routes.put("/user/getUserId", this::userId);
        s.routes.put("/update/check", this::update);
        s.routes.put("/push/setToken", c -> put("push_tokens", user(c), c.body, "platform", "token"));
        s.routes.put("/client/run", this::clientRun);
        s.routes.put("/app/config", this::appConfig);
        s.routes.put("/feedback/submit", this::feedback);
        s.routes.put("/file/token", this::fileToken);
        s.routes.put("/file/success", this::fileSuccess);
        s.routes.put("/recommend/list", this::recommend);
        s.routes.put("/recommend/install/list", c -> items(visible(c, "install", "os", str(c.base, "os"))));
        s.routes.put("/recommend/keep/family/list", c -> items(visible(c, "family", null, null)));
        s.routes.put("/i18nText/allLangText", c -> s.content.get("i18n"));
        s.routes.put("/recommend/video/category/list", c -> items(visible(c, "video_categories", null, null)));
        s.routes.put("/recommend/video/list", this::videoList);
        s.routes.put("/recommend/video/report", c -> report(c, "id", "video_reports", "type", "report_type"));
        s.routes.put("/recommend/video/player/error/report", c -> report(c, "vedio_id", "player_errors", "error_code"));
        s.routes.put("/favorite/add", c -> favorite(c, false));
        s.routes.put("/favorite/del", c -> favorite(c, true));
        s.routes.put("/favorite/list", this::favoriteList);
        s.routes.put("/favorite/video/list", this::favoriteVideos);
        s.routes.put("/hot_app/list", c -> items(visible(c, "hot_apps", "_type", str(c.body, "type"))));
        s.routes.put("/qr_code/scan", this::qrScan);
        s.routes.put("/game/category/list", this::gameCategories);
        s.routes.put("/game/list", c -> gameCategory(c, find(s.content.getAsJsonArray("game_categories"), "category_id", need(c.body, "category_id")), page(c.body)));
    }

    /** ResponseUser {user_id, token}: one user and token per device id (base.device_id, else guid). */
    private JsonElement userId(StubServer.Call c) throws StubServer.ApiError {
        String device = str(c.base, "device_id") != null ? str(c.base, "device_id") : need(c.base, "guid");
        JsonObject users = s.section("users"), tokens = s.section("tokens");
        JsonObject u = users.getAsJsonObject(device);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("user_id", String.valueOf(100001 + users.size()));
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            users.add(device, u);
            tokens.addProperty(u.get("token").getAsString(), u.get("user_id").getAsString());
        }
        return u;
    }

    /** VersionModel: the caller's version code (base.app_version) against the latest one in data.json. */
    private JsonElement update(StubServer.Call c) {
        JsonObject latest = s.content.getAsJsonObject("update");
        long mine = c.base.has("app_version") ? c.base.get("app_version").getAsLong() : 0;
        boolean force = mine < latest.get("force_below").getAsLong();
        JsonObject v = new JsonObject();
        v.add("version", latest.get("version"));
        v.add("comment", latest.get("comment"));
        v.addProperty("is_lastest", mine >= latest.get("version_code").getAsLong());
        v.addProperty("force_update", force);
        v.add("update_type", latest.get("update_type"));
        v.addProperty("force_type", force ? 1 : 0);
        return v;
    }

    private JsonElement clientRun(StubServer.Call c) throws StubServer.ApiError {
        JsonObject runs = s.section("client_runs");
        String uid = user(c);
        JsonObject r = runs.has(uid) ? runs.getAsJsonObject(uid) : new JsonObject();
        r.addProperty("count", r.has("count") ? r.get("count").getAsInt() + 1 : 1);
        r.addProperty("last", System.currentTimeMillis());
        r.add("base", c.base);
        runs.add(uid, r);
        return null;
    }

    /** ResponseAppConfigModel {items: [{key, value}]} from the switches in data.json. */
    private JsonElement appConfig(StubServer.Call c) {
        JsonArray items = new JsonArray();
        for (String k : s.content.getAsJsonObject("app_config").keySet()) {
            JsonObject i = new JsonObject();
            i.addProperty("key", k);
            i.addProperty("value", s.content.getAsJsonObject("app_config").get(k).getAsString());
            items.add(i);
        }
        return items(items);
    }

    /** FeedbackModel {content, contact_info, questions, attach}; an attach on this server must be an upload. */
    private JsonElement feedback(StubServer.Call c) throws StubServer.ApiError {
        need(c.body, "content");
        String attach = str(c.body, "attach");
        if (attach != null && attach.startsWith(c.host + "/") && !s.section("uploads").has(attach.substring(c.host.length() + 1)))
            throw new StubServer.ApiError(NOT_FOUND, "unknown attachment " + attach);
        JsonObject f = c.body.deepCopy();
        f.addProperty("user_id", c.userId);
        f.addProperty("time", System.currentTimeMillis());
        s.list("feedback").add(f);
        return null;
    }

    /**
     * ResponseTokenModel {bucket, domain, exist, path, expire (ms), token} for RequestTokenModel
     * {name, file_key, apply_token}; the upload goes to domain + "/" + path on this server.
     */
    private JsonElement fileToken(StubServer.Call c) throws StubServer.ApiError {
        String key = need(c.body, "file_key").toUpperCase(), name = str(c.body, "name");
        String path = "common_dev/" + key + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        JsonObject t = new JsonObject();
        t.addProperty("bucket", "common_dev");
        t.addProperty("domain", c.host);
        t.addProperty("exist", 0);
        for (String p : s.section("uploads").keySet()) {
            if (s.section("uploads").getAsJsonObject(p).get("file_key").getAsString().equalsIgnoreCase(key)) {
                t.addProperty("exist", 1);
                path = p;
            }
        }
        t.addProperty("path", path);
        if ("1".equals(str(c.body, "apply_token"))) {
            long expire = System.currentTimeMillis() + 3600_000L;
            String token = UUID.randomUUID().toString().replace("-", "");
            s.section("upload_tokens").addProperty(token, expire);
            t.addProperty("expire", expire);
            t.addProperty("token", token);
        }
        return t;
    }

    /** RequestFileModel {content: [{file_key, path}]}: confirms uploads that arrived with that content. */
    private JsonElement fileSuccess(StubServer.Call c) throws StubServer.ApiError {
        JsonArray files = c.body.has("content") ? c.body.getAsJsonArray("content") : new JsonArray();
        if (files.size() == 0) throw new StubServer.ApiError(BAD_REQUEST, "content missing");
        for (JsonElement e : files) {
            JsonObject up = s.section("uploads").getAsJsonObject(String.valueOf(str(e.getAsJsonObject(), "path")));
            if (up == null || !up.get("file_key").getAsString().equalsIgnoreCase(str(e.getAsJsonObject(), "file_key")))
                throw new StubServer.ApiError(NOT_FOUND, "no upload " + e);
        }
        for (JsonElement e : files) s.section("uploads").getAsJsonObject(str(e.getAsJsonObject(), "path")).addProperty("confirmed", true);
        return null;
    }

    /** RecommentModel {recommend_type, video_items, game_items} for RecommentPosModel {recommend_pos}. */
    private JsonElement recommend(StubServer.Call c) throws StubServer.ApiError {
        JsonObject pos = s.content.getAsJsonObject("recommend").getAsJsonObject(need(c.body, "recommend_pos"));
        if (pos == null) throw new StubServer.ApiError(NOT_FOUND, "unknown recommend_pos");
        int type = pos.get("recommend_type").getAsInt(), n = pos.get("count").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("recommend_type", type);
        r.add("video_items", slice(type == 1 ? videos(c, null, null) : new JsonArray(), 0, n));
        r.add("game_items", slice(type == 2 ? visible(c, "games", null, null) : new JsonArray(), 0, n));
        return r;
    }

    /**
     * VedioPageModel {page, next_page, items, video_detail, game_items, game_pos} for VedioRequestBody
     * {category_id, id, page, client_page, need_detail}. With an id the items are the others of its
     * category; next_page equals page on the last page.
     */
    private JsonElement videoList(StubServer.Call c) throws StubServer.ApiError {
        String cat = str(c.body, "category_id"), id = str(c.body, "id");
        JsonObject detail = id == null ? null : find(s.content.getAsJsonArray("videos"), "id", id);
        if (cat == null && detail != null) cat = str(detail, "category_id");
        if (cat != null) find(s.content.getAsJsonArray("video_categories"), "category_id", cat);
        int page = page(c.body), size = s.content.get("page_size").getAsInt();
        JsonArray all = videos(c, cat, id);
        JsonObject r = new JsonObject();
        r.addProperty("page", page);
        r.addProperty("next_page", page * size < all.size() ? page + 1 : page);
        r.add("items", slice(all, (page - 1) * size, size));
        if (detail != null && "1".equals(str(c.body, "need_detail"))) r.add("video_detail", detail);
        if (id == null) {
            JsonObject feed = s.content.getAsJsonObject("video_feed");
            r.add("game_items", slice(visible(c, "games", null, null), 0, feed.get("game_count").getAsInt()));
            r.add("game_pos", feed.get("game_pos"));
        }
        return r;
    }

    /** VedioReportBody {id, type, report_type} / VedioErrorBody {vedio_id, error_code}: the video must exist; reported videos leave that user's lists. */
    private JsonElement report(StubServer.Call c, String idKey, String section, String... fields) throws StubServer.ApiError {
        String uid = user(c);
        find(s.content.getAsJsonArray("videos"), "id", need(c.body, idKey));
        JsonObject r = pick(c.body, fields);
        r.addProperty("id", str(c.body, idKey));
        r.addProperty("user_id", uid);
        r.addProperty("time", System.currentTimeMillis());
        s.list(section).add(r);
        return null;
    }

    /**
     * favorite/add (RequestAddImageModel {ids: [{id, type}]}) and favorite/del (RequestDeleteImageModel
     * {ids: [{id, type, ...}]}); type 2 is a video, 1 (or unset) an image. Each change is appended to
     * the user's log; the reply is {sequence} = the log length, as VideoFavTaskMgr reads it.
     */
    private JsonElement favorite(StubServer.Call c, boolean del) throws StubServer.ApiError {
        String uid = user(c);
        JsonArray ids = c.body.has("ids") ? c.body.getAsJsonArray("ids") : new JsonArray();
        if (ids.size() == 0) throw new StubServer.ApiError(BAD_REQUEST, "ids missing");
        for (JsonElement e : ids) item(favType(e.getAsJsonObject()), need(e.getAsJsonObject(), "id"));
        JsonArray log = favLog(uid);
        for (JsonElement e : ids) {
            int type = favType(e.getAsJsonObject());
            String id = str(e.getAsJsonObject(), "id");
            if (current(log, type, id) == del) {
                JsonObject ch = new JsonObject();
                ch.addProperty("id", id);
                ch.addProperty("type", type);
                ch.addProperty("delete_flag", del ? 1 : 0);
                ch.addProperty("create_time", System.currentTimeMillis());
                log.add(ch);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("sequence", log.size());
        return r;
    }

    /** FavoriteModel {list: [Image {id, type, create_time, urls, ...}]}, newest first, for RequestFavoriteImageModel {page, page_size, type}. */
    private JsonElement favoriteList(StubServer.Call c) throws StubServer.ApiError {
        JsonArray log = favLog(user(c)), list = new JsonArray();
        int type = c.body.has("type") ? c.body.get("type").getAsInt() : 1;
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject ch = log.get(i).getAsJsonObject();
            String id = ch.get("id").getAsString();
            if (ch.get("type").getAsInt() == type && ch.get("delete_flag").getAsInt() == 0 && lastIndex(log, type, id) == i) {
                JsonObject img = item(type, id).deepCopy();
                img.addProperty("type", type);
                img.add("create_time", ch.get("create_time"));
                list.add(img);
            }
        }
        int size = c.body.has("page_size") ? c.body.get("page_size").getAsInt() : 30;
        JsonObject r = new JsonObject();
        r.add("list", slice(list, (page(c.body) - 1) * size, size));
        return r;
    }

    /** VedioFavSeqModel {sequence, next_sequence, items: [{create_time, id, video_item, type, delete_flag}]}: video changes after SequenceBody.sequence. */
    private JsonElement favoriteVideos(StubServer.Call c) throws StubServer.ApiError {
        JsonArray log = favLog(user(c)), items = new JsonArray();
        int seq = c.body.has("sequence") ? (int) Math.min(c.body.get("sequence").getAsLong(), log.size()) : 0, next = seq;
        for (; next < log.size() && items.size() < s.content.get("page_size").getAsInt(); next++) {
            JsonObject ch = log.get(next).getAsJsonObject().deepCopy();
            if (ch.get("type").getAsInt() != 2) continue;
            ch.add("video_item", item(2, ch.get("id").getAsString()));
            // Only the latest change of a video in one reply: the app applies removals before additions.
            for (int i = 0; i < items.size(); i++) if (str(items.get(i).getAsJsonObject(), "id").equals(str(ch, "id"))) items.remove(i--);
            items.add(ch);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) newestFirst.add(items.get(i));
        JsonObject r = new JsonObject();
        r.addProperty("sequence", seq);
        r.addProperty("next_sequence", next);
        r.add("items", newestFirst);
        return r;
    }

    /** QRCodeScanBody {ip, port, cid, type}: kept per cid. */
    private JsonElement qrScan(StubServer.Call c) throws StubServer.ApiError {
        JsonObject scan = pick(c.body, "ip", "port", "type");
        scan.addProperty("user_id", c.userId);
        scan.addProperty("time", System.currentTimeMillis());
        s.section("qr_scans").add(need(c.body, "cid"), scan);
        return null;
    }

    /** GameCenterCategoryList {banner_items, category_items: [CategoryItems with their first page]}, categories paged by GameCenterCategoryListRequest.page. */
    private JsonElement gameCategories(StubServer.Call c) throws StubServer.ApiError {
        JsonArray cats = s.content.getAsJsonArray("game_categories"), out = new JsonArray();
        int size = s.content.get("page_size").getAsInt(), page = page(c.body);
        for (JsonElement e : slice(cats, (page - 1) * size, size)) out.add(gameCategory(c, e.getAsJsonObject(), 1));
        JsonObject r = new JsonObject();
        r.add("banner_items", visible(c, "banners", null, null));
        r.add("category_items", out);
        return r;
    }

    /** CategoryItems {category_id, style, category_name, page, next_page, game_items} for one page. */
    private JsonObject gameCategory(StubServer.Call c, JsonObject cat, int page) {
        JsonArray games = visible(c, "games", "_category", str(cat, "category_id"));
        int size = s.content.get("page_size").getAsInt();
        JsonObject r = cat.deepCopy();
        r.addProperty("page", page);
        r.addProperty("next_page", page * size < games.size() ? page + 1 : page);
        r.add("game_items", slice(games, (page - 1) * size, size));
        return r;
    }

    // ---- helpers ----

    private String user(StubServer.Call c) throws StubServer.ApiError {
        if (c.userId == null) throw new StubServer.ApiError(BAD_TOKEN, "invalid token");
        return c.userId;
    }

    private JsonElement put(String section, String key, JsonObject body, String... fields) throws StubServer.ApiError {
        need(body, fields[fields.length - 1]);
        JsonObject r = pick(body, fields);
        r.addProperty("time", System.currentTimeMillis());
        s.section(section).add(key, r);
        return null;
    }

    /** data.json list entries for the caller's app_lang (entries with "_langs" only for those), and whose key equals value if given. */
    private JsonArray visible(StubServer.Call c, String list, String key, String value) {
        JsonArray out = new JsonArray();
        String lang = str(c.base, "app_lang");
        for (JsonElement e : s.content.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            boolean shown = !o.has("_langs");
            for (JsonElement l : o.has("_langs") ? o.getAsJsonArray("_langs") : new JsonArray()) shown |= l.getAsString().equals(lang);
            if (shown && (key == null || value == null || value.equals(str(o, key)))) out.add(o);
        }
        return out;
    }

    /** Videos for the caller, optionally of one category, without one id and without those the user reported. */
    private JsonArray videos(StubServer.Call c, String cat, String without) {
        List<String> reported = new ArrayList<>();
        for (JsonElement e : s.list("video_reports"))
            if (String.valueOf(c.userId).equals(str(e.getAsJsonObject(), "user_id"))) reported.add(str(e.getAsJsonObject(), "id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : visible(c, "videos", cat == null ? null : "category_id", cat)) {
            String id = str(e.getAsJsonObject(), "id");
            if (!id.equals(without) && !reported.contains(id)) out.add(e);
        }
        return out;
    }

    private JsonObject item(int type, String id) throws StubServer.ApiError {
        return find(s.content.getAsJsonArray(type == 2 ? "videos" : "images"), "id", id);
    }

    private JsonArray favLog(String uid) {
        JsonObject favs = s.section("favorites");
        if (!favs.has(uid)) favs.add(uid, new JsonArray());
        return favs.getAsJsonArray(uid);
    }

    private static int favType(JsonObject o) {
        return o.has("type") && o.get("type").getAsInt() != 0 ? o.get("type").getAsInt() : 1;
    }

    private static int lastIndex(JsonArray log, int type, String id) {
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject ch = log.get(i).getAsJsonObject();
            if (ch.get("type").getAsInt() == type && ch.get("id").getAsString().equals(id)) return i;
        }
        return -1;
    }

    private static boolean current(JsonArray log, int type, String id) {
        int i = lastIndex(log, type, id);
        return i >= 0 && log.get(i).getAsJsonObject().get("delete_flag").getAsInt() == 0;
    }

    private static JsonObject find(JsonArray list, String key, String value) throws StubServer.ApiError {
        for (JsonElement e : list) if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        throw new StubServer.ApiError(NOT_FOUND, "unknown " + key + " " + value);
    }

    private static JsonObject items(JsonArray a) {
        JsonObject r = new JsonObject();
        r.add("items", a);
        return r;
    }

    private static JsonArray slice(JsonArray a, int from, int n) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(a.size(), from + n); i++) out.add(a.get(i));
        return out;
    }

    private static JsonObject pick(JsonObject o, String... fields) {
        JsonObject r = new JsonObject();
        for (String f : fields) if (o.has(f)) r.add(f, o.get(f));
        return r;
    }

    private static int page(JsonObject body) {
        String p = str(body, "page");
        return p == null ? 1 : Math.max(1, Integer.parseInt(p));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject o, String key) throws StubServer.ApiError {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new StubServer.ApiError(BAD_REQUEST, key + " missing");
        return v;
    }

    static String sha256(byte[] b) {
        try {
            return String.format("%064x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-256").digest(b)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
