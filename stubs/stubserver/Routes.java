// Stand-in for the app's HTTP server: the API paths of dranora.cn.taiji.utils.NetUtils and how each is answered.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

class Routes {
    static final Map<String, Handler> MAP = new HashMap<>();
    static final String PHONE = "^1[3-9]\\d{9}$", PAID = "已付款", UNPAID = "待付款";
    static final String[] PERMITS = {"BusinessLicensePic", "OrganizationalPic", "CorporateCardZ", "CorporateCardH",
            "CorporateCardF", "AppointmentPic", "AppointmentCardZ", "AppointmentCardH", "AppointmentCardF"};

    static void put(String path, Handler h) {
        MAP.put(path, h);
    }

    static {
        // ---- member ----
        put("/api/Member/Login", r -> {
            JSONObject u = has(r, "UserName") ? find("users", "Phone", s(r, "UserName")) : null;
            if (u == null) {
                return fail("账号错误");
            }
            if (!u.optString("Pwd").equals(s(r, "Pwd"))) {
                return fail("密码错误");
            }
            JSONObject t = find("users", "ID", tokens.get(s(r, "Token")));
            for (String k : new String[]{"OpenIDQQ", "OpenIDWX"}) {
                if (t != null && t != u && t.has(k)) {
                    u.put(k, t.remove(k));
                }
            }
            return login(u);
        });
        put("/api/Member/OAuthLogin", r -> {
            String k = "OpenID" + s(r, "Type"), oid = s(r, "openID");
            JSONObject me = find("users", "ID", tokens.get(s(r, "Token"))), u = find("users", k, oid);
            if (me != null) {
                if (u != null) {
                    u.remove(k);
                }
                u = me.put(k, oid);
            } else if (u == null) {
                u = newUser(s(r, "PhotoUrl")).put(k, oid).put("NickName", s(r, "NickName")).put("IsPerfect", 0);
            }
            return login(u);
        });
        put("/api/Member/Register", r -> {
            if (find("users", "Phone", s(r, "Phone")) != null) {
                return fail("该手机号已注册");
            }
            checkSms(r);
            newUser("").put("Phone", s(r, "Phone")).put("Pwd", s(r, "Pwd")).put("NickName", s(r, "Phone"))
                    .put("DefaultRole", i(r, "Role"));
            return ok(null);
        });
        put("/api/Member/ModifyPwd", r -> {
            checkSms(r);
            JSONObject u = user(r) != null ? user(r) : need("users", "Phone", s(r, "Phone"), "该手机号未注册");
            if (!eq(u, "Phone", s(r, "Phone"))) {
                return fail("手机号与账号不符");
            }
            if (r.params.containsKey("OldPwd") && !eq(u, "Pwd", s(r, "OldPwd"))) {
                return fail("原密码错误");
            }
            u.put("Pwd", s(r, "Pwd"));
            return ok(null);
        });
        put("/api/Member/ChangePhone", r -> {
            JSONObject u = me(r);
            checkSms(r);
            if (find("users", "Phone", s(r, "Phone")) != null) {
                return fail("该手机号已注册");
            }
            u.put("Phone", s(r, "Phone"));
            return ok(null);
        });
        put("/api/Member/GetPersonInfo", r -> ok(cp(me(r)).put("CustomerID", id(me(r)))));
        put("/api/Member/ModifyPersonInfo", r -> {
            JSONObject u = me(r);
            if (has(r, "NickName") && has(r, "CustomerName") && r.params.containsKey("Sex")) {
                u.put("IsPerfect", 1);
            }
            set(u, r, "CustomerName", "NickName", "Manifesto", "TeachArea");
            for (String k : new String[]{"Height", "Weight", "Sex"}) {
                if (r.params.containsKey(k)) {
                    u.put(k, i(r, k));
                }
            }
            if (r.params.containsKey("Abstract")) {
                u.put("CustomerMemo", s(r, "Abstract"));
            }
            if (has(r, "Pic")) {
                u.put("Pic", url(s(r, "Pic")));
            }
            if (has(r, "ProvinceID")) {
                JSONObject p = find("provinces", "ID", i(r, "ProvinceID")), c = find("cities", "Id", i(r, "CityID"));
                u.put("ProvinceID", i(r, "ProvinceID")).put("ProvinceName", p == null ? "" : p.optString("Province"))
                        .put("CityID", i(r, "CityID")).put("CityName", c == null ? "" : c.optString("Name"));
            }
            return ok(null);
        });
        put("/api/Member/Suggestion", r -> keep("suggestions", r, "Content"));
        put("/api/Member/GetRole", r -> ok(o("DefaultRole", me(r).optInt("DefaultRole"))));
        put("/api/Member/ModifyRole", r -> {
            me(r).put("DefaultRole", i(r, "Role"));
            return ok(null);
        });
        put("/api/Member/UpdateLocation", r -> {
            me(r).put("Lat", d(r, "Lat")).put("Lng", d(r, "Lng"));
            return ok(null);
        });
        put("/api/Member/GetShareInfo", r -> ok(o("InviteUrl", base + "/page/invite/" + id(me(r)))));
        put("/api/App/CheckVersion", r -> ok(seed.getJSONObject("version")));

        // ---- codes (lower-case envelope) ----
        put("/api/Sms/GetPhotoCode", r -> {
            String id = String.valueOf(next()), c = code(1000, 9000);
            codes.put("img" + id, c);
            return lowerCaseAnswer(true, "", o("ID", id, "Base64StringImage", java.util.Base64.getEncoder().encodeToString(png(c, 100, 40))));
        });
        put("/api/Sms/GetRegisterCode", r -> sms(r, true, false));
        put("/api/Sms/GetPwdCode", r -> sms(r, true, true));
        put("/api/Sms/GetCode", r -> sms(r, false, false));

        // ---- uploads ----
        put("/api/Upload/UploadPic", r -> {
            if (r.files.isEmpty()) {
                return fail("请选择图片");
            }
            String n = save(r, 0);
            return ok(o("ImgUri", n, "ThumImgUri", n, "WebSiteUri", base + "/files/"));
        });
        put("/api/Upload/UploadPhotos", r -> {
            JSONArray a = new JSONArray();
            for (int k = 0; k < r.files.size(); k++) {
                a.put(url(save(r, k)));
            }
            return a.length() == 0 ? fail("请选择图片") : ok(a);
        });

        // ---- messages ----
        put("/api/Message/Send", r -> {
            JSONObject to = need("users", "ID", s(r, "CustomerId"), "用户不存在");
            add("messages", o("ID", next(), "From", id(me(r)), "To", id(to), "Content", s(r, "Content"), "SendTime", now(T), "Read", 0));
            return ok(null);
        });
        put("/api/Message/GetList", r -> {
            String u = id(me(r));
            Map<String, JSONObject> m = new LinkedHashMap<>();
            for (JSONObject x : newest(rows("messages", x -> eq(x, "From", u) || eq(x, "To", u)))) {
                String other = x.optString(eq(x, "From", u) ? "To" : "From");
                JSONObject c = m.get(other), w = who(other);
                if (c == null) {
                    m.put(other, c = o("FromCustomerID", other, "FromCustomerName", name(w), "GroupID", other, "Pic", w.optString("Pic"),
                            "Content", x.optString("Content"), "SendTime", x.optString("SendTime"), "Count", 0));
                }
                if (eq(x, "To", u) && x.optInt("Read") == 0) {
                    c.put("Count", c.optInt("Count") + 1);
                }
            }
            return ok(page(new ArrayList<>(m.values()), r));
        });
        put("/api/Message/Delete", r -> {
            String u = id(me(r)), other = s(r, "CustomerID");
            rowsOf("messages").removeAll(rows("messages", x -> between(x, u, other)));
            return ok(null);
        });
        put("/api/Message/GetDetail", r -> {
            JSONObject u = me(r);
            return ok(page(rows("messages", x -> between(x, id(u), s(r, "CustomerID"))), r, x -> {
                JSONObject f = who(x.optString("From"));
                if (eq(x, "To", id(u))) {
                    x.put("Read", 1);
                }
                return o("Content", x.optString("Content"), "SendTime", x.optString("SendTime"), "FromCustomerID", x.optString("From"),
                        "FromCustomerName", name(f), "ToCustomerName", name(who(x.optString("To"))), "Pic", f.optString("Pic"),
                        "MyPic", u.optString("Pic"), "IsBoxer", f.optInt("IsBoxer"), "IsSuccessor", f.optInt("IsSuccessor"));
            }));
        });

        // ---- home, areas, jobs ----
        put("/api/Home/GetCarousel", r -> carousel(r, 0));
        put("/api/Area/GetProvinces", r -> ok(new JSONArray(rowsOf("provinces"))));
        put("/api/Area/GetCities", r -> ok(new JSONArray(rows("cities", c -> c.optInt("ProvinceID") == i(r, "ProvinceID")))));
        put("/api/Job/GetList", r -> ok(page(rowsOf("recruits"), r)));
        put("/api/Job/Apply", r -> {
            need("recruits", "ID", i(r, "RecruitID"), "职位不存在");
            return keep("jobApplies", r, "RecruitID", "CustomerName", "Diploma", "JobYear", "Memo", "Phone", "Address", "Sex");
        });

        // ---- news and matches ----
        put("/api/News/GetList", r -> ok(page(rows("news", n -> i(r, "NewsType") <= 0 || n.optInt("Type") == i(r, "NewsType")), r, n -> news(n, r))));
        put("/api/News/GetDetail", r -> ok(news(need("news", "ID", i(r, "ID"), "资讯不存在"), r)));
        put("/api/News/GetCommentList", r -> comments("news", i(r, "ID"), r));
        put("/api/News/Comment", r -> comment("news", need("news", "ID", i(r, "ID"), "资讯不存在").opt("ID"), r));
        put("/api/News/ApplyMatch", r -> {
            keep("matchApplies", r, "Phone", "UserName", "Email", "CompetitionID", "Subject");
            return link(r, "match", i(r, "CompetitionID"), true);
        });

        // ---- articles (PostCategory 1) and circle posts (2); replies have a ParentID ----
        put("/api/Post/GetList", r -> {
            JSONObject u = user(r);
            if (i(r, "IsReply") == 1) {
                List<JSONObject> l = newest(rows("posts", x -> eq(x, "ParentID", i(r, "ParentID"))));
                return ok(page(l, r, x -> reply(x, u).put("total", l.size()).put("num", l.size())));
            }
            List<JSONObject> v = new ArrayList<>();
            for (JSONObject x : newest(rows("posts", x -> x.optInt("ParentID") == 0 && x.optInt("PostCategory") == i(r, "PostCategory")
                    && (!has(r, "CustomerID") || eq(x, "CustomerID", s(r, "CustomerID")))
                    && (!s(r, "OrderStr").equals("My") || eq(x, "CustomerID", id(u)))
                    && (!s(r, "OrderStr").equals("Concern") || relations.contains("ft:" + id(u) + ":" + x.optString("CustomerID")))))) {
                v.add(post(x, r));
            }
            if (i(r, "ISTJ") == 1) {
                v.sort((a, b) -> b.optInt("LikesCount") + b.optInt("ReplyCount") - a.optInt("LikesCount") - a.optInt("ReplyCount"));
            } else if (has(r, "Lat")) {
                v.sort((a, b) -> Double.compare(a.optDouble("Distance"), b.optDouble("Distance")));
            }
            return ok(page(v, r));
        });
        put("/api/Post/GetDetail", r -> ok(post(need("posts", "ID", i(r, "ID"), "内容不存在"), r)));
        put("/api/Post/Send", r -> {
            add("posts", o("ID", next(), "ParentID", 0, "PostCategory", i(r, "PostCategory"), "CustomerID", id(me(r)),
                    "Title", s(r, "Title"), "Content", s(r, "Content"), "CreateTime", now(T), "Lat", d(r, "Lat"), "Lng", d(r, "Lng"),
                    "PicList", has(r, "PicLst") ? new JSONArray(s(r, "PicLst")) : new JSONArray(), "LikeIDs", new JSONArray()));
            return ok(null);
        });
        put("/api/Post/Comment", r -> {
            Object pid = need("posts", "ID", i(r, "ID"), "内容不存在").opt("ID");
            add("posts", o("ID", next(), "ParentID", pid, "PostCategory", i(r, "PostCategory"), "CustomerID", id(me(r)),
                    "Content", s(r, "Content"), "CreateTime", now(T)));
            return ok(o("ReplyCount", rows("posts", x -> eq(x, "ParentID", pid)).size()));
        });
        put("/api/Post/Delete", r -> {
            JSONObject p = need("posts", "ID", i(r, "ID"), "内容不存在");
            if (!eq(p, "CustomerID", id(me(r)))) {
                return fail("只能删除自己发布的内容");
            }
            rowsOf("posts").removeAll(rows("posts", x -> x == p || eq(x, "ParentID", p.opt("ID"))));
            return ok(null);
        });
        put("/api/Post/Like", r -> {
            JSONArray l = need("posts", "ID", i(r, "ID"), "内容不存在").getJSONArray("LikeIDs");
            String u = id(me(r));
            if (indexOf(l, u) < 0) {
                l.put(u);
            } else {
                l.remove(indexOf(l, u));
            }
            return ok(null);
        });

        // ---- videos and video orders ----
        put("/api/Video/GetList", r -> ok(page(rows("videos", v -> (!has(r, "VideoType") || v.optInt("VideoType") == i(r, "VideoType"))
                && (i(r, "MartialClubID") <= 0 || v.optInt("MartialClubID") == i(r, "MartialClubID") && v.optInt("VideoType") == 0)
                && v.optString("VideoTitle").contains(s(r, "strWhere"))), r)));
        put("/api/Video/Play", r -> {
            JSONObject v = need("videos", "ID", i(r, "VideoID"), "视频不存在"), u = user(r);
            v.put("PlayTimes", v.optInt("PlayTimes") + 1);
            boolean look = v.optDouble("Price", 0) <= 0 || !rows("videoOrders", x -> eq(x, "VideoID", v.opt("ID"))
                    && eq(x, "CustomerID", id(u)) && eq(x, "Status", PAID)).isEmpty();
            return ok(cp(v).put("IsLook", look ? 1 : 0));
        });
        put("/api/Video/GetSeriesList", r -> {
            JSONObject v = find("videos", "ID", i(r, "VideoID"));
            int pid = i(r, "ParentID") > 0 || v == null ? i(r, "ParentID") : v.optInt("ParentID");
            return ok(page(rows("videos", x -> x.optInt("VideoType") != 0 && x.optInt("ParentID") == pid && x.optInt("ID") != i(r, "VideoID")), r));
        });
        put("/api/Video/GetCommentList", r -> comments("video", i(r, "VideoID"), r));
        put("/api/Video/Comment", r -> comment("video", need("videos", "ID", i(r, "VideoID"), "视频不存在").opt("ID"), r));
        put("/api/VideoOrder/Create", r -> {
            JSONObject v = need("videos", "ID", i(r, "VideoID"), "视频不存在");
            long n = next();
            String no = "SP" + now("yyyyMMddHHmmss") + n;
            double price = v.optDouble("Price", 0);
            add("videoOrders", o("ID", n, "OrderNO", no, "CustomerID", id(me(r)), "VideoID", v.optString("ID"), "ParentID", v.optInt("ParentID"),
                    "VideoTitle", v.optString("VideoTitle"), "VideoImgUrl", v.optString("ImgUrl"), "TotalAmount", price, "PayAmount", price,
                    "PaymentID", i(r, "PaymentID"), "Status", UNPAID, "CreateTime", now(T)));
            return ok(o("OrderNO", no, "TotalAmount", price));
        });
        put("/api/VideoOrder/GetList", r -> {
            String u = id(me(r));
            return ok(page(newest(rows("videoOrders", x -> eq(x, "CustomerID", u)
                    && (i(r, "Status") < 0 || eq(x, "Status", i(r, "Status") == 1 ? PAID : UNPAID)))), r));
        });
        put("/api/VideoOrder/Delete", r -> drop("videoOrders", r));
        put("/api/VideoOrder/PayBalance", r -> pay(r, "videoOrders", UNPAID, PAID, "购买视频"));

        // ---- memorial halls and martial arts ----
        put("/api/Memorial/GetDetail", r -> ok(need("halls", "ID", i(r, "MemorialMuseumID"), "纪念馆不存在")));
        put("/api/Memorial/GetList", r -> ok(page(rows("halls", h -> (i(r, "MartialArtID") <= 0 || h.optInt("MartialArtID") == i(r, "MartialArtID"))
                && h.optString("CustomerName").contains(s(r, "strWhere"))), r)));
        put("/api/Memorial/GetArticleList", r -> ok(page(rows("hallArticles", a -> eq(a, "CustomerID", s(r, "CustomerID"))), r)));
        put("/api/Memorial/GetPhotoList", r -> ok(page(rows("hallPhotos", a -> eq(a, "CustomerID", s(r, "CustomerID"))), r)));
        put("/api/Memorial/Apply", r -> keep("hallApplies", r, "Phone", "UserName", "Email", "MemoriaPersonlID"));
        put("/api/Memorial/GetDonors", r -> {
            List<JSONObject> l = rows("donors", a -> a.optInt("MemorialMuseumID") == i(r, "MemorialMuseumID"));
            l.sort((a, b) -> b.optInt("IsOriginator") - a.optInt("IsOriginator"));
            return ok(new JSONArray(l));
        });
        put("/api/MartialArt/GetList", r -> ok(page(rowsOf("inherits"), r)));
        put("/api/MartialArt/GetDetail", r -> ok(need("inherits", "ID", i(r, "MartialArtID"), "拳种不存在")));

        // ---- teachers (users with IsBoxer=1) ----
        put("/api/Teacher/GetList", r -> ok(page(teachers(r, u -> u.optInt("IsBoxer") == 1), r)));
        put("/api/Teacher/GetRecommendList", r -> ok(page(teachers(r, u -> u.optInt("IsBoxer") == 1 && u.optInt("IsTJ") == 1), r)));
        put("/api/Teacher/GetNearbyList", r -> ok(page(teachers(r, u -> u.optInt("IsBoxer") == (has(r, "IsBoxer") ? i(r, "IsBoxer") : 1)
                && u != user(r)
                && name(u).contains(s(r, "Query"))
                && (i(r, "MartialArtID") <= 0 || u.optInt("MartialArtID") == i(r, "MartialArtID"))
                && region(r, u.optInt("ProvinceID"))
                && (i(r, "MartialClubID") <= 0 || eq(u, "MartialClubID", i(r, "MartialClubID")))), r,
                u -> has(r, "MartialClubID") ? u : u.put("Pic", u.optString("Pic").replace(base + "/files/", "")))));//lists put BASE_IMAGE_URL in front
        put("/api/Teacher/GetFollowList", r -> {
            String me = id(me(r));
            return ok(page(teachers(r, u -> relations.contains("ft:" + me + ":" + id(u)) && name(u).contains(s(r, "Query"))), r));
        });
        put("/api/Teacher/GetDetail", r -> {
            JSONObject t = need("users", "ID", s(r, "CustomerID"), "拳师不存在"), h = find("halls", "CustomerID", id(t)),
                    c = find("sites", "ID", t.optString("MartialClubID"));
            return ok(withDistance(t, r).put("CustomerID", id(t)).put("IsFollow", linked("ft", user(r), id(t)))
                    .put("InheritCount", rows("users", u -> eq(u, "MasterID", id(t))).size())
                    .put("MartialClubName", c == null ? "" : c.optString("MartialClubName"))
                    .put("Province", t.optString("ProvinceName")).put("City", t.optString("CityName"))
                    .put("IsMemorial", h == null ? 0 : h.optInt("ID")));
        });
        put("/api/Teacher/Follow", r -> link(r, "ft", need("users", "ID", s(r, "CustomerID"), "拳师不存在").optString("ID"), true));
        put("/api/Teacher/Unfollow", r -> link(r, "ft", s(r, "CustomerID"), false));
        put("/api/Teacher/GetVideoList", r -> ok(page(rows("videos", v -> v.optInt("VideoType") == 0 && eq(v, "CustomerID", s(r, "CustomerID"))), r)));
        put("/api/Teacher/GetMasters", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t = find("users", "ID", s(r, "CustomerID")); t != null && a.length() < 20; ) {
                t = find("users", "ID", t.optString("MasterID"));
                if (t != null) {
                    a.put(cp(t).put("CustomerID", id(t)));
                }
            }
            return ok(a);
        });
        put("/api/Teacher/GetDisciples", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : rows("users", u -> eq(u, "MasterID", s(r, "CustomerID")))) {
                a.put(cp(u).put("CustomerID", id(u)).put("row_number", a.length() + 1));
            }
            return ok(a);
        });
        put("/api/Teacher/GetApplyNotice", r -> ok(seed.getJSONObject("notice")));
        put("/api/Teacher/GetApply", r -> {
            JSONObject a = find("teacherApplies", "CustomerID", id(me(r)));
            return ok(a == null ? new JSONObject() : a);
        });
        put("/api/Teacher/Apply", r -> {
            String u = id(me(r));
            rowsOf("teacherApplies").remove(find("teacherApplies", "CustomerID", u));
            JSONObject a = add("teacherApplies", o("CustomerID", u, "PhotoPic", url(s(r, "Pic")), "CreateTime", now(T)));
            for (String k : new String[]{"CertificatePic", "BoxerPic", "CoachingPic", "CardPicBack", "CardPicJust"}) {
                a.put(k, url(s(r, k)));
            }
            return ok(null);
        });

        // ---- albums ----
        put("/api/Album/GetList", r -> ok(page(rows("albums", a -> eq(a, "CustomerID", s(r, "CustomerID"))), r, a -> {
            JSONArray p = a.getJSONArray("Pics");
            return cp(a).put("PicUri", p.length() == 0 ? base + "/files/album" + a.opt("CustomerPicsId") + ".png" : p.optString(0));
        })));
        put("/api/Album/GetPics", r -> {
            JSONArray a = new JSONArray(), p = need("albums", "CustomerPicsId", i(r, "CustomerPicsId"), "相册不存在").getJSONArray("Pics");
            for (int k = 0; k < p.length(); k++) {
                a.put(o("PicUri", p.optString(k)));
            }
            return ok(a);
        });
        put("/api/Album/Add", r -> {
            long n = next();
            add("albums", o("CustomerPicsId", n, "CustomerID", id(me(r)), "PicTitle", s(r, "PicTitle"), "Memo", s(r, "Memo"),
                    "Url", base + "/page/album/" + n, "Pics", new JSONArray()));
            return ok(null);
        });
        put("/api/Album/AddPics", r -> {
            JSONObject a = need("albums", "CustomerPicsId", i(r, "CustomerPicsId"), "相册不存在");
            if (!eq(a, "CustomerID", id(me(r)))) {
                return fail("只能上传到自己的相册");
            }
            JSONArray add = new JSONArray(s(r, "ImgUrl"));
            for (int k = 0; k < add.length(); k++) {
                a.getJSONArray("Pics").put(add.getString(k));
            }
            return ok(null);
        });

        // ---- martial clubs (sites) ----
        put("/api/MartialClub/GetList", r -> ok(page(byDistance(rowsOf("sites"), r), r)));
        put("/api/MartialClub/GetRecommendList", r -> ok(page(byDistance(rows("sites", c -> c.optInt("IsTJ") == 1), r), r,
                c -> c.put("Pic", c.optString("Pic").replace(base + "/files/", "")))));
        put("/api/MartialClub/GetNearbyList", r -> ok(page(byDistance(rows("sites", c -> c.optString("MartialClubName").contains(s(r, "Query"))
                && region(r, c.optInt("ProvinceID"))), r), r)));
        put("/api/MartialClub/GetFollowList", r -> {
            String u = id(me(r));
            return ok(page(byDistance(rows("sites", c -> relations.contains("fs:" + u + ":" + c.optString("ID"))), r), r));
        });
        put("/api/MartialClub/GetDetail", r -> {
            JSONObject c = need("sites", "ID", i(r, "MartialClubID"), "武馆不存在"), u = user(r);
            return ok(withDistance(c, r).put("IsFollow", linked("fs", u, c.optString("ID"))).put("IsApply", linked("join", u, c.optString("ID"))));
        });
        put("/api/MartialClub/Follow", r -> link(r, "fs", need("sites", "ID", i(r, "MartialClubID"), "武馆不存在").optString("ID"), true));
        put("/api/MartialClub/Unfollow", r -> link(r, "fs", i(r, "MartialClubID"), false));
        put("/api/MartialClub/GetCarousel", r -> carousel(r, i(r, "MartialClubID")));
        put("/api/MartialClub/ApplyJoin", r -> {
            Object c = need("sites", "ID", i(r, "MartialClubID"), "武馆不存在").opt("ID");
            keep("joinApplies", r, "Phone", "UserName", "Email", "MartialClubID");
            return link(r, "join", c, true);
        });
        put("/api/MartialClub/GetOptions", r -> ok(new JSONArray(rows("options", c -> eq(c, "Type", s(r, "Type"))))));
        put("/api/MartialClub/Save", r -> {
            JSONObject u = me(r), c;
            if (i(r, "MartialClubID") > 0) {
                c = need("sites", "ID", i(r, "MartialClubID"), "武馆不存在");
                if (!eq(c, "CustomerID", id(u))) {
                    return fail("只能修改自己的武馆");
                }
            } else {
                long n = next();
                c = add("sites", o("ID", n, "MartialClubID", n, "CustomerID", id(u), "Grade", 0, "CustomerCount", 0, "IsTJ", 0,
                        "Lat", u.optDouble("Lat", 0), "Lng", u.optDouble("Lng", 0)));
            }
            r.params.values().removeIf("null"::equals);//what the app never filled in keeps what is stored
            if (i(r, "ProvinceID") <= 0) {
                r.params.remove("ProvinceID");
                r.params.remove("CityID");
            }
            set(c, r, "MartialClubName", "Content", "CityID", "ProvinceID", "Address", "Tel", "Phone", "Projects", "Service",
                    "StartBusinessTime", "EndStartBusinessTime", "InvitationCode", "BusinessLicenseNumber", "LegalName", "LegalCardNumber");
            StringBuilder names = new StringBuilder();
            for (String p : c.optString("Projects").split(",")) {
                JSONObject x = find("options", "ID", p.trim());
                names.append(x == null ? "" : (names.length() > 0 ? "," : "") + x.optString("Name"));
            }
            c.put("Memo", c.optString("Content")).put("ProjectsText", names.toString()).put("Characteristic", names.toString());
            if (has(r, "Pic")) {
                c.put("Pic", url(s(r, "Pic")));
            }
            u.put("MartialClubID", c.optString("ID"));
            return ok(null).put("MartialClubID", c.optString("ID"));
        });
        put("/api/MartialClub/GetPermits", r -> {
            JSONObject c = need("sites", "ID", i(r, "MartialClubID"), "武馆不存在"), a = new JSONObject();
            for (String k : PERMITS) {
                a.put(k, c.optString(k));
            }
            return ok(a);
        });
        put("/api/MartialClub/SavePermits", r -> {
            JSONObject c = need("sites", "ID", i(r, "MartialClubID"), "武馆不存在");
            if (!eq(c, "CustomerID", id(me(r)))) {
                return fail("只能修改自己的武馆");
            }
            for (String k : PERMITS) {
                if (has(r, k)) {
                    c.put(k, url(s(r, k)));
                }
            }
            return ok(null);
        });

        // ---- mall, orders, wallet ----
        put("/api/Mall/GetProductList", r -> ok(page(rows("products", p -> i(r, "ISTJ") == 1 ? p.optInt("ISTJ") == 1
                : p.optInt("ProductType") == i(r, "ProductType")), r)));
        put("/api/Mall/GetProduct", r -> ok(need("products", "ID", (long) d(r, "productID"), "商品不存在")));
        put("/api/Order/Create", r -> {
            String[] a = s(r, "SKUIDStr").split(",");
            JSONObject sku = null, prod = null;
            for (JSONObject p : rowsOf("products")) {
                JSONObject k = findIn(p.getJSONArray("skuList"), "ID", a[0].trim());
                if (k != null) {
                    sku = k;
                    prod = p;
                }
            }
            if (sku == null) {
                return fail("商品不存在");
            }
            StringBuilder spec = new StringBuilder();
            JSONArray attrs = sku.getJSONArray("AttributeList");
            for (int k = 0; k < attrs.length(); k++) {
                JSONObject x = findIn(prod.getJSONArray("SpecList"), "ID", attrs.optString(k));
                spec.append(x == null ? "" : x.optString("Title") + " ");
            }
            int qty = a.length > 1 ? Integer.parseInt(a[1].trim()) : 1;
            double price = sku.optDouble("SellPrice"), total = round(price * qty);
            long n = next();
            String no = "SC" + now("yyyyMMddHHmmss") + n;
            add("orders", o("ID", n, "OrderNO", no, "CustomerID", id(me(r)), "TotalAmount", total, "PayAmount", total, "Status", 0,
                    "PaymentID", i(r, "PaymentID"), "Address", s(r, "Address"), "AcceptName", s(r, "AcceptName"),
                    "AcceptPhone", s(r, "AcceptPhone"), "Remark", s(r, "Remark"), "ExpressName", "", "ExpressNO", "", "CreateTime", now(T),
                    "products", new JSONArray().put(o("ProductID", prod.opt("ID"), "SKUID", sku.opt("ID"), "ProductTitle", prod.optString("Title"),
                            "ImgUrl", url(prod.optString("ImgUrl")), "RealPrice", price, "Quantity", qty, "SpecText", spec.toString().trim()))));
            return ok(o("OrderNO", no, "PayAmount", total));
        });
        put("/api/Order/PayBalance", r -> pay(r, "orders", 0, 2, "购买商品"));
        put("/api/Order/GetList", r -> {
            String u = id(me(r));
            int st = i(r, "Status");
            return ok(page(newest(rows("orders", x -> eq(x, "CustomerID", u) && (st == 0 ? x.optInt("Status") == 0
                    : st == 1 ? x.optInt("Status") == 1 || x.optInt("Status") == 2 : x.optInt("Status") >= 3))), r));
        });
        put("/api/Order/Delete", r -> drop("orders", r));
        put("/api/Order/Receive", r -> {
            JSONObject x = need("orders", "OrderNO", s(r, "OrderNO"), "订单不存在");
            if (!eq(x, "CustomerID", id(me(r))) || x.optInt("Status") != 2) {
                return fail("订单不是待收货状态");
            }
            x.put("Status", 3);
            return ok(null);
        });
        put("/api/Pay/WeChat", r -> {
            me(r);
            String no = s(r, "OrderNo");
            if (find("orders", "OrderNO", no) == null && find("videoOrders", "OrderNO", no) == null && find("recharges", "OrderCode", no) == null) {
                return fail("订单不存在");
            }
            // The answer is built here with no call to WeChat Pay: appid and partnerid are fixed,
            // prepayid is "wx" plus a local counter value, and sign is always "0". In the real
            // WeChat Pay app flow, prepayid comes from WeChat's unified-order API and sign is a
            // signature computed over these fields, so the client SDK can start a payment only
            // with those.
            return ok(o("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + next(), "packages", "Sign=WXPay",
                    "noncestr", code(10000000, 80000000), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "0", "tradeno", no));
        });
        put("/api/Wallet/Recharge", r -> {
            if (d(r, "Amount") <= 0) {
                return fail("请输入正确的金额");
            }
            String no = "CZ" + now("yyyyMMddHHmmss") + next();
            add("recharges", o("OrderCode", no, "CustomerID", id(me(r)), "TotalAmount", d(r, "Amount"), "CreateTime", now(T)));
            return ok(o("OrderCode", no, "TotalAmount", d(r, "Amount")));
        });
        put("/api/Wallet/GetRecords", r -> {
            String u = id(me(r));
            return ok(page(newest(rows("records", x -> eq(x, "CustomerID", u))), r));
        });
    }

    static JSONObject login(JSONObject u) throws Exception {
        return ok(o("AccessToken", token(id(u)), "CustomerID", id(u), "IsPerfect", u.optInt("IsPerfect", 1), "Phone", u.optString("Phone")))
                .put("DevIdentity", token(id(u)));
    }

    /** a new user; every user has an avatar URL */
    static JSONObject newUser(String pic) throws Exception {
        return add("users", o("ID", String.valueOf(next()), "MartialClubID", "", "Sex", 1, "Pic", pic.isEmpty() ? base + "/files/head.png" : pic));
    }

    /** issues an SMS code (returned in jsondata) after the captcha check; registered: whether the phone must have an account */
    static JSONObject sms(Req r, boolean img, boolean registered) throws Exception {
        String phone = s(r, "Phone");
        if (img && !s(r, "imageCode").equalsIgnoreCase(codes.get("img" + s(r, "imageID")))) {
            return lowerCaseAnswer(false, "图片验证码错误", null);
        }
        if (!phone.matches(PHONE)) {
            return lowerCaseAnswer(false, "手机号格式不正确", null);
        }
        if ((find("users", "Phone", phone) != null) != registered) {
            return lowerCaseAnswer(false, registered ? "该手机号未注册" : "该手机号已注册", null);
        }
        String c = code(100000, 900000);
        codes.put("sms" + phone, c);
        return lowerCaseAnswer(true, "发送成功", Integer.parseInt(c));
    }

    static void checkSms(Req r) {
        if (!s(r, "smsCode").equals(codes.get("sms" + s(r, "Phone")))) {
            throw new Refusal("短信验证码错误");
        }
    }

    static void set(JSONObject o, Req r, String... keys) throws Exception {
        for (String k : keys) {
            if (r.params.containsKey(k)) {
                o.put(k, s(r, k));
            }
        }
    }

    /** stores a form the user sent (application, suggestion ...) */
    static JSONObject keep(String table, Req r, String... keys) throws Exception {
        JSONObject o = add(table, o("ID", next(), "CustomerID", id(me(r)), "CreateTime", now(T)));
        set(o, r, keys);
        return ok(null);
    }

    /** follow / join / apply relations: kind:user:target */
    static JSONObject link(Req r, String kind, Object target, boolean on) throws Exception {
        String k = kind + ":" + id(me(r)) + ":" + target;
        if (on) {
            relations.add(k);
        } else {
            relations.remove(k);
        }
        return ok(null);
    }

    /** the picked ProvinceID, else the province named by Type (the user's own; "Nationwide" names none) */
    static boolean region(Req r, int pid) {
        JSONObject p = find("provinces", "Province", s(r, "Type"));
        return i(r, "ProvinceID") > 0 ? pid == i(r, "ProvinceID") : p == null || pid == p.optInt("ID");
    }

    static int linked(String kind, JSONObject u, Object target) {
        return relations.contains(kind + ":" + id(u) + ":" + target) ? 1 : 0;
    }

    static boolean between(JSONObject x, String a, String b) {
        return eq(x, "From", a) && eq(x, "To", b) || eq(x, "From", b) && eq(x, "To", a);
    }

    static JSONObject carousel(Req r, int club) throws Exception {
        return ok(new JSONArray(rows("carousels", c -> c.optInt("MartialClubID") == club && c.optInt("Type") == i(r, "Type"))));
    }

    static List<JSONObject> teachers(Req r, java.util.function.Predicate<JSONObject> p) throws Exception {
        List<JSONObject> l = byDistance(rows("users", p), r);
        for (JSONObject o : l) {
            o.put("CustomerID", o.optString("ID"));
        }
        return l;
    }

    static JSONObject news(JSONObject n, Req r) throws Exception {
        int a = linked("match", user(r), n.opt("ID"));
        return cp(n).put("IsApply", a)
                .put("EvaluateCount", rows("comments", c -> eq(c, "Kind", "news") && eq(c, "Target", n.opt("ID"))).size());
    }

    static JSONObject comments(String kind, Object target, Req r) throws Exception {
        List<JSONObject> l = newest(rows("comments", c -> eq(c, "Kind", kind) && eq(c, "Target", target)));
        return ok(page(l, r, c -> {
            JSONObject u = who(c.optString("CustomerID"));
            return cp(c).put("CustomerName", name(u)).put("Pic", u.optString("Pic")).put("total", l.size()).put("num", l.size());
        }));
    }

    static JSONObject comment(String kind, Object target, Req r) throws Exception {
        add("comments", o("ID", next(), "Kind", kind, "Target", target, "CustomerID", id(me(r)), "Content", s(r, "Content"), "CreateTime", now(T)));
        return ok(null);
    }

    static JSONObject reply(JSONObject x, JSONObject me) throws Exception {
        JSONObject a = who(x.optString("CustomerID"));
        return cp(x).put("ReplyID", x.opt("ID")).put("CustomerName", name(a)).put("Pic", a.optString("Pic"))
                .put("IsMy", eq(x, "CustomerID", id(me)) ? 1 : 0);
    }

    /** a post with its author, likes, replies and first three pictures */
    static JSONObject post(JSONObject p, Req r) throws Exception {
        JSONObject me = user(r), a = who(p.optString("CustomerID")), c = withDistance(p, r);
        JSONArray pics = p.getJSONArray("PicList"), likes = (JSONArray) c.remove("LikeIDs"), replies = new JSONArray();
        for (JSONObject x : rows("posts", x -> eq(x, "ParentID", p.opt("ID")))) {
            replies.put(reply(x, me));
        }
        for (int k = 0; k < 3; k++) {
            c.put("Pic" + (k + 1), pics.optString(k));
        }
        return c.put("CustomerName", name(a)).put("Pic", a.optString("Pic")).put("IsBoxer", a.optInt("IsBoxer"))
                .put("IsSuccessor", a.optInt("IsSuccessor")).put("IsMy", eq(p, "CustomerID", id(me)) ? 1 : 0)
                .put("LikesCount", likes.length()).put("IsLikes", indexOf(likes, id(me)) < 0 ? 0 : 1).put("ReplyCount", replies.length())
                .put("Replylist", replies).put("Url", base + "/page/post/" + p.opt("ID"));
    }

    static JSONObject drop(String table, Req r) throws Exception {
        String u = id(me(r));
        rowsOf(table).removeAll(rows(table, x -> eq(x, "ID", (long) d(r, "OrdersID")) && eq(x, "CustomerID", u)));
        return ok(null);
    }

    /** balance payment of an order: from → to status, balance down, a record in the history; goods ship at once */
    static JSONObject pay(Req r, String table, Object from, Object to, String what) throws Exception {
        JSONObject u = me(r), x = need(table, "OrderNO", s(r, "OrderNo"), "订单不存在");
        double amount = x.optDouble("PayAmount"), balance = u.optDouble("AccountPrice", 0);
        if (!eq(x, "CustomerID", id(u))) {
            return fail("订单不存在");
        }
        if (!eq(x, "Status", from)) {
            return fail("订单已支付");
        }
        if (balance < amount) {
            return fail("余额不足");
        }
        u.put("AccountPrice", round(balance - amount));
        x.put("Status", to).put("PaymentID", 1);
        if (table.equals("orders")) {
            x.put("ExpressName", "顺丰速运").put("ExpressNO", "SF" + next());
        }
        add("records", o("ID", next(), "CustomerID", id(u), "Amount", String.valueOf(-amount), "CreateTime", now(T),
                "CreateDate", now("yyyy-MM-dd"), "Month", Integer.parseInt(now("M")), "PaymentName", "余额支付", "RecordType", what));
        return ok(null);
    }
}
