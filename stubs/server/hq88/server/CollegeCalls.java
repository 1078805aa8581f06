package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.html;
import static hq88.server.StandInServer.ok;
import static hq88.server.StandInServer.page;

import hq88.server.Store.Rec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the college's
 * calls (category lists, course lists by category, by name and by play count, applying for a
 * restricted course) and the menu's records, shares and points. Tables of data-college.json:
 * collegeTypes (typeUuid, typeName, list: system/custom/capacity/zb/enterprise), collegeTypeCourses
 * (typeUuid to courseUuid), more courses; applications go to courseApplies. Records come from
 * studyRecords and shares from shares, the tables the course calls (CourseCalls) fill. Keys are the
 * field names of the app's models (CollegeCourseType/CollegeCourseTypeItem, CollegeCourseList/
 * CourseInfoCollege, CollegeApplyDetail, ModelRecodeInfos/ModelRecodeInfo, ModelShareInfos/
 * ModelShareInfo).
 */
final class CollegeCalls {

	static void register(StandInServer s) {
		Store st = s.store();

		// CollegeCourseType: the categories of each list, in the data's order.
		s.on("college_type_list_url", r -> ok("systemPostTypeList", types(st, "system"), "customPostTypeList", types(st, "custom"),
				"capacityPostTypeList", types(st, "capacity"), "zbCourseTypeList", types(st, "zb"),
				"enterprisePostTypeList", types(st, "enterprise"), "industryPostTypeList", types(st, "industry")));

		// CollegeCourseList: the courses of a category (all courses without one; type "qy" with
		// typeUuid "0" every company course) whose name holds courseName, paged.
		s.on("college_course_list_url", r -> {
			List<Rec> courses;
			if ("qy".equals(r.p("type")) && "0".equals(r.p("typeUuid"))) {
				courses = st.where("courses", "isCompany", 1);
			} else if (r.p("typeUuid").isEmpty()) {
				courses = st.table("courses");
			} else if (st.find("collegeTypes", "typeUuid", r.p("typeUuid")) == null) {
				return fail("分类不存在！");
			} else {
				courses = linked(st, r.p("typeUuid"));
			}
			return courseList(st, named(courses, r.p("courseName")), r);
		});

		// The enterprise's courses: typeUuid "0" is every company course, another an enterprise
		// category's courses; by keyWord in the name.
		s.on("college_course_list_qiye_url", r -> {
			List<Rec> courses = "0".equals(r.p("typeUuid")) ? st.where("courses", "isCompany", 1) : linked(st, r.p("typeUuid"));
			return courseList(st, named(courses, r.p("keyWord")), r);
		});

		s.on("course_listByTypeUuid", r -> courseList(st, linked(st, r.p("typeUuid")), r));

		// The most played courses first.
		s.on("index_hotList", r -> {
			List<Rec> courses = new ArrayList<Rec>(st.table("courses"));
			courses.sort(Comparator.comparingInt((Rec c) -> c.num("playCount")).reversed());
			return courseList(st, courses, r);
		});

		// CollegeApplyDetail: the course and whether the caller has applied (isApply "1": waiting).
		s.on("college_course_apply_detail_url", r -> {
			Rec course = st.find("courses", "courseUuid", r.p("courseUuid"));
			if (course == null) {
				return fail("课程不存在！");
			}
			return ok("courseUuid", course.str("courseUuid"), "isApply", application(st, course, r.user) == null ? "0" : "1",
					"imagePath", course.str("imagePath"), "courseName", course.str("courseName"),
					"teacherName", course.str("teacherName"), "playCount", course.str("playCount"),
					"isCompany", course.str("isCompany"), "intro", course.str("intro"));
		});

		// An application for a restricted course, stored waiting for approval (status "0").
		s.on("college_course_apply_url", r -> {
			Rec course = st.find("courses", "courseUuid", r.p("courseUuid"));
			if (course == null) {
				return fail("课程不存在！");
			}
			if (!"0".equals(course.str("isPlayLimit"))) {
				return fail("该课程无需申请！");
			}
			if (application(st, course, r.user) != null) {
				return fail("已经申请过了，请等待审核！");
			}
			st.add("courseApplies", new Rec().with("userUuid", r.user.str("uuid")).with("courseUuid", course.str("courseUuid"))
					.with("status", "0").with("createTime", now()));
			return ok("message", "申请成功！");
		});

		// ModelRecodeInfos: the caller's latest study record of each course, newest first, paged.
		s.on("recode_list_url", r -> {
			List<Rec> records = new ArrayList<Rec>(st.where("studyRecords", "userUuid", r.user.str("uuid")));
			Collections.reverse(records);
			records.sort(Comparator.comparing((Rec x) -> x.str("createTime")).reversed());
			Map<String, Rec> latest = new LinkedHashMap<String, Rec>();
			for (Rec x : records) {
				latest.putIfAbsent(x.str("courseUuid"), x);
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec x : latest.values()) {
				Rec course = st.find("courses", "courseUuid", x.str("courseUuid"));
				if (course == null) {
					continue;
				}
				list.add(new Rec().with("courseUuid", course.str("courseUuid")).with("courseName", course.str("courseName"))
						.with("imagePath", course.str("imagePath")).with("playCount", course.str("playCount"))
						.with("chapterUuid", x.str("chapterUuid")).with("chapterName", x.str("chapterName"))
						.with("studyPoint", x.str("studyTimePoint")).with("playTime", String.valueOf(daysSince(x.str("createTime"))))
						.with("isCompany", course.num("isCompany")).with("isExam", course.num("isExam"))
						.with("score", Double.parseDouble(course.str("score"))));
			}
			return ok("totalCount", list.size(), "list", page(list, r));
		});

		// ModelShareInfos: the caller's shares, newest first, paged, each with its course.
		s.on("share_list_url", r -> {
			List<Rec> shares = new ArrayList<Rec>(st.where("shares", "shareUserUuid", r.user.str("uuid")));
			Collections.reverse(shares);
			List<Rec> list = new ArrayList<Rec>();
			for (Rec sh : shares) {
				Rec course = st.find("courses", "courseUuid", sh.str("courseUuid"));
				if (course == null) {
					continue;
				}
				list.add(new Rec().with("courseUuid", course.str("courseUuid")).with("title", course.str("courseName"))
						.with("isExam", course.num("isExam")).with("isCompany", course.num("isCompany"))
						.with("score", Double.parseDouble(course.str("score"))).with("content", sh.str("content"))
						.with("shareTime", sh.str("shareTime")));
			}
			return ok("totalCount", list.size(), "list", page(list, r));
		});

		// The caller's points (the profile's score) and what the caller has done.
		s.on("score_url", r -> {
			String uuid = r.user.str("uuid");
			Rec profile = st.find("profiles", "userUuid", uuid);
			int minutes = 0;
			for (Rec x : st.where("studyRecords", "userUuid", uuid)) {
				minutes += x.num("studyTime") / 60;
			}
			int finished = 0;
			for (Rec c : st.table("courses")) {
				finished += "1".equals(finished(st, c, r.user)) ? 1 : 0;
			}
			return html("我的积分", "<p>" + r.user.str("truename") + "</p><p id=\"score\">总积分：" + (profile == null ? 0 : profile.num("score"))
					+ "</p><table><tr><td>学习记录</td><td>" + st.where("studyRecords", "userUuid", uuid).size() + "条，共" + minutes
					+ "分钟</td></tr><tr><td>学完课程</td><td>" + finished + "门</td></tr><tr><td>分享</td><td>"
					+ st.where("shares", "shareUserUuid", uuid).size() + "条</td></tr><tr><td>笔记</td><td>"
					+ st.where("notes", "userUuid", uuid).size() + "条</td></tr></table>");
		});
	}

