package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.html;
import static hq88.server.StandInServer.ok;
import static hq88.server.StandInServer.page;

import hq88.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the course detail
 * screen's calls (detail, video, study records, rating, notes, shares with likes and comments, the
 * exam page). Tables of data-course.json: chapters (each with a video file it serves as bytes),
 * notes, shares, shareComments, shareLikes, ratings, exams; posted study records go to
 * studyRecords, exam answers to examResults. Keys are the field names of the app's models
 * (CourseDetail/CaptureInfo/CourseInfoEnjoy, CourseVideo, ModelRatingInfo, CourseNote/CourseNoteItem,
 * CourseShares/CourseShare/CourseShareComment, ModelResultInt).
 */
final class CourseCalls {

	static void register(StandInServer s) {
		Store st = s.store();

		// The chapters' videos: small files of bytes, the same bytes on every start.
		for (Rec c : st.table("chapters")) {
			byte[] video = new byte[c.num("videoSize")];
			new Random(c.str("videoPath").hashCode()).nextBytes(video);
			st.files.put(c.str("videoPath"), video);
		}

		// CourseDetail: the course, its chapters, two other courses, the share count and whether the
		// caller has rated it (isScore).
		s.on("course_detail_url", r -> {
			Rec course = st.find("courses", "courseUuid", r.p("courseUuid"));
			if (course == null) {
				return fail("课程不存在！");
			}
			List<Rec> chapters = new ArrayList<Rec>();
			for (Rec c : st.where("chapters", "courseUuid", course.str("courseUuid"))) {
				chapters.add(new Rec().with("chapterUuid", c.str("chapterUuid")).with("chapterTitle", c.str("chapterTitle"))
						.with("isCompany", c.num("isCompany")));
			}
			List<Rec> others = new ArrayList<Rec>(st.table("courses"));
			others.remove(course);
			others.sort(Comparator.comparingDouble((Rec c) -> Double.parseDouble(c.str("score"))).reversed());
			return ok("courseName", course.str("courseName"), "teacherName", course.str("teacherName"),
					"playCount", course.str("playCount"), "courseScore", course.str("score"), "isExam", course.str("isExam"),
					"isScore", rating(st, course, r.user) == null ? 0 : 1, "imagePath", course.str("imagePath"),
					"shareCount", st.where("shares", "courseUuid", course.str("courseUuid")).size(), "list", chapters,
					"enjoyCourseList", others.subList(0, Math.min(2, others.size())));
		});

		// CourseVideo: where the chapter's video is served, and the server's time the study began.
		s.on("course_video_url", r -> {
			Rec chapter = st.find("chapters", "chapterUuid", r.p("chapterUuid"));
			if (chapter == null) {
				return fail("章节不存在！");
			}
			return ok("vedioPath", chapter.str("videoPath"), "beginTime", String.valueOf(System.currentTimeMillis()));
		});

		s.on("course_study_recode", r -> {
			Rec chapter = st.find("chapters", "chapterUuid", r.p("chapterUuid"));
			if (chapter == null || !chapter.str("courseUuid").equals(r.p("courseUuid"))) {
				return fail("章节不存在！");
			}
			st.add("studyRecords", new Rec().with("userUuid", r.user.str("uuid")).with("courseUuid", r.p("courseUuid"))
					.with("courseName", r.p("courseName")).with("chapterUuid", chapter.str("chapterUuid"))
					.with("chapterName", chapter.str("chapterTitle")).with("studyTime", r.i("studyTime", 0))
					.with("studyTimePoint", r.i("studyTimePoint", 0)).with("clientType", r.p("clientType"))
					.with("beginTime", r.p("beginTime")).with("createTime", now()));
			return ok("message", "提交成功！");
		});

		// ModelRatingInfo: one rating a user; the course's score becomes the average of its ratings.
		s.on("course_rating_url", r -> {
			Rec course = st.find("courses", "courseUuid", r.p("courseUuid"));
			if (course == null) {
				return fail("课程不存在！");
			}
			double score;
			try {
				score = Double.parseDouble(r.p("score"));
			} catch (NumberFormatException e) {
				return fail("评分无效！");
			}
			if (score <= 0 || score > 10) {
				return fail("评分无效！");
			}
			if (rating(st, course, r.user) != null) {
				return fail("您已经评过分了！");
			}
			st.add("ratings", new Rec().with("courseUuid", course.str("courseUuid")).with("userUuid", r.user.str("uuid"))
					.with("score", score));
			double sum = 0;
			List<Rec> ratings = st.where("ratings", "courseUuid", course.str("courseUuid"));
			for (Rec x : ratings) {
				sum += Double.parseDouble(x.str("score"));
			}
			course.put("score", sum / ratings.size());
			return ok("message", "评分成功！", "score", course.get("score"));
		});

		// CourseNote: the caller's notes on the course, newest first, paged.
		s.on("course_note_list_url", r -> {
			List<Rec> notes = new ArrayList<Rec>();
			for (Rec n : st.where("notes", "courseUuid", r.p("courseUuid"))) {
				if (n.str("userUuid").equals(r.user.str("uuid"))) {
					notes.add(n);
				}
			}
			Collections.reverse(notes);
			return ok("totalCount", notes.size(), "list", page(notes, r));
		});

		s.on("course_put_note_url", r -> {
			Rec course = st.find("courses", "courseUuid", r.p("courseUuid"));
			if (course == null) {
				return fail("课程不存在！");
			}
			if (r.p("content").trim().isEmpty()) {
				return fail("笔记内容不能为空！");
			}
			st.add("notes", new Rec().with("noteUuid", Store.uuid()).with("userUuid", r.user.str("uuid"))
					.with("courseUuid", course.str("courseUuid")).with("courseName", course.str("courseName"))
					.with("note", r.p("content")).with("createTime", now()));
			return ok("message", "添加成功");
		});

		// CourseShares: the course's shares, newest first, paged; each with its author, like count,
		// whether the caller likes it and its comments (newest first).
		s.on("course_share_list_url", r -> {
			List<Rec> shares = new ArrayList<Rec>(st.where("shares", "courseUuid", r.p("courseUuid")));
			Collections.reverse(shares);
			List<Rec> list = new ArrayList<Rec>();
			for (Rec sh : page(shares, r)) {
				List<Rec> comments = new ArrayList<Rec>();
				for (Rec c : st.where("shareComments", "shareUuid", sh.str("shareUuid"))) {
					comments.add(0, author(st, c.str("shareUserUuid"), new Rec().with("shareUserUuid", c.str("shareUserUuid"))
							.with("content", c.str("content")).with("shareTime", c.str("shareTime"))));
				}
				List<Rec> likes = st.where("shareLikes", "shareUuid", sh.str("shareUuid"));
				list.add(author(st, sh.str("shareUserUuid"), new Rec().with("shareUuid", sh.str("shareUuid"))
						.with("shareUserUuid", sh.str("shareUserUuid")).with("content", sh.str("content"))
						.with("shareTime", sh.str("shareTime")).with("supportNum", String.valueOf(likes.size()))
						.with("isSupport", like(st, sh.str("shareUuid"), r.user) == null ? "0" : "1").with("commendList", comments)));
			}
			return ok("totalCount", shares.size(), "list", list);
		});

		s.on("course_share_put_url", r -> {
			if (st.find("courses", "courseUuid", r.p("courseUuid")) == null) {
				return fail("课程不存在！");
			}
			if (r.p("content").trim().isEmpty()) {
				return fail("分享内容不能为空！");
			}
			st.add("shares", new Rec().with("shareUuid", Store.uuid()).with("courseUuid", r.p("courseUuid"))
					.with("shareUserUuid", r.user.str("uuid")).with("content", r.p("content")).with("shareTime", now()));
			return ok("message", "分享成功！");
		});

		// A like of the caller on the share, or its removal when there is one.
		s.on("course_put_zan_url", r -> {
			if (st.find("shares", "shareUuid", r.p("shareUuid")) == null) {
				return fail("分享不存在！");
			}
			Rec like = like(st, r.p("shareUuid"), r.user);
			if (like != null) {
				st.table("shareLikes").remove(like);
				return ok("message", "取消点赞成功！");
			}
			st.add("shareLikes", new Rec().with("shareUuid", r.p("shareUuid")).with("userUuid", r.user.str("uuid")));
			return ok("message", "点赞成功！");
		});

		s.on("course_share_comment_url", r -> {
			if (st.find("shares", "shareUuid", r.p("shareUuid")) == null) {
				return fail("分享不存在！");
			}
			if (r.p("content").trim().isEmpty()) {
				return fail("评论内容不能为空！");
			}
			st.add("shareComments", new Rec().with("shareUuid", r.p("shareUuid")).with("shareUserUuid", r.user.str("uuid"))
					.with("content", r.p("content")).with("shareTime", now()));
			return ok("message", "评论成功！");
		});

		// The exam page of the course (a form of its questions); the form's answers come back to the
		// same page, which then shows and stores the score.
		s.on("course_exam_rul", r -> {
			Rec exam = st.find("exams", "courseUuid", r.p("courseUuid"));
			if (exam == null) {
				return html("考试", "<p>本课程没有试卷。</p>");
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> questions = (List<Map<String, Object>>) exam.get("questions");
			if (r.params.containsKey("submit")) {
				int right = 0;
				for (int i = 0; i < questions.size(); i++) {
					if (String.valueOf(questions.get(i).get("answer")).equals(r.p("q" + i))) {
						right++;
					}
				}
				int score = questions.isEmpty() ? 0 : right * 100 / questions.size();
				st.add("examResults", new Rec().with("userUuid", r.user.str("uuid")).with("courseUuid", r.p("courseUuid"))
						.with("chapterUuid", r.p("chapterUuid")).with("score", score).with("createTime", now()));
				return html(exam.str("title"), "<p id=\"score\">得分：" + score + "</p><p>答对" + right + "题，共" + questions.size() + "题。</p>");
			}
			StringBuilder form = new StringBuilder("<form method=\"get\">");
			for (String k : new String[] { "uuid", "ticket", "courseUuid", "chapterUuid", "isCompany" }) {
				form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(r.p(k)).append("\">");
			}
			for (int i = 0; i < questions.size(); i++) {
				form.append("<p>").append(i + 1).append(". ").append(questions.get(i).get("q")).append("</p>");
				@SuppressWarnings("unchecked")
				List<Object> options = (List<Object>) questions.get(i).get("options");
				for (int j = 0; j < options.size(); j++) {
					form.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j).append("\">")
							.append(options.get(j)).append("</label><br>");
				}
			}
			form.append("<input type=\"submit\" name=\"submit\" value=\"交卷\"></form>");
			return html(exam.str("title"), form.toString());
		});
	}

	/** The user's rating of the course, or null. */
	private static Rec rating(Store st, Rec course, Rec user) {
		for (Rec x : st.where("ratings", "courseUuid", course.str("courseUuid"))) {
			if (x.str("userUuid").equals(user.str("uuid"))) {
				return x;
			}
		}
		return null;
	}

	/** The user's like of the share, or null. */
	private static Rec like(Store st, String shareUuid, Rec user) {
		for (Rec x : st.where("shareLikes", "shareUuid", shareUuid)) {
			if (x.str("userUuid").equals(user.str("uuid"))) {
				return x;
			}
		}
		return null;
	}

	/** The record with the name and avatar of the user added (username, imagePath). */
	private static Rec author(Store st, String userUuid, Rec r) {
		Rec u = st.find("users", "uuid", userUuid);
		return r.with("username", u == null ? "" : u.str("truename")).with("imagePath", u == null ? "" : u.str("imagePath"));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
