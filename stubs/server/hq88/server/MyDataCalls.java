package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.map;
import static hq88.server.StandInServer.ok;

import hq88.server.Store.Rec;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the calls of
 * "my data" (profile, true name, sex, signature, city, constellation, avatar upload, company
 * data) and of the VIP purchase (order, pay result). Keys are the field names of the app's
 * models (ModelMyPage, ModelResultInt, ModelGetProvinces/ModelProvinceInfo,
 * ModelCityInfos/ModelCityInfo, CompanyInfo, UpdateCompanyInfo, ModelPayResult).
 *
 * Data (data-mydata.json): "provinces", "cities" (parentUuid = its province), "companyData"
 * (by the user's companyUuid), "orders", and "userProfiles", whose keys (provinceUuid,
 * cityUuid, constellation) are added to the users' records at start. Sex is kept in the
 * users' records as text (男/女, "" for undisclosed) and goes to the app as its code 1/2/3.
 * Whether an order is paid is asked of PaymentStandIn.
 */
final class MyDataCalls {

	private static final List<String> SEXES = Arrays.asList("男", "女");

	static void register(StandInServer s) {
		final Store st = s.store();
		for (Rec p : st.table("userProfiles")) {
			Rec u = st.find("users", "uuid", p.str("uuid"));
			if (u != null) {
				u.putAll(p);
			}
		}

		// ModelMyPage: the caller's profile; likes and friends are counted in the people tables (likes, friends),
		// age, city, points and credits read as the user page reads them (PeopleCalls).
		s.on("infoCenter_info", r -> {
			Rec u = r.user;
			return ok("trueName", u.str("truename"), "sex", String.valueOf(SEXES.indexOf(u.str("sex")) < 0 ? 3
					: SEXES.indexOf(u.str("sex")) + 1), "age", PeopleCalls.field(st, u, "age"),
					"city", PeopleCalls.city(st, u), "constellation", or(u, "constellation", "0"),
					"signature", u.str("sign"), "logo", u.str("imagePath"), "mobile", u.str("mobile"),
					"supportNum", String.valueOf(st.where("likes", "objectiveUuid", u.str("uuid")).size()),
					"friendNum", String.valueOf(st.where("friends", "userUuid", u.str("uuid")).size()),
					"score", String.valueOf(PeopleCalls.num(st, u, "score")), "credit", String.valueOf(PeopleCalls.num(st, u, "credit")), "isClicked",
					st.where("likes", "objectiveUuid", u.str("uuid")).stream().anyMatch(l -> l.str("userUuid").equals(u.str("uuid"))) ? "1" : "0");
		});

		// Any of truename, sex (1 男, 2 女, 3 保密), signature.
		s.on("updateMyData_url", r -> {
			String truename = r.params.containsKey("truename") ? r.p("truename").trim() : null;
			String sex = r.params.containsKey("sex") ? r.p("sex") : null;
			String signature = r.params.containsKey("signature") ? r.p("signature").trim() : null;
			if (truename == null && sex == null && signature == null) {
				return fail("没有要修改的资料！");
			}
			if (truename != null && (truename.isEmpty() || truename.length() > 20)) {
				return fail("姓名应为1-20个字！");
			}
			if (sex != null && !sex.matches("[123]")) {
				return fail("性别不正确！");
			}
			if (signature != null && signature.length() > 50) {
				return fail("签名不能超过50个字！");
			}
			if (truename != null) {
				r.user.put("truename", truename);
			}
			if (sex != null) {
				r.user.put("sex", sex.equals("3") ? "" : SEXES.get(Integer.parseInt(sex) - 1));
			}
			if (signature != null) {
				r.user.put("sign", signature);
			}
			return ok("message", "修改成功！");
		});

		// ModelGetProvinces: every province, the user's marked "1".
		s.on("updateCityPre_url", r -> {
			List<Rec> list = new ArrayList<Rec>();
			for (Rec p : st.table("provinces")) {
				list.add(p.without().with("parentSelectedStatu",
						p.str("parentUuid").equals(r.user.str("provinceUuid")) ? "1" : "0"));
			}
			return ok("listProvince", list);
		});

		// ModelCityInfos: the cities of the province, the user's marked "1".
		s.on("updateCityCity_url", r -> {
			if (st.find("provinces", "parentUuid", r.p("provinceUuid")) == null) {
				return fail("请选择省份！");
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec c : st.where("cities", "parentUuid", r.p("provinceUuid"))) {
				list.add(c.without().with("areaSelectedStatu",
						c.str("areaUuid").equals(r.user.str("cityUuid")) ? "1" : "0"));
			}
			return ok("city", list);
		});

		s.on("updateCityCommit_url", r -> {
			Rec city = st.find("cities", "areaUuid", r.p("cityUuid"));
			if (city == null || !city.str("parentUuid").equals(r.p("provinceUuid"))) {
				return fail("请选择城市！");
			}
			r.user.put("provinceUuid", city.str("parentUuid"));
			r.user.put("cityUuid", city.str("areaUuid"));
			return ok("message", "修改成功！");
		});

		// constellationCode 1..12 (白羊座..双鱼座).
		s.on("data_constellation_alter_url", r -> {
			int code = r.i("constellationCode", 0);
			if (code < 1 || code > 12) {
				return fail("请选择星座！");
			}
			r.user.put("constellation", String.valueOf(code));
			return ok("message", "修改成功！");
		});

		// Multipart: uuid, ticket and the image as "logo.file". Its form is not read by the
		// server's request parser, so the ticket is checked here.
		s.open("userInfo_logo", r -> {
			Map<String, byte[]> parts = multipart(r);
			Rec u = st.userByTicket(text(parts.get("uuid")), text(parts.get("ticket")));
			if (u == null) {
				return map("code", 1004);
			}
			byte[] image = parts.get("logo.file");
			if (image == null || !isImage(image)) {
				return fail("请上传PNG或JPG图片！");
			}
			String path = "/files/avatar/" + u.str("uuid") + "-" + Store.uuid().substring(0, 8) + ".png";
			st.files.put(path, image);
			u.put("imagePath", path);
			return ok("message", "修改成功！", "logo", path);
		});

		// CompanyInfo: the caller's company, with the caller's login name and phone.
		s.on("vip_getCompanyInfo", r -> {
			Rec c = st.find("companyData", "companyUuid", r.user.str("companyUuid"));
			if (c == null || r.user.str("companyUuid").isEmpty()) {
				return fail("您还没有公司资料！");
			}
			return ok(c.without("companyUuid").with("username", r.user.str("username")).with("mobile", r.user.str("mobile")));
		});

		s.on("vip_updateCompanyInfo", r -> {
			Rec c = st.find("companyData", "companyUuid", r.user.str("companyUuid"));
			if (c == null || r.user.str("companyUuid").isEmpty() || r.user.num("isManage") != 1) {
				return fail("只有公司管理员可以修改公司资料！");
			}
			String[] keys = { "companyName", "principal", "collegeName", "prexy" };
			for (String k : keys) {
				if (r.p(k).trim().isEmpty()) {
					return fail("资料不完全！");
				}
			}
			for (String k : keys) {
				c.put(k, r.p(k).trim());
			}
			r.user.put("infoIsComplete", "1");
			return ok("message", "提交成功！");
		});

		// ModelPayResult: the user's unpaid order of the product, made now when there is none.
		s.on("vip_createOrder", r -> {
			Rec product = st.find("products", "productUuid", r.p("productUuid"));
			if (product == null) {
				return fail("产品不存在！");
			}
			for (Rec o : st.where("orders", "userUuid", r.user.str("uuid"))) {
				if (o.str("productUuid").equals(r.p("productUuid")) && o.num("payStatus") == 0) {
					return ok("orderUuid", o.str("orderUuid"), "payStatus", 0);
				}
			}
			Rec o = st.add("orders", new Rec().with("orderUuid", Store.uuid()).with("userUuid", r.user.str("uuid"))
					.with("productUuid", product.str("productUuid")).with("orderPrice", product.get("productPrice"))
					.with("payStatus", 0).with("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return ok("orderUuid", o.str("orderUuid"), "payStatus", 0);
		});

		// ModelPayResult: asks the payment stand-in. The first time the order is found paid, the
		// VIP time is added and the buyer becomes the manager of a company (a new, empty one when
		// the buyer has none) whose data the app then asks for.
		s.on("vip_payResult", r -> {
			Rec o = st.find("orders", "orderUuid", r.p("orderUuid"));
			if (o == null || !o.str("userUuid").equals(r.user.str("uuid"))) {
				return fail("订单不存在！");
			}
			Rec u = r.user;
			if (o.num("payStatus") == 0) {
				if (!PaymentStandIn.of(st).isPaid(o.str("orderUuid"))) {
					return ok("message", "订单尚未付款！", "orderUuid", o.str("orderUuid"), "payStatus", 0,
							"isManage", u.num("isManage"), "userType", u.num("userType"));
				}
				o.put("payStatus", 1);
				Rec product = st.find("products", "productUuid", o.str("productUuid"));
				u.put("userExpiredTime", addYears(u.str("userExpiredTime"), product == null ? 0 : product.num("authorityTimeout")));
				if (st.find("companyData", "companyUuid", u.str("companyUuid")) == null || u.str("companyUuid").isEmpty()) {
					String companyUuid = Store.uuid();
					st.add("companyData", new Rec().with("companyUuid", companyUuid).with("companyName", "")
							.with("principal", "").with("collegeName", "").with("prexy", ""));
					u.put("companyUuid", companyUuid);
				}
				u.put("isManage", 1);
			}
			return ok("message", "付款成功！", "orderUuid", o.str("orderUuid"), "payStatus", 1,
					"isManage", u.num("isManage"), "userType", u.num("userType"));
		});
	}

	private static String or(Rec r, String key, String def) {
		return r.containsKey(key) ? r.str(key) : def;
	}

	/** The later of the date and today, plus the years, as yyyy-MM-dd. */
	private static String addYears(String date, int years) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (!date.isEmpty() && f.parse(date).after(c.getTime())) {
			c.setTime(f.parse(date));
		}
		c.add(Calendar.YEAR, years);
		return f.format(c.getTime());
	}

	private static boolean isImage(byte[] b) {
		boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		boolean jpg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		return png || jpg;
	}

	private static String text(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by their names. */
	private static Map<String, byte[]> multipart(StandInServer.Req r) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (StandInServer.Part p : StandInServer.multipart(r)) {
			parts.put(p.name, p.body);
		}
		return parts;
	}
}
