package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.map;
import static hq88.server.StandInServer.ok;
import static hq88.server.StandInServer.page;
import static hq88.server.StandInServer.pages;

import hq88.server.Store.Rec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): people. A user's
 * page and feed, friends (kept both ways), likes (one per user), the chat account of a peer, user
 * search, the ranking, the company address book and the service list. Keys are what the app reads
 * (ActivityDongTai's JSON names, SortModel's list, AddFriendModel, StudyKing, ModelComanyAddress,
 * QyServiceModel).
 *
 * Tables (data-people.json): "profiles" (per userUuid: age, city, score, credit, studyTime in
 * seconds, departmentUuid, jobUuid, jobName; a key the user record has wins), "moods" (the feed:
 * uuid, userUuid, content, createTime), "friends" (userUuid, friendUuid), "likes" (userUuid,
 * objectiveUuid), "chatAccounts" (username), "companies", "departments" (departmentUuid,
 * companyUuid, parentUuid "0" at the top, departmentName), "services".
 */
final class PeopleCalls {

	/** The most rows one search page holds, whatever "rows" asks. */
	private static final int SEARCH_PAGE_MAX = 10;

	static void register(StandInServer s) {
		Store st = s.store();

		// A user's page: profile fields, counts, friend and like state, and a page of the feed.
		s.on("dongtai_url", r -> {
			Rec u = st.find("users", "uuid", r.p("objectiveUuid"));
			if (u == null) {
				return fail("用户不存在！");
			}
			List<Rec> moods = st.where("moods", "userUuid", u.str("uuid"));
			moods.sort(Comparator.comparing((Rec m) -> m.str("createTime")).reversed());
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Rec m : page(moods, r)) {
				rows.add(map("uuid", m.str("uuid"), "logo", u.str("imagePath"), "Truename", u.str("truename"),
						"content", m.str("content"), "createTime", m.str("createTime")));
			}
			String me = r.user.str("uuid");
			return ok("uuid", u.str("uuid"), "username", u.str("username"), "trueName", u.str("truename"),
					"age", field(st, u, "age"), "sex", sex(u), "city", city(st, u), "signature", u.str("sign"),
					"logo", u.str("imagePath"), "supportNum", st.where("likes", "objectiveUuid", u.str("uuid")).size(),
					"friendNum", st.where("friends", "userUuid", u.str("uuid")).size(), "score", num(st, u, "score"),
					"credit", num(st, u, "credit"), "isFriend", friends(st, me, u.str("uuid")) ? "1" : "0",
					"isClicked", liked(st, me, u.str("uuid")) ? "1" : "0", "totalCount", moods.size(), "List", rows);
		});

		s.on("add_friend_url", r -> {
			Rec u = st.find("users", "uuid", r.p("userUuid"));
			String me = r.user.str("uuid");
			if (u == null) {
				return fail("用户不存在！");
			}
			if (u.str("uuid").equals(me)) {
				return fail("不能添加自己为好友！");
			}
			if (friends(st, me, u.str("uuid"))) {
				return fail("你们已经是好友了！");
			}
			st.add("friends", new Rec().with("userUuid", me).with("friendUuid", u.str("uuid")));
			st.add("friends", new Rec().with("userUuid", u.str("uuid")).with("friendUuid", me));
			return ok("message", "添加好友成功！");
		});

		s.on("delete_friend_url", r -> {
			String me = r.user.str("uuid");
			String other = r.p("userUuid");
			if (!friends(st, me, other)) {
				return fail("对方不是你的好友！");
			}
			st.table("friends").removeIf(f -> f.str("userUuid").equals(me) && f.str("friendUuid").equals(other)
					|| f.str("userUuid").equals(other) && f.str("friendUuid").equals(me));
			return ok("message", "删除好友成功！");
		});

