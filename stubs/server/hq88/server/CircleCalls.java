/*
 * Adds the study-circle handlers to the server; they all read and write the shared Store tables
 * and keep picture bytes in st.files under the paths the records hold. register must run after the
 * Store is seeded, because it draws the seeded pictures into st.files only once. After that,
 * mood_put_url adds uploaded pictures, and mood_delete_url removes a mood's files together with
 * its rows. The mood helper turns a mood row into the nested map the detail call returns, looking
 * up names through name. newestFirst compares the createTime text, which sorts by time because
 * now() writes yyyy-MM-dd HH:mm.
 */
package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.map;
import static hq88.server.StandInServer.ok;
import static hq88.server.StandInServer.multipart;
import static hq88.server.StandInServer.page;
import static hq88.server.StandInServer.text;

import hq88.server.Store.Rec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the study circle.
 * The feed of the caller and friends, one user's moods, one mood; likes (a toggle), comments and
 * replies, deleting one's own moods and comments, posting a mood with pictures (multipart), and
 * the new likes and comments on the caller's moods. Keys are what the app reads
 * (StudyFriendsCircle, StudyFriendsCircleMood, MoodPictuer, EnjoyUser, MoodReply,
 * ModelResultMoodComment, UnReadMsgFriendCirclesCount, UnReadMsgFriendCircles).
 *
 * Tables: "moods" (shared with PeopleCalls: uuid, userUuid, content, createTime, sourceAddress),
 * "moodPictures" (moodUuid, smallPicPath, bigPicPath, picWidth, picHeight; in the mood's order),
 * "moodLikes" (moodUuid, userUuid, createTime, read), "moodComments" (uuid, moodUuid, userUuid,
 * content, backUserUuid of the reply's target, createTime, read). "read" is "1" once the mood's
 * owner has listed the new messages; one's own likes and comments are read from the start.
 * "friends" is PeopleCalls' table.
 */
final class CircleCalls {

	/** The most pictures one mood holds. */
	private static final int MAX_PICTURES = 9;
	/** The longer side of a picture's small copy. */
	private static final int SMALL_SIDE = 200;

	static void register(StandInServer s) throws IOException {
		Store st = s.store();
		// The seeded pictures are served at the sizes the data gives.
		for (Rec p : st.table("moodPictures")) {
			int w = p.num("picWidth"), h = p.num("picHeight");
			Color c = new Color(p.str("bigPicPath").hashCode() & 0xffffff);
			st.files.put(p.str("bigPicPath"), png(w, h, c));
			// Each seeded picture is a flat fill whose colour comes from the low 24 bits of the
			// big path's hash, and its small copy scales the longer side to exactly 200. For
			// example, 800 by 600 gives 200 by 150, and unlike an upload, a smaller picture is
			// enlarged: 100 by 50 gives 200 by 100.
			st.files.put(p.str("smallPicPath"), png(Math.max(1, w * SMALL_SIDE / Math.max(w, h)), Math.max(1, h * SMALL_SIDE / Math.max(w, h)), c));
		}

		// One mood (moodUuid), the caller's moods (isPersonalMood "true") or the feed of the caller
		// and friends; newest first, paged by pageNo.
		s.on("study_friends_circle_detail", r -> {
			Rec me = r.user;
			List<Rec> moods = new ArrayList<Rec>();
			if (!r.p("moodUuid").isEmpty()) {
				Rec m = st.find("moods", "uuid", r.p("moodUuid"));
				if (m == null) {
					return fail("该心情已被删除！");
				}
				moods.add(m);
			} else {
				List<String> authors = new ArrayList<String>();
				authors.add(me.str("uuid"));
				if (!"true".equals(r.p("isPersonalMood"))) {
					for (Rec f : st.where("friends", "userUuid", me.str("uuid"))) {
						authors.add(f.str("friendUuid"));
					}
				}
				for (Rec m : st.table("moods")) {
					if (authors.contains(m.str("userUuid"))) {
						moods.add(m);
					}
				}
				newestFirst(moods);
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Rec m : page(moods, r)) {
				list.add(mood(st, m));
			}
			return ok("totalCount", moods.size(), "truename", me.str("truename"), "sex", sex(me), "logo", me.str("imagePath"), "list", list);
		});

		// Like, or take the like back when there is one.
		s.on("mood_like_cancel_url", r -> {
			Rec m = st.find("moods", "uuid", r.p("moodUuid"));
			if (m == null) {
				return fail("该心情已被删除！");
			}
			String me = r.user.str("uuid");
			boolean had = st.table("moodLikes").removeIf(l -> l.str("moodUuid").equals(m.str("uuid")) && l.str("userUuid").equals(me));
			if (had) {
				return ok("message", "已取消喜欢");
			}
			st.add("moodLikes", new Rec().with("moodUuid", m.str("uuid")).with("userUuid", me).with("createTime", now())
					.with("read", me.equals(m.str("userUuid")) ? "1" : "0"));
			return ok("message", "已喜欢");
		});

		// A comment on the mood, or (commentUuid) a reply to one of its comments.
		s.on("mood_comment_put_url", r -> {
			Rec m = st.find("moods", "uuid", r.p("moodUuid"));
			if (m == null) {
				return fail("该心情已被删除！");
			}
			String content = r.p("content").trim();
			if (content.isEmpty()) {
				return fail("评论内容不能为空！");
			}
			String back = "";
			if (!r.p("commentUuid").isEmpty()) {
				Rec target = st.find("moodComments", "uuid", r.p("commentUuid"));
				if (target == null || !target.str("moodUuid").equals(m.str("uuid"))) {
					return fail("该评论已被删除！");
				}
				back = target.str("userUuid");
			}
			String me = r.user.str("uuid");
			Rec c = st.add("moodComments", new Rec().with("uuid", Store.uuid()).with("moodUuid", m.str("uuid")).with("userUuid", me)
					.with("content", content).with("backUserUuid", back).with("createTime", now())
					.with("read", me.equals(m.str("userUuid")) ? "1" : "0"));
			return ok("uuid", c.str("uuid"), "userUuid", me);
		});

		// Only the author deletes a mood; its pictures, likes and comments go with it.
		s.on("mood_delete_url", r -> {
			Rec m = st.find("moods", "uuid", r.p("moodUuid"));
			if (m == null) {
				return fail("该心情已被删除！");
			}
			if (!m.str("userUuid").equals(r.user.str("uuid"))) {
				return fail("只能删除自己的心情！");
			}
			String id = m.str("uuid");
			for (Rec p : st.where("moodPictures", "moodUuid", id)) {
				st.files.remove(p.str("bigPicPath"));
				st.files.remove(p.str("smallPicPath"));
			}
			st.table("moodPictures").removeIf(p -> p.str("moodUuid").equals(id));
			st.table("moodLikes").removeIf(l -> l.str("moodUuid").equals(id));
			st.table("moodComments").removeIf(c -> c.str("moodUuid").equals(id));
			st.table("moods").remove(m);
			return ok("message", "删除成功！");
		});

		// Only the author deletes a comment; replies to it stay.
		s.on("mood_comment_delete_url", r -> {
			Rec c = st.find("moodComments", "uuid", r.p("commentUuid"));
			if (c == null) {
				return fail("该评论已被删除！");
			}
			if (!c.str("userUuid").equals(r.user.str("uuid"))) {
				return fail("只能删除自己的评论！");
			}
			st.table("moodComments").remove(c);
			return ok("message", "删除成功！");
		});

		// The unread likes and comments of others on the caller's moods: readType "reads" asks only
		// their count (absent when none) and the newest one's avatar; otherwise the list, newest
		// first, which marks them read.
		s.on("friend_circls_newmessage_url", r -> {
			String me = r.user.str("uuid");
			List<Rec> unread = new ArrayList<Rec>();
			for (String table : new String[] { "moodLikes", "moodComments" }) {
				for (Rec x : st.where(table, "read", "0")) {
					Rec m = st.find("moods", "uuid", x.str("moodUuid"));
					if (m != null && m.str("userUuid").equals(me)) {
						unread.add(x);
					}
				}
			}
			newestFirst(unread);
			if ("reads".equals(r.p("readType"))) {
				if (unread.isEmpty()) {
					return ok();
				}
				Rec newest = st.find("users", "uuid", unread.get(0).str("userUuid"));
				return ok("count", String.valueOf(unread.size()), "logo", newest == null ? "" : newest.str("imagePath"));
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Rec x : unread) {
				Rec m = st.find("moods", "uuid", x.str("moodUuid"));
				Rec u = st.find("users", "uuid", x.str("userUuid"));
				List<Rec> pics = st.where("moodPictures", "moodUuid", m.str("uuid"));
				boolean like = !x.containsKey("uuid");
				list.add(map("moodUuid", m.str("uuid"), "truename", u == null ? "" : u.str("truename"), "logo", u == null ? "" : u.str("imagePath"),
						"mark", like ? "0" : "1", "content", like ? "" : x.str("content"), "moodContent", m.str("content"),
						"firstSmallPic", pics.isEmpty() ? "" : pics.get(0).str("smallPicPath"), "createTime", x.str("createTime")));
				x.put("read", "1");
			}
			return ok("list", list);
		});

		// Multipart: uuid, ticket, content and up to nine pictures (the parts with a file name).
		// Its form is not read by the server's request parser, so the ticket is checked here.
		s.open("mood_put_url", r -> {
			List<StandInServer.Part> parts = multipart(r);
			Rec u = st.userByTicket(text(parts, "uuid"), text(parts, "ticket"));
			if (u == null) {
				return map("code", 1004);
			}
			String content = text(parts, "content").trim();
			List<StandInServer.Part> pictures = new ArrayList<StandInServer.Part>();
			for (StandInServer.Part p : parts) {
				if (p.filename != null) {
					pictures.add(p);
				}
			}
			if (content.isEmpty() && pictures.isEmpty()) {
				return fail("说点什么吧！");
			}
			if (pictures.size() > MAX_PICTURES) {
				return fail("最多发表" + MAX_PICTURES + "张图片！");
			}
			List<BufferedImage> images = new ArrayList<BufferedImage>();
			for (StandInServer.Part p : pictures) {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.body));
				if (img == null) {
					return fail("请上传PNG或JPG图片！");
				}
				images.add(img);
			}
			String id = Store.uuid();
			for (int i = 0; i < images.size(); i++) {
				BufferedImage img = images.get(i);
				boolean png = pictures.get(i).body[0] == (byte) 0x89;
				String big = "/files/mood/" + id + "-" + i + (png ? ".png" : ".jpg");
				String small = "/files/mood/" + id + "-" + i + "-s.png";
				st.files.put(big, pictures.get(i).body);
				int side = Math.max(img.getWidth(), img.getHeight());
				// Pictures whose longer side is 200 or less keep their size in the small copy: 150
				// by 100 stays 150 by 100, while 1000 by 500 gives 200 by 100.
				int sw = Math.max(1, img.getWidth() * Math.min(side, SMALL_SIDE) / side);
				int sh = Math.max(1, img.getHeight() * Math.min(side, SMALL_SIDE) / side);
				BufferedImage thumb = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = thumb.createGraphics();
				g.drawImage(img, 0, 0, sw, sh, null);
				g.dispose();
				st.files.put(small, bytes(thumb));
				st.add("moodPictures", new Rec().with("moodUuid", id).with("smallPicPath", small).with("bigPicPath", big)
						.with("picWidth", String.valueOf(img.getWidth())).with("picHeight", String.valueOf(img.getHeight())));
			}
			st.add("moods", new Rec().with("uuid", id).with("userUuid", u.str("uuid")).with("content", content).with("createTime", now()));
			return ok("message", "发表成功！");
		});
	}

	/** A mood as StudyFriendsCircleMood: author, pictures, likes and comments (oldest first). */
	private static Map<String, Object> mood(Store st, Rec m) {
		Rec author = st.find("users", "uuid", m.str("userUuid"));
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (Rec p : st.where("moodPictures", "moodUuid", m.str("uuid"))) {
			pics.add(map("smallPicPath", p.str("smallPicPath"), "bigPicPath", p.str("bigPicPath"), "picWidth", p.str("picWidth"),
					"picHeight", p.str("picHeight")));
		}
		List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
		for (Rec l : st.where("moodLikes", "moodUuid", m.str("uuid"))) {
			likes.add(map("truename", name(st, l.str("userUuid")), "userUuid", l.str("userUuid")));
		}
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Rec c : st.where("moodComments", "moodUuid", m.str("uuid"))) {
			comments.add(map("uuid", c.str("uuid"), "userUuid", c.str("userUuid"), "username", name(st, c.str("userUuid")),
					"backTruename", c.str("backUserUuid").isEmpty() ? "" : name(st, c.str("backUserUuid")), "content", c.str("content")));
		}
		return map("uuid", m.str("uuid"), "userUuid", m.str("userUuid"), "truename", author == null ? "" : author.str("truename"),
				"imagePath", author == null ? "" : author.str("imagePath"), "content", m.str("content"), "createTime", m.str("createTime"),
				"sourceAddress", m.str("sourceAddress"), "picList", pics, "enjoyList", likes, "commendList", comments);
	}

	/** Newest createTime first; of equal times, the one stored later first. */
	private static void newestFirst(List<Rec> recs) {
		List<Rec> copy = new ArrayList<Rec>(recs);
		java.util.Collections.reverse(copy);
		copy.sort((a, b) -> b.str("createTime").compareTo(a.str("createTime")));
		recs.clear();
		recs.addAll(copy);
	}

	private static String name(Store st, String userUuid) {
		Rec u = st.find("users", "uuid", userUuid);
		return u == null ? "" : u.str("truename");
	}

	/** Sex as the app's codes: "1" male, "2" female, "3" not told. */
	private static String sex(Rec u) {
		String v = u.str("sex");
		return "1".equals(v) || "男".equals(v) ? "1" : "2".equals(v) || "女".equals(v) ? "2" : "3";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static byte[] png(int w, int h, Color c) throws IOException {
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		return bytes(img);
	}

	private static byte[] bytes(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
