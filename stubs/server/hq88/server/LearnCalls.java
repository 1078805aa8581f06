package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.html;
import static hq88.server.StandInServer.ok;
import static hq88.server.StandInServer.page;
import static hq88.server.StandInServer.pages;

import hq88.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the learning
 * page. Institution texts, plans and their courses, course series, the universal courses, courses
 * by type, certificates (register, apply to graduate), the report pages, the learning menu and
 * the user's notes per course. Keys are the field names of the app's models (ZhubaoCourseType,
 * UniversalCourse/CourseInfos/CourseInfo, ModelJiHua/ModelJiHuaList, ModelPlanList/ModelPlanItem,
 * ZhengShuModel/ZhengShuItem, ZhengShuCourseModel/ZhengShuCourseItemModel,
 * LearnNoteModel/LearnNoteListModel, NoteDetailModel/NoteDetailListModel).
 *
 * Tables (data-learn.json): "institutions" (institutionType, title, body), "courseSeries"
 * (typeUuid, typeName, typeCode: the list of "collegeTypes" under it), "jobCourses" (jobUuid, courseUuid),
 * "recommendedCourses", "plans" (uuid, name, planType 1 own / 2 assigned, userUuid, startTime,
 * endTime, description, courseUuids), "certificates" (uuid, name, type 1 post / 2 qualification,
 * courses with their credit), "certificateRegistrations" (userUuid, certificateUuid, state
 * registered / applied / approved / received). Read from the other parts: "courses", "users",
 * "profiles" (jobUuid, departmentUuid), "departments", "collegeTypes", "chapters", "studyRecords" (a course is
 * finished when every chapter has a study record of the user), "notes", "courseApplies".
 */
final class LearnCalls {

