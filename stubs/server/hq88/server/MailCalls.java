package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.ok;
import static hq88.server.StandInServer.page;

import hq88.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): mail. The table
 * "mails" holds one record per copy: each recipient's copy (box "receive", ownerUuid the
 * recipient) and the sender's copy (box "send"), each with its own mialUuid. Keys sent are the
 * field names of ModelEmailInfos/ModelEmailInfo, ModelEmailInfoDetail and ModelContacts/ModelContact.
 * An outbox row's sendTrueName is the recipients' names. Contacts are the colleagues of the user's
 * company; the friends to write to come from PeopleCalls' all_friends_url.
 */
final class MailCalls {

	static void register(StandInServer s) {
		final Store st = s.store();

		// ModelEmailInfos: the inbox page, newest first, with its total and unread counts.
		s.on("email_list_url", r -> {
			List<Rec> box = box(st, r.user, "receive");
			int unread = 0;
			for (Rec m : box) {
				unread += m.num("isread") == 0 ? 1 : 0;
			}
			return ok("totalCount", box.size(), "unreadCount", unread, "list", rows(page(box, r), false));
		});

		s.on("email_send_list_url", r -> {
			List<Rec> box = box(st, r.user, "send");
			return ok("totalCount", box.size(), "unreadCount", 0, "list", rows(page(box, r), true));
		});

		// ModelEmailInfoDetail: one mail of the user's box ("receive" or "send"); reading a
		// received mail marks it read.
		s.on("email_detail_url", r -> {
			Rec m = mail(st, r.user, r.p("mailUuid"), r.p("mailType"));
			if (m == null) {
				return fail("邮件不存在！");
			}
			if ("receive".equals(m.str("box"))) {
				m.put("isread", 1);
			}
			boolean sent = "send".equals(m.str("box"));
			return ok("title", m.str("title"), "sendUuid", m.str("sendUuid"), "sendName", m.str("sendName"),
					"sendTrueName", sent ? m.str("receiveTrueNames") : m.str("sendTrueName"),
					"sendTime", m.str("sendTime"), "content", m.str("content"));
		});

		// A reply to a received mail goes to its sender, titled "回复：" + the mail's title.
		s.on("email_reply_url", r -> {
			Rec m = mail(st, r.user, r.p("mailUuid"), "receive");
			if (m == null) {
				return fail("邮件不存在！");
			}
			if (r.p("content").trim().isEmpty()) {
				return fail("回复内容不能为空！");
			}
			String title = m.str("title").startsWith("回复：") ? m.str("title") : "回复：" + m.str("title");
			Object refused = deliver(st, r.user, m.str("sendUuid"), title, r.p("content").trim());
			return refused != null ? refused : ok("message", "回复成功！");
		});

		// Delivers a copy to each user in contactUuids (";" or "," between them) and keeps a sent copy.
		s.on("email_send_url", r -> {
			if (r.p("title").trim().isEmpty()) {
				return fail("主题不能为空！");
			}
			if (r.p("content").trim().isEmpty()) {
				return fail("内容不能为空！");
			}
			Object refused = deliver(st, r.user, r.p("contactUuids"), r.p("title").trim(), r.p("content").trim());
			if (refused == null) { // the sent copy keeps the recipients' user names the app posted
				box(st, r.user, "send").get(0).put("userNames", r.p("userNames"));
			}
			return refused != null ? refused : ok("message", "发送成功！");
		});

		// Deletes the user's mails of the box ("receive" or "send"): one mialUuid or a comma list.
		s.on("email_delete_url", r -> {
			String type = r.p("mailType");
			if (!"receive".equals(type) && !"send".equals(type)) {
				return fail("邮箱类型不正确！");
			}
			int deleted = 0;
			for (String uuid : r.p("mailUuid").split(",")) {
				Rec m = mail(st, r.user, uuid.trim(), type);
				if (m != null) {
					st.table("mails").remove(m);
					deleted++;
				}
			}
			return deleted == 0 ? fail("邮件不存在！") : ok("message", "删除成功！");
		});

		// ModelContacts: the other users of the user's company.
		s.on("email_contactlist_url", r -> {
			List<Rec> list = new ArrayList<Rec>();
			String company = r.user.str("companyUuid");
			for (Rec u : st.table("users")) {
				if (!company.isEmpty() && company.equals(u.str("companyUuid")) && !u.str("uuid").equals(r.user.str("uuid"))) {
					list.add(new Rec().with("contactUuid", u.str("uuid")).with("userName", u.str("username"))
							.with("trueName", u.str("truename")));
				}
			}
			return ok("list", list);
		});
	}

	/** The user's copies in the box, newest first (the later stored first at equal times). */
	private static List<Rec> box(Store st, Rec user, String box) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec m : st.table("mails")) {
			if (box.equals(m.str("box")) && user.str("uuid").equals(m.str("ownerUuid"))) {
				out.add(m);
			}
		}
		Collections.reverse(out);
		out.sort(Comparator.comparing((Rec m) -> m.str("sendTime")).reversed());
		return out;
	}

	private static List<Rec> rows(List<Rec> mails, boolean sent) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec m : mails) {
			out.add(new Rec().with("mialUuid", m.str("mialUuid")).with("isread", sent ? 1 : m.num("isread"))
					.with("title", m.str("title")).with("sendTrueName", sent ? m.str("receiveTrueNames") : m.str("sendTrueName"))
					.with("sendTime", m.str("sendTime")));
		}
		return out;
	}

	private static Rec mail(Store st, Rec user, String uuid, String box) {
		for (Rec m : st.table("mails")) {
			if (m.str("mialUuid").equals(uuid) && m.str("box").equals(box) && m.str("ownerUuid").equals(user.str("uuid"))) {
				return m;
			}
		}
		return null;
	}

	/** Stores the copies; a refusal (no or unknown recipient) when it cannot. */
	private static Object deliver(Store st, Rec from, String contactUuids, String title, String content) {
		List<Rec> to = new ArrayList<Rec>();
		for (String uuid : contactUuids.split("[;,]")) {
			if (uuid.trim().isEmpty()) {
				continue;
			}
			Rec u = st.find("users", "uuid", uuid.trim());
			if (u == null) {
				return fail("收件人不存在！");
			}
			if (!to.contains(u)) {
				to.add(u);
			}
		}
		if (to.isEmpty()) {
			return fail("收件人不能为空！");
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		List<String> names = new ArrayList<String>();
		for (Rec u : to) {
			names.add(u.str("truename"));
		}
		st.add("mails", copy(from, from, "send", title, content, time, String.join(";", names)).with("isread", 1));
		for (Rec u : to) {
			st.add("mails", copy(u, from, "receive", title, content, time, String.join(";", names)));
		}
		return null;
	}

	private static Rec copy(Rec owner, Rec from, String box, String title, String content, String time, String receiveTrueNames) {
		return new Rec().with("mialUuid", Store.uuid()).with("ownerUuid", owner.str("uuid")).with("box", box).with("isread", 0)
				.with("title", title).with("content", content).with("sendTime", time).with("sendUuid", from.str("uuid"))
				.with("sendName", from.str("username")).with("sendTrueName", from.str("truename")).with("receiveTrueNames", receiveTrueNames);
	}
}
