package hq88.server;

import static hq88.server.StandInServer.fail;
import static hq88.server.StandInServer.ok;

import hq88.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the stand-in for the learning platform's HTTP API (see StandInServer): the calls of the
 * settings screens (update check, install record, feedback). Keys are the field names of the
 * app's models (ModelUpdateInfo, ModelUpdateRecode, ModelResult). Releases live in the
 * "appVersions" table (per clientType, appVersionId ascending); each one's package is served as a
 * small byte file at its downloadUrl.
 */
final class SettingsCalls {

	static void register(StandInServer s) {
		Store st = s.store();

		// ModelUpdateInfo: highVersion is the latest release, lowVersion the latest forced one
		// (below it an update is forced); message, download URL and id are the latest release's.
		s.open("update_url", r -> {
			Rec latest = null;
			Rec forced = null;
			for (Rec v : st.where("appVersions", "clientType", r.p("clientType"))) {
				if (latest == null || v.num("appVersionId") > latest.num("appVersionId")) {
					latest = v;
				}
				if (v.num("forced") == 1 && (forced == null || v.num("appVersionId") > forced.num("appVersionId"))) {
					forced = v;
				}
			}
			if (latest == null) {
				return fail("没有该客户端的版本信息！");
			}
			if (!st.files.containsKey(latest.str("downloadUrl"))) {
				st.files.put(latest.str("downloadUrl"), pkg(latest));
			}
			return ok("lowVersion", forced == null ? "0" : forced.str("version"), "highVersion", latest.str("version"),
					"message", latest.str("message"), "downloadUrl", latest.str("downloadUrl"),
					"appVersionId", latest.num("appVersionId"));
		});

		// ModelUpdateRecode: one download of a release, as the updating client reports it.
		s.open("updateRecode_url", r -> {
			if (st.find("appVersions", "appVersionId", r.p("appVersionId")) == null) {
				return fail("版本不存在！");
			}
			st.add("updateRecodes", new Rec().with("appVersionId", r.i("appVersionId", 0)).with("clientType", r.p("clientType"))
					.with("deviceModel", r.p("deviceModel")).with("osName", r.p("osName")).with("osVersion", r.p("osVersion"))
					.with("time", now()));
			return ok("message", "记录成功");
		});

		s.on("yiJian_fanKui_url", r -> {
			if (r.p("Content").trim().isEmpty()) {
				return fail("反馈内容不能为空！");
			}
			st.add("feedbacks", new Rec().with("userUuid", r.user.str("uuid")).with("content", r.p("Content"))
					.with("userOS", r.p("userOS")).with("device", r.p("device")).with("clientVersion", r.p("clientVersion"))
					.with("osVersion", r.p("osVersion")).with("time", now()));
			return ok();
		});
	}

	/** The release's package: 20 KB of bytes derived from its version. */
	private static byte[] pkg(Rec release) {
		byte[] b = new byte[20 * 1024];
		int seed = release.str("version").hashCode();
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (seed + i * 31);
		}
		return b;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
