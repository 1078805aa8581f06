/*
 * Adds the account handlers to the server; handlers added with on get the caller as r.user, and
 * those added with open do not. The handlers share the Store, so their order matters:
 * getSecurityCode keeps a six-digit code per phone in securityCodes, and a new request replaces
 * it. Register needs that code and removes it on success. Login makes the ticket that logout
 * drops.
 */
package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.html;
import static hq88.server.StandInServer.ok;

import hq88.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the calls of the
 * foundation (login, register, logout, home page, VIP products, user agreement). Keys are the field names of the app's models (UserInfo, GetSecurityCode, UserRegister,
 * HomePageInfos/CourseInfo, ProductPay, ProductDetail).
 */
final class AccountCalls {

	private static final Random RANDOM = new Random();

	static void register(StandInServer s) {
		Store st = s.store();

		// UserInfo: the user's record without the password, plus a fresh ticket.
		s.open("login_url", r -> {
			Rec u = st.user(r.p("username"));
			if (u == null || !u.str("password").equals(r.p("password"))) {
				return fail("用户名或密码错误！");
			}
			return ok(u.without("password").with("ticket", st.newTicket(u.str("uuid"))));
		});

		// GetSecurityCode: the code goes to the phone only (kept in securityCodes), never in the answer;
		// register checks the captcha the user typed against it.
		s.open("qy_user_getSecurityCode_url", r -> {
			String mobile = r.p("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return fail("手机号码格式不正确！");
			}
			if (st.user(mobile) != null || st.find("users", "mobile", mobile) != null) {
				return fail("该手机号已注册！");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.securityCodes.put(mobile, code);
			return ok();
		});

		// UserRegister: the phone becomes the login name of a personal (userType 2) account.
		s.open("qy_register_url", r -> {
			String mobile = r.p("mobile");
			String password = r.p("password");
			if (!r.p("captcha").equals(st.securityCodes.get(mobile))) {
				return fail("验证码错误！");
			}
			if (st.user(mobile) != null || st.find("users", "mobile", mobile) != null) {
				return fail("该手机号已注册！");
			}
			if (password.length() < 6 || password.length() > 20) {
				return fail("密码长度应为6-20位！");
			}
			st.securityCodes.remove(mobile);
			st.add("users", new Rec().with("uuid", Store.uuid()).with("username", mobile).with("password", password)
					.with("truename", mobile).with("mobile", mobile).with("sex", "").with("sign", "")
					.with("imagePath", "/files/avatar/default.png").with("isManage", 0).with("userType", 2)
					.with("userOpenTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
					.with("userExpiredTime", "").with("infoIsComplete", "0"));
			return ok("message", "注册成功！");
		});

		s.on("loginout_url", r -> {
			st.tickets.remove(r.user.str("uuid"));
			return ok();
		});

		// HomePageInfos: the most played and the best rated courses.
		s.on("home_page_url", r -> ok("signFlag", 0, "focusPhotoList", st.table("focusPhotos"),
				"noticeList", st.table("notices"), "superScholarList", new ArrayList<Rec>(),
				"hotListName", "热门课程", "hotList", top(st.table("courses"), "playCount", 4),
				"enjoyCourseListName", "猜你喜欢", "enjoyCourseList", top(st.table("courses"), "score", 4)));

		// ProductPay: the products as "list"; ProductDetail: one product's fields.
		s.on("vip_productList", r -> ok("list", st.table("products")));

		s.on("vip_productDetail", r -> {
			Rec p = st.find("products", "productUuid", r.p("productUuid"));
			return p == null ? fail("产品不存在！") : ok(p);
		});

		s.open("user_agreement", r -> {
			Rec page = st.find("pages", "name", "user_agreement");
			return html(page.str("title"), page.str("body"));
		});
	}

	/** The first n records by the numeric key, highest first. */
	private static List<Rec> top(List<Rec> all, String key, int n) {
		List<Rec> sorted = new ArrayList<Rec>(all);
		sorted.sort(Comparator.comparingDouble((Rec c) -> Double.parseDouble(c.str(key))).reversed());
		return sorted.subList(0, Math.min(n, sorted.size()));
	}
}