	/** The categories of a list as CollegeCourseTypeItem. */
	private static List<Rec> types(Store st, String list) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec t : st.where("collegeTypes", "list", list)) {
			out.add(new Rec().with("typeUuid", t.str("typeUuid")).with("typeName", t.str("typeName")));
		}
		return out;
	}

	/** The courses of a category, in the data's order. */
	private static List<Rec> linked(Store st, String typeUuid) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec c : st.table("courses")) {
			for (Rec link : st.where("collegeTypeCourses", "typeUuid", typeUuid)) {
				if (link.str("courseUuid").equals(c.str("courseUuid"))) {
					out.add(c);
				}
			}
		}
		return out;
	}

	private static List<Rec> named(List<Rec> courses, String name) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec c : courses) {
			if (c.str("courseName").contains(name.trim())) {
				out.add(c);
			}
		}
		return out;
	}

	/** CollegeCourseList: the page of the courses as CourseInfoCollege for the caller. */
	private static Map<String, Object> courseList(Store st, List<Rec> courses, StandInServer.Req r) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : page(courses, r)) {
			list.add(new Rec().with("courseUuid", c.str("courseUuid")).with("imagePath", c.str("imagePath"))
					.with("courseName", c.str("courseName")).with("playCount", c.str("playCount")).with("score", c.str("score"))
					.with("isExam", c.str("isExam")).with("isStudyFinished", finished(st, c, r.user))
					.with("isCompany", c.str("isCompany")).with("teacherName", c.str("teacherName"))
					.with("isPlayLimit", c.str("isPlayLimit")));
		}
		return ok("totalCount", String.valueOf(courses.size()), "list", list);
	}

	/** "1" when the user has a study record of every chapter of the course. */
	private static String finished(Store st, Rec course, Rec user) {
		List<Rec> chapters = st.where("chapters", "courseUuid", course.str("courseUuid"));
		if (chapters.isEmpty()) {
			return "0";
		}
		for (Rec ch : chapters) {
			boolean studied = false;
			for (Rec x : st.where("studyRecords", "chapterUuid", ch.str("chapterUuid"))) {
				studied |= x.str("userUuid").equals(user.str("uuid"));
			}
			if (!studied) {
				return "0";
			}
		}
		return "1";
	}

	/** The user's application for the course, or null. */
	private static Rec application(Store st, Rec course, Rec user) {
		for (Rec a : st.where("courseApplies", "courseUuid", course.str("courseUuid"))) {
			if (a.str("userUuid").equals(user.str("uuid"))) {
				return a;
			}
		}
		return null;
	}

	private static long daysSince(String time) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
			return Math.max(0, (System.currentTimeMillis() - d.getTime()) / (24L * 3600 * 1000));
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