	static void register(StandInServer s) {
		Store st = s.store();

		// The institution text of the type, as a page.
		s.on("zhidu_url", r -> {
			Rec doc = st.find("institutions", "institutionType", r.p("institutionType"));
			if (doc == null) {
				return html("制度", "<p>暂无该制度。</p>");
			}
			Rec company = st.find("companies", "companyUuid", r.user.str("companyUuid"));
			return html(doc.str("title"), (company == null ? "" : "<p>" + company.str("companyName") + "</p>") + doc.str("body"));
		});

		// ModelJiHua: the caller's plans of the type (1 own, 2 assigned), newest first, paged.
		s.on("My_jihua_url", r -> {
			String planType = r.p("planType");
			List<Rec> plans = new ArrayList<Rec>();
			for (Rec p : st.where("plans", "userUuid", r.user.str("uuid"))) {
				if (p.str("planType").equals(planType)) {
					plans.add(p);
				}
			}
			plans.sort(Comparator.comparing((Rec p) -> p.str("startTime")).reversed());
			List<Rec> list = new ArrayList<Rec>();
			for (Rec p : page(plans, r)) {
				boolean done = true;
				for (String c : courseUuids(p)) {
					done &= finished(st, r.user, c);
				}
				list.add(new Rec().with("uuid", p.str("uuid")).with("name", p.str("name")).with("startTime", p.str("startTime"))
						.with("endTime", p.str("endTime")).with("isFinish", done ? "1" : "0"));
			}
			return ok("planType", planType, "totalCount", String.valueOf(plans.size()), "list", list);
		});

		// ModelPlanList: one plan of the caller, whether it has ended (timeOut 1), a page of its courses.
		s.on("plan_list_url", r -> {
			Rec plan = st.find("plans", "uuid", r.p("planUuid"));
			if (plan == null || !plan.str("userUuid").equals(r.user.str("uuid"))) {
				return fail("计划不存在！");
			}
			List<Rec> courses = new ArrayList<Rec>();
			for (String c : courseUuids(plan)) {
				Rec course = st.find("courses", "courseUuid", c);
				if (course != null) {
					courses.add(course);
				}
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec c : page(courses, r)) {
				list.add(courseItem(st, c, r.user));
			}
			boolean timeOut = plan.str("endTime").compareTo(today()) < 0;
			return ok("planName", plan.str("name"), "startTime", plan.str("startTime"), "endTime", plan.str("endTime"),
					"description", plan.str("description"), "timeOut", timeOut ? "1" : "0",
					"totalCount", String.valueOf(courses.size()), "list", list);
		});

		// ZhubaoCourseType: the course series ("" as parentCode), or the college categories of one
		// series (its typeCode names their list).
		s.on("course_hottypelist", r -> {
			String parent = r.p("parentCode");
			List<Rec> list = new ArrayList<Rec>();
			if (parent.isEmpty()) {
				for (Rec t : st.table("courseSeries")) {
					list.add(new Rec().with("typeUuid", t.str("typeUuid")).with("typeName", t.str("typeName")).with("typeCode", t.str("typeCode")));
				}
				return ok("listName", "课程系列", "list", list);
			}
			Rec series = st.find("courseSeries", "typeCode", parent);
			if (series == null) {
				return fail("课程系列不存在！");
			}
			for (Rec t : st.where("collegeTypes", "list", parent)) {
				list.add(new Rec().with("typeUuid", t.str("typeUuid")).with("typeName", t.str("typeName")).with("typeCode", t.str("typeUuid")));
			}
			return ok("listName", series.str("typeName"), "list", list);
		});

		// UniversalCourse: the public courses, paged, with the number of pages.
		s.on("index_courseAbilityList", r -> {
			List<Rec> courses = new ArrayList<Rec>();
			for (Rec c : st.table("courses")) {
				if (c.num("isCompany") == 0) {
					courses.add(c);
				}
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec c : page(courses, r)) {
				list.add(courseInfo(st, c, r.user));
			}
			return ok("listName", "通用课程", "totalPages", pages(courses, r), "list", list);
		});

		// CourseInfos: the caller's courses of a type (see coursesOfType), by name if asked, paged.
		s.on("course_seach_url", r -> {
			List<Rec> courses = new ArrayList<Rec>();
			for (Rec c : coursesOfType(st, r.user, r.p("type"))) {
				if (c.str("courseName").contains(r.p("courseName"))) {
					courses.add(c);
				}
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec c : page(courses, r)) {
				list.add(courseInfo(st, c, r.user));
			}
			return ok("totalCount", courses.size(), "list", list);
		});

		// ZhengShuModel: the certificates with their credits and the caller's finished credits.
		s.on("zhengshu_url", r -> {
			List<Rec> list = new ArrayList<Rec>();
			for (Rec c : st.table("certificates")) {
				list.add(new Rec().with("uuid", c.str("uuid")).with("name", c.str("name")).with("type", c.str("type"))
						.with("totalCredits", String.valueOf(credits(st, c, null))).with("completedCredits", String.valueOf(credits(st, c, r.user))));
			}
			return ok("list", list);
		});

		// ZhengShuCourseModel: a certificate, the caller's state as btnType, a page of its courses.
		s.on("zhengshu_details_url", r -> {
			Rec cert = st.find("certificates", "uuid", r.p("certificateUuid"));
			if (cert == null) {
				return fail("证书不存在！");
			}
			List<Rec> courses = new ArrayList<Rec>();
			for (Map<String, Object> c : certCourses(cert)) {
				Rec course = st.find("courses", "courseUuid", c.get("courseUuid"));
				if (course != null) {
					courses.add(course);
				}
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec c : page(courses, r)) {
				list.add(courseItem(st, c, r.user));
			}
			return ok("certificateUuid", cert.str("uuid"), "certificateName", cert.str("name"), "type", cert.str("type"),
					"btnType", btnType(cert, registration(st, cert, r.user)), "totalCredits", String.valueOf(credits(st, cert, null)),
					"completedCredits", String.valueOf(credits(st, cert, r.user)), "totalCount", String.valueOf(courses.size()), "list", list);
		});

		s.on("register_zhengShu_url", r -> {
			Rec cert = st.find("certificates", "uuid", r.p("certificateUuid"));
			if (cert == null) {
				return fail("证书不存在！");
			}
			if (registration(st, cert, r.user) != null) {
				return fail("您已报考该证书！");
			}
			st.add("certificateRegistrations", new Rec().with("userUuid", r.user.str("uuid")).with("certificateUuid", cert.str("uuid"))
					.with("state", "registered"));
			return ok("message", "报考成功！学完证书课程后即可申请结业。");
		});

		// Applying to graduate needs all the credits; an approved certificate is then received.
		s.on("capply_graduate_url", r -> {
			Rec cert = st.find("certificates", "uuid", r.p("certificateUuid"));
			if (cert == null) {
				return fail("证书不存在！");
			}
			Rec reg = registration(st, cert, r.user);
			if (reg == null) {
				return fail("请先报考该证书！");
			}
			switch (reg.str("state")) {
			case "registered":
				int missing = credits(st, cert, null) - credits(st, cert, r.user);
				if (missing > 0) {
					return fail("学分未修满，还差" + missing + "学分！");
				}
				reg.put("state", "applied");
				return ok("message", "结业申请已提交，请等待审核！");
			case "approved":
				reg.put("state", "received");
				return ok("message", "证书领取成功！");
			case "applied":
				return fail("结业申请正在审核中！");
			default:
				return fail("您已领取该证书！");
			}
		});

		// The report pages, computed from the study records.
		s.on("excel_url", r -> html("个人报表", personal(st, r.user)));
		s.on("excel_bm_url", r -> {
			Rec profile = st.find("profiles", "userUuid", r.user.str("uuid"));
			Rec dept = profile == null ? null : st.find("departments", "departmentUuid", profile.str("departmentUuid"));
			if (r.user.str("companyUuid").isEmpty() || profile == null || profile.str("departmentUuid").isEmpty()) {
				return html("部门报表", "<p>您还没有加入部门。</p>");
			}
			Set<String> depts = subDepartments(st, r.user.str("companyUuid"), profile.str("departmentUuid"));
			StringBuilder b = new StringBuilder("<p>" + (dept == null ? "全公司" : dept.str("departmentName")) + "</p>");
			b.append("<table border=\"1\"><tr><th>姓名</th><th>学习课程</th><th>完成课程</th><th>学习时长(分钟)</th></tr>");
			for (Rec u : st.table("users")) {
				Rec p = st.find("profiles", "userUuid", u.str("uuid"));
				if (u.str("companyUuid").equals(r.user.str("companyUuid")) && p != null && depts.contains(p.str("departmentUuid"))) {
					Map<String, Integer> time = studyTime(st, u);
					b.append("<tr><td>").append(u.str("truename")).append("</td><td>").append(time.size()).append("</td><td>")
							.append(finishedCount(st, u, time.keySet())).append("</td><td>").append(sum(time) / 60).append("</td></tr>");
				}
			}
			return html("部门报表", b.append("</table>").toString());
		});
		s.on("excel_gs_url", r -> {
			Rec company = st.find("companies", "companyUuid", r.user.str("companyUuid"));
			if (company == null) {
				return html("公司报表", "<p>暂无公司数据。</p>");
			}
			StringBuilder b = new StringBuilder("<p>" + company.str("companyName") + "</p>");
			b.append("<table border=\"1\"><tr><th>部门</th><th>人数</th><th>完成课程</th><th>学习时长(分钟)</th></tr>");
			int allPeople = 0;
			int allFinished = 0;
			int allTime = 0;
			for (Rec d : st.where("departments", "companyUuid", company.str("companyUuid"))) {
				int people = 0;
				int done = 0;
				int time = 0;
				for (Rec p : st.where("profiles", "departmentUuid", d.str("departmentUuid"))) {
					Rec u = st.find("users", "uuid", p.str("userUuid"));
					if (u != null) {
						Map<String, Integer> t = studyTime(st, u);
						people++;
						done += finishedCount(st, u, t.keySet());
						time += sum(t);
					}
				}
				allPeople += people;
				allFinished += done;
				allTime += time;
				b.append("<tr><td>").append(d.str("departmentName")).append("</td><td>").append(people).append("</td><td>").append(done)
						.append("</td><td>").append(time / 60).append("</td></tr>");
			}
			b.append("<tr><td>合计</td><td>").append(allPeople).append("</td><td>").append(allFinished).append("</td><td>")
					.append(allTime / 60).append("</td></tr>");
			return html("公司报表", b.append("</table>").toString());
		});

		// The learning menu of the caller: groups and entries as the caller's role has them.
		s.on("learn_function_menu", r -> {
			List<Rec> menu = new ArrayList<Rec>();
			boolean manager = r.user.num("isManage") != 0;
			boolean personal = r.user.num("userType") == 2;
			menu.add(group("培训制度", personal ? new String[] { "学习制度", "培训方案", "培训流程", "考核制度" }
					: new String[] { "学院制度", "学习制度", "培训方案", "培训流程", "考核制度" }));
			menu.add(group("计划", !manager ? new String[] { "我的计划", "指派计划" } : personal ? new String[0] : new String[] { "指派计划" }));
			menu.add(group("课程", !manager ? new String[] { "岗位课程", "指派课程", "推荐课程", "申请课程", "资质课程" } : new String[] { "课程" }));
			menu.add(group("证书", new String[] { "证书" }));
			menu.add(group("报表", personal ? new String[] { "个人报表", "积分", "记录", "分享", "笔记" }
					: new String[] { "个人报表", "部门报表", "公司报表", "公司排名", "积分", "记录", "分享", "笔记" }));
			return ok("menu", menu);
		});

		// LearnNoteModel: the courses the caller has notes on, the newest note first, paged.
		s.on("learn_note_list_url", r -> {
			Map<String, Rec> last = new LinkedHashMap<String, Rec>();
			for (Rec n : st.where("notes", "userUuid", r.user.str("uuid"))) {
				Rec seen = last.get(n.str("courseUuid"));
				if (seen == null || n.str("createTime").compareTo(seen.str("createTime")) >= 0) {
					last.put(n.str("courseUuid"), n);
				}
			}
			List<Rec> courses = new ArrayList<Rec>(last.values());
			courses.sort(Comparator.comparing((Rec n) -> n.str("createTime")).reversed());
			List<Rec> list = new ArrayList<Rec>();
			for (Rec n : page(courses, r)) {
				list.add(new Rec().with("courseUuid", n.str("courseUuid")).with("courseName", n.str("courseName"))
						.with("lastNote", n.str("note")).with("noteTime", n.str("createTime")));
			}
			return ok("totalCount", String.valueOf(courses.size()), "list", list);
		});

		// NoteDetailModel: the caller's notes on one course, newest first, paged.
		s.on("note_detail_url", r -> {
			List<Rec> notes = new ArrayList<Rec>();
			for (Rec n : st.where("notes", "courseUuid", r.p("courseUuid"))) {
				if (n.str("userUuid").equals(r.user.str("uuid"))) {
					notes.add(n);
				}
			}
			notes.sort(Comparator.comparing((Rec n) -> n.str("createTime")).reversed());
			List<Rec> list = new ArrayList<Rec>();
			for (Rec n : page(notes, r)) {
				list.add(new Rec().with("courseName", n.str("courseName")).with("note", n.str("note")).with("createTime", n.str("createTime")));
			}
			return ok("totalCount", notes.size(), "list", list);
		});
	}