		// The caller's friends (SortModel / ContactFriendsItem keys).
		s.on("all_friends_url", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Rec f : st.where("friends", "userUuid", r.user.str("uuid"))) {
				Rec u = st.find("users", "uuid", f.str("friendUuid"));
				if (u != null) {
					list.add(map("uuid", u.str("uuid"), "username", u.str("username"), "trueName", u.str("truename"),
							"logo", u.str("imagePath"), "sex", sex(u)));
				}
			}
			return ok("list", list);
		});

		// One like per user and page: a second one is refused.
		s.on("zan_url", r -> {
			String me = r.user.str("uuid");
			String target = r.p("objectiveUuid");
			if (st.find("users", "uuid", target) == null) {
				return fail("用户不存在！");
			}
			if (liked(st, me, target)) {
				return fail("你已经赞过了！");
			}
			st.add("likes", new Rec().with("userUuid", me).with("objectiveUuid", target));
			return ok("message", "点赞成功！");
		});

		// Opens the chat account of a peer (a user or a service) once; later calls find it open.
		s.on("register_hx_friend_url", r -> {
			String name = r.p("username");
			if (st.user(name) == null && st.find("services", "username", name) == null) {
				return fail("用户不存在！");
			}
			if (st.find("chatAccounts", "username", name) == null) {
				st.add("chatAccounts", new Rec().with("username", name));
			}
			return ok();
		});

		// Other users whose name or login name holds the keyword (and of the job, when given).
		s.on("search_friend_url", r -> {
			String keyword = r.p("keyword").trim().toLowerCase();
			List<Rec> found = new ArrayList<Rec>();
			for (Rec u : st.table("users")) {
				if (!u.str("uuid").equals(r.user.str("uuid"))
						&& (u.str("truename").toLowerCase().contains(keyword) || u.str("username").toLowerCase().contains(keyword))
						&& (r.p("jobUuid").isEmpty() || r.p("jobUuid").equals(field(st, u, "jobUuid")))) {
					found.add(u);
				}
			}
			int rows = Math.max(1, Math.min(SEARCH_PAGE_MAX, r.i("rows", SEARCH_PAGE_MAX)));
			r.params.put("pageSize", String.valueOf(rows));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Rec u : page(found, r)) {
				list.add(map("uuid", u.str("uuid"), "truename", u.str("truename"), "sex", sex(u),
						"imagePath", u.str("imagePath"), "areaName", city(st, u)));
			}
			return ok("totalPages", String.valueOf(pages(found, r)), "list", list);
		});

		// The ranking: type 0 study time (seconds), 1 credits, 2 points; isCompany 1 keeps the
		// caller's company only. Highest first.
		s.on("study_king_url", r -> {
			String key = "1".equals(r.p("type")) ? "credit" : "2".equals(r.p("type")) ? "score" : "studyTime";
			List<Rec> users = new ArrayList<Rec>();
			for (Rec u : st.table("users")) {
				if (!"1".equals(r.p("isCompany")) || !u.str("companyUuid").isEmpty() && u.str("companyUuid").equals(r.user.str("companyUuid"))) {
					users.add(u);
				}
			}
			users.sort(Comparator.comparingLong((Rec u) -> num(st, u, key)).reversed());
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Rec u : users) {
				Rec company = st.find("companies", "companyUuid", u.str("companyUuid"));
				list.add(map("uuid", u.str("uuid"), "truename", u.str("truename"), "sex", sex(u), "logo", u.str("imagePath"),
						"companyName", company == null ? "" : company.str("companyName"),
						"persionalTotaltime", String.valueOf(num(st, u, "studyTime")), "sortValue", String.valueOf(num(st, u, key))));
			}
			return ok("list", list);
		});

		// A department of the caller's company ("0" is the top): its sub-departments, then its people.
		s.on("company_address_url", r -> {
			String company = r.user.str("companyUuid");
			String dept = r.p("departmentUuid");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (company.isEmpty()) {
				return ok("departmentName", "", "list", list);
			}
			String name;
			if ("0".equals(dept)) {
				Rec c = st.find("companies", "companyUuid", company);
				name = c == null ? "" : c.str("companyName");
			} else {
				Rec d = st.find("departments", "departmentUuid", dept);
				if (d == null || !d.str("companyUuid").equals(company)) {
					return ok("departmentName", "", "list", list);
				}
				name = d.str("departmentName");
			}
			for (Rec d : st.where("departments", "parentUuid", dept)) {
				if (d.str("companyUuid").equals(company)) {
					list.add(map("DUuuid", d.str("departmentUuid"), "DUname", d.str("departmentName"), "isUser", "0",
							"sex", "", "username", "", "imagePath", "", "jobName", ""));
				}
			}
			for (Rec u : st.where("users", "companyUuid", company)) {
				if (dept.equals(field(st, u, "departmentUuid"))) {
					list.add(map("DUuuid", u.str("uuid"), "DUname", u.str("truename"), "isUser", "1", "sex", sex(u),
							"username", u.str("username"), "imagePath", u.str("imagePath"), "jobName", field(st, u, "jobName")));
				}
			}
			return ok("departmentName", name, "list", list);
		});

		s.on("qy_service_url", r -> ok("list", st.table("services")));
	}

	/** The user record's value of the key, else the user's profile's ("" when neither has it). */
	static String field(Store st, Rec u, String key) {
		if (!u.str(key).isEmpty()) {
			return u.str(key);
		}
		Rec p = st.find("profiles", "userUuid", u.str("uuid"));
		return p == null ? "" : p.str(key);
	}

	/** The city of the user's cityUuid (set in my data), else the profile's. */
	static String city(Store st, Rec u) {
		Rec c = st.find("cities", "areaUuid", u.str("cityUuid"));
		return c == null ? field(st, u, "city") : c.str("areaName");
	}

	static long num(Store st, Rec u, String key) {
		String v = field(st, u, key);
		return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	/** Sex as the app's codes: "1" male, "2" female, "3" not told. */
	private static String sex(Rec u) {
		String v = u.str("sex");
		return "1".equals(v) || "男".equals(v) ? "1" : "2".equals(v) || "女".equals(v) ? "2" : "3";
	}

	private static boolean friends(Store st, String a, String b) {
		for (Rec f : st.where("friends", "userUuid", a)) {
			if (f.str("friendUuid").equals(b)) {
				return true;
			}
		}
		return false;
	}

	private static boolean liked(Store st, String a, String b) {
		for (Rec l : st.where("likes", "userUuid", a)) {
			if (l.str("objectiveUuid").equals(b)) {
				return true;
			}
		}
		return false;
	}
}