	/**
	 * The caller's courses of a type: 0 all, 1 of the caller's job, 2 of the caller's assigned plans,
	 * 9 recommended, 10 applied for, 3 of the qualification certificates, 4 with an exam.
	 */
	private static List<Rec> coursesOfType(Store st, Rec user, String type) {
		Set<String> uuids = new HashSet<String>();
		Rec profile = st.find("profiles", "userUuid", user.str("uuid"));
		switch (type) {
		case "1":
			for (Rec jc : st.where("jobCourses", "jobUuid", profile == null ? "" : profile.str("jobUuid"))) {
				uuids.add(jc.str("courseUuid"));
			}
			break;
		case "2":
			for (Rec p : st.where("plans", "userUuid", user.str("uuid"))) {
				if (p.str("planType").equals("2")) {
					uuids.addAll(courseUuids(p));
				}
			}
			break;
		case "9":
			for (Rec c : st.table("recommendedCourses")) {
				uuids.add(c.str("courseUuid"));
			}
			break;
		case "10":
			for (Rec a : st.where("courseApplies", "userUuid", user.str("uuid"))) {
				uuids.add(a.str("courseUuid"));
			}
			break;
		case "3":
			for (Rec cert : st.where("certificates", "type", "2")) {
				for (Map<String, Object> c : certCourses(cert)) {
					uuids.add(String.valueOf(c.get("courseUuid")));
				}
			}
			break;
		case "4":
			for (Rec c : st.table("courses")) {
				if (c.num("isExam") == 1) {
					uuids.add(c.str("courseUuid"));
				}
			}
			break;
		case "0":
			for (Rec c : st.table("courses")) {
				uuids.add(c.str("courseUuid"));
			}
			break;
		default:
			break;
		}
		List<Rec> out = new ArrayList<Rec>();
		for (Rec c : st.table("courses")) {
			if (uuids.contains(c.str("courseUuid"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** A course as CourseInfo has it (numbers), finished for the user. */
	private static Rec courseInfo(Store st, Rec c, Rec user) {
		return new Rec().with("courseUuid", c.str("courseUuid")).with("courseName", c.str("courseName"))
				.with("teacherName", c.str("teacherName")).with("imagePath", c.str("imagePath")).with("playCount", c.str("playCount"))
				.with("score", c.get("score")).with("isExam", c.num("isExam")).with("isCompany", c.num("isCompany"))
				.with("isPlayLimit", c.num("isPlayLimit")).with("isStudyFinished", finished(st, user, c.str("courseUuid")) ? 1 : 0);
	}

	/** A course as ModelPlanItem and ZhengShuCourseItemModel have it (text), finished for the user. */
	private static Rec courseItem(Store st, Rec c, Rec user) {
		return new Rec().with("courseUuid", c.str("courseUuid")).with("courseName", c.str("courseName"))
				.with("teacherName", c.str("teacherName")).with("imagePath", c.str("imagePath")).with("playCount", c.str("playCount"))
				.with("score", c.str("score")).with("isExam", c.str("isExam")).with("isCompany", c.str("isCompany"))
				.with("isStudyFinished", finished(st, user, c.str("courseUuid")) ? "1" : "0");
	}

	/** Whether the user has a study record of every chapter of the course. */
	private static boolean finished(Store st, Rec user, String courseUuid) {
		List<Rec> chapters = st.where("chapters", "courseUuid", courseUuid);
		if (chapters.isEmpty()) {
			return false;
		}
		Set<String> studied = new HashSet<String>();
		for (Rec s : st.where("studyRecords", "userUuid", user.str("uuid"))) {
			studied.add(s.str("chapterUuid"));
		}
		for (Rec c : chapters) {
			if (!studied.contains(c.str("chapterUuid"))) {
				return false;
			}
		}
		return true;
	}

	private static int finishedCount(Store st, Rec user, Set<String> courseUuids) {
		int n = 0;
		for (String c : courseUuids) {
			n += finished(st, user, c) ? 1 : 0;
		}
		return n;
	}

	/** The user's study time (seconds) per course, in the order first studied. */
	private static Map<String, Integer> studyTime(Store st, Rec user) {
		Map<String, Integer> time = new LinkedHashMap<String, Integer>();
		for (Rec s : st.where("studyRecords", "userUuid", user.str("uuid"))) {
			time.merge(s.str("courseUuid"), s.num("studyTime"), Integer::sum);
		}
		return time;
	}

	private static int sum(Map<String, Integer> time) {
		int n = 0;
		for (int t : time.values()) {
			n += t;
		}
		return n;
	}

	/** The personal report: each course studied, its chapters studied, time and state. */
	private static String personal(Store st, Rec user) {
		Map<String, Integer> time = studyTime(st, user);
		if (time.isEmpty()) {
			return "<p>" + user.str("truename") + "</p><p>暂无学习记录。</p>";
		}
		StringBuilder b = new StringBuilder("<p>" + user.str("truename") + "</p>");
		b.append("<table border=\"1\"><tr><th>课程</th><th>已学章节</th><th>学习时长(分钟)</th><th>状态</th></tr>");
		for (Map.Entry<String, Integer> e : time.entrySet()) {
			Rec course = st.find("courses", "courseUuid", e.getKey());
			Set<String> studied = new HashSet<String>();
			for (Rec s : st.where("studyRecords", "userUuid", user.str("uuid"))) {
				if (s.str("courseUuid").equals(e.getKey())) {
					studied.add(s.str("chapterUuid"));
				}
			}
			b.append("<tr><td>").append(course == null ? e.getKey() : course.str("courseName")).append("</td><td>").append(studied.size())
					.append("/").append(st.where("chapters", "courseUuid", e.getKey()).size()).append("</td><td>").append(e.getValue() / 60)
					.append("</td><td>").append(finished(st, user, e.getKey()) ? "已完成" : "学习中").append("</td></tr>");
		}
		b.append("</table><p>共学习").append(time.size()).append("门课程，完成").append(finishedCount(st, user, time.keySet()))
				.append("门，累计").append(sum(time) / 60).append("分钟。</p>");
		return b.toString();
	}

	/** The department and those under it, within the company ("0" is the whole company). */
	private static Set<String> subDepartments(Store st, String companyUuid, String deptUuid) {
		Set<String> out = new HashSet<String>(Arrays.asList(deptUuid));
		boolean grown = true;
		while (grown) {
			grown = false;
			for (Rec d : st.where("departments", "companyUuid", companyUuid)) {
				if (out.contains(d.str("parentUuid")) && out.add(d.str("departmentUuid"))) {
					grown = true;
				}
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<String> courseUuids(Rec plan) {
		Object v = plan.get("courseUuids");
		return v == null ? new ArrayList<String>() : (List<String>) v;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> certCourses(Rec cert) {
		Object v = cert.get("courses");
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	/** The certificate's credits (user null) or those of the courses the user has finished. */
	private static int credits(Store st, Rec cert, Rec user) {
		int n = 0;
		for (Map<String, Object> c : certCourses(cert)) {
			if (user == null || finished(st, user, String.valueOf(c.get("courseUuid")))) {
				n += ((Number) c.get("credit")).intValue();
			}
		}
		return n;
	}

	private static Rec registration(Store st, Rec cert, Rec user) {
		for (Rec reg : st.where("certificateRegistrations", "certificateUuid", cert.str("uuid"))) {
			if (reg.str("userUuid").equals(user.str("uuid"))) {
				return reg;
			}
		}
		return null;
	}

	/**
	 * The button state: 4 not registered, 2 registered (may apply to graduate), 0 / 1 graduation
	 * applied for (post / qualification certificate), 3 approved (to receive), 5 received.
	 */
	private static String btnType(Rec cert, Rec reg) {
		if (reg == null) {
			return "4";
		}
		switch (reg.str("state")) {
		case "registered":
			return "2";
		case "applied":
			return cert.str("type").equals("1") ? "0" : "1";
		case "approved":
			return "3";
		default:
			return "5";
		}
	}

	private static Rec group(String name, String[] items) {
		return new Rec().with("name", name).with("items", Arrays.asList(items));
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
