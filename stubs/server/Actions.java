// Stands in for the app's backend: the service actions of the stand-in server. Each action reads
// the app's form (JSON keys = the app's Java field names) and returns the reply's content.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class Actions {

	static final String DEFAULT_COVER = "http://service.app.example/upload/pics_bg.png";

	/** Message types, as MainActivity branches on them. */
	static final int MSG_CHAT = 1; // opens the chat when joined, else details
	static final int MSG_INVITE = 2; // opens details unless cancelled or timed out
	static final int MSG_CANCEL = 3; // only tells that the event is over
	static final int MSG_JOIN = 4; // opens details
	static final int MSG_QUIT = 5;
	static final int MSG_EDIT = 6;

	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final Store st;
	private final YaodaziServer server;
	private final Random random = new Random();

	Actions(Store st, YaodaziServer server) {
		this.st = st;
		this.server = server;
	}

	JsonElement run(String action, String data) throws Fail {
		String raw = data == null ? "" : data.trim();
		if ("getVersion".equals(action)) {
			return getVersion();
		} else if ("checkMobile".equals(action)) {
			return new JsonPrimitive(st.memberByMobile(mobile(raw)) == null);
		} else if ("sendVericode".equals(action)) {
			return sendVericode(raw);
		}
		JsonObject f = obj(raw);
		if ("login".equals(action)) {
			return login(f);
		} else if ("loginbycode".equals(action)) {
			return loginByCode(f);
		} else if ("register".equals(action)) {
			return register(f);
		} else if ("setPassword".equals(action)) {
			return setPassword(f);
		} else if ("updateMember".equals(action)) {
			return updateMember(f);
		} else if ("addLinkers".equals(action)) {
			return addLinkers(f);
		} else if ("getSignUpLinker".equals(action)) {
			return getSignUpLinker(f);
		} else if ("addActivity".equals(action)) {
			return addActivity(f);
		} else if ("updateActivity".equals(action)) {
			return updateActivity(f);
		} else if ("getActivityById".equals(action)) {
			return details(event(f, "ActivityId"), i(f, "MemberId"));
		} else if ("getActivityListByCategory".equals(action)) {
			return getActivityListByCategory(f);
		} else if ("getActivityByMap".equals(action)) {
			return getActivityByMap(f);
		} else if ("getUserActivity".equals(action)) {
			return getUserActivity(f);
		} else if ("getCommActivity".equals(action)) {
			return getCommActivity(f);
		} else if ("getAllMyActivityList".equals(action)) {
			return getAllMyActivityList(f);
		} else if ("getActiveAddress".equals(action)) {
			return getActiveAddress(f);
		} else if ("joinActivity".equals(action)) {
			return joinActivity(f);
		} else if ("quitActivity".equals(action)) {
			return quitActivity(f);
		} else if ("cancleActivity".equals(action)) {
			return cancelActivity(f);
		} else if ("addFavorite".equals(action) || "removeFavorite".equals(action)) {
			Store.Event e = event(f, "ActivityId");
			Integer m = Integer.valueOf(member(f, "MemberId").id);
			if ("addFavorite".equals(action)) {
				e.favs.add(m);
			} else {
				e.favs.remove(m);
			}
			return new JsonPrimitive(true);
		} else if ("closeJoin".equals(action) || "openJoin".equals(action)) {
			event(f, "ActivityId").joinStatus = "openJoin".equals(action) ? 1 : 0;
			return new JsonPrimitive(true);
		} else if ("setOnline".equals(action)) {
			return setOnline(f);
		} else if ("inviteFriend".equals(action)) {
			return inviteFriend(f);
		} else if ("addActivityContent".equals(action)) {
			return addActivityContent(f);
		} else if ("getActivityContent".equals(action)) {
			return getActivityContent(f);
		} else if ("getActivityPhotos".equals(action)) {
			return getActivityPhotos(f);
		} else if ("uploadActivityImage".equals(action)) {
			return uploadActivityImage(f);
		} else if ("setActivityCover".equals(action)) {
			Store.Event e = event(f, "ActivityId");
			String name = imageName(s(f, "ImageUrl"));
			if (name == null) {
				throw new Fail("E09", "图片不能为空");
			}
			e.logo = name;
			return new JsonPrimitive(true);
		} else if ("getMyMessageNum".equals(action)) {
			return new JsonPrimitive(messagesOf(i(f, "MemberId"), true).size());
		} else if ("getAllMyMessageList".equals(action)) {
			return getAllMyMessageList(f);
		} else if ("getMyMessageList".equals(action)) {
			return messageList(messagesOf(i(f, "MemberId"), true));
		} else if ("getNewMessage".equals(action)) {
			return getNewMessage(f);
		} else if ("readMessage".equals(action)) {
			boolean found = false;
			for (Store.Message m : st.messages) {
				if (m.id == i(f, "MessageId")) {
					m.read = true;
					found = true;
				}
			}
			return new JsonPrimitive(found);
		} else if ("readAllMyMessage".equals(action)) {
			List<Store.Message> unread = messagesOf(i(f, "MemberId"), true);
			for (Store.Message m : unread) {
				m.read = true;
			}
			return new JsonPrimitive(unread.size() > 0);
		}
		throw new Fail("E09", "未知的操作: " + action);
	}

	// ---------------------------------------------------------------- members

	private JsonElement getVersion() {
		JsonObject v = new JsonObject();
		v.addProperty("Id", 1);
		v.addProperty("Version", server.setting("version"));
		v.addProperty("MustUpdate", intOf(server.setting("mustUpdate")));
		v.addProperty("CreateTime", "2013-01-01 00:00:00");
		v.addProperty("DownloadUrl_Apk", server.getBaseUrl() + "/download/yaodazi.apk");
		return v;
	}

	private JsonElement sendVericode(String raw) throws Fail {
		String mobile = mobile(raw);
		if (mobile.length() == 0) {
			throw new Fail("E09", "手机号码不正确");
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		st.codes.put(mobile, code);
		return new JsonPrimitive(code);
	}

	private JsonElement login(JsonObject f) throws Fail {
		Store.Member m = st.memberByMobile(mobile(s(f, "Mobile")));
		if (m == null || m.password == null || !m.password.equals(s(f, "PassWord"))) {
			throw new Fail("E01", "手机号或密码错误");
		}
		return memberJson(m);
	}

	private JsonElement loginByCode(JsonObject f) throws Fail {
		String mobile = mobile(s(f, "Mobile"));
		String code = st.codes.get(mobile);
		if (code == null || !code.equals(trim(s(f, "Vericode")))) {
			throw new Fail("E02", "验证码错误");
		}
		Store.Member m = st.memberByMobile(mobile);
		if (m == null) {
			m = newMember(mobile, mobile, null);
		}
		return memberJson(m);
	}

	private JsonElement register(JsonObject f) throws Fail {
		String mobile = mobile(s(f, "Mobile"));
		if (mobile.length() == 0) {
			throw new Fail("E09", "手机号码不正确");
		}
		if (st.memberByMobile(mobile) != null) {
			throw new Fail("E03", "该手机号已注册");
		}
		String name = trim(s(f, "UserName"));
		return memberJson(newMember(mobile, name.length() == 0 ? mobile : name, s(f, "PassWord")));
	}

	/** A new member also receives the invitations sent earlier to that mobile. */
	private Store.Member newMember(String mobile, String name, String password) {
		Store.Member m = st.addMember(mobile, name, password);
		for (Store.Event e : st.events.values()) {
			for (Store.Invitation inv : e.invitations) {
				if (inv.to == 0 && mobile.equals(inv.mobile)) {
					inv.to = m.id;
					notify(e, inv.from, m.id, MSG_INVITE, inv.inviterName + "邀请你参加活动“" + e.name + "”");
				}
			}
		}
		return m;
	}

	private JsonElement setPassword(JsonObject f) throws Fail {
		Store.Member m = st.memberByMobile(mobile(s(f, "Mobile")));
		if (m == null) {
			throw new Fail("E04", "该手机号未注册");
		}
		m.password = s(f, "PassWord");
		return new JsonPrimitive(true);
	}

	private JsonElement updateMember(JsonObject f) throws Fail {
		Store.Member m = member(f, "MemberId");
		if (trim(s(f, "UserName")).length() > 0) {
			m.userName = trim(s(f, "UserName"));
		}
		String portrait = imageName(s(f, "Portrait"));
		if (portrait != null) {
			m.portrait = portrait;
		}
		return new JsonPrimitive(portraitUrl(m));
	}

	private JsonElement addLinkers(JsonObject f) throws Fail {
		Store.Member m = member(f, "Memberid");
		String[] mobiles = trim(s(f, "Mobiles")).split(",");
		for (String one : mobiles) {
			if (mobile(one).length() > 0) {
				m.contacts.add(mobile(one));
			}
		}
		return new JsonPrimitive(true);
	}

	private JsonElement getSignUpLinker(JsonObject f) throws Fail {
		Store.Member me = member(f, "MemberId");
		JsonArray list = new JsonArray();
		for (Store.Member m : st.members.values()) {
			if (m.id != me.id && me.contacts.contains(m.mobile)) {
				list.add(memberJson(m));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- events

	private JsonElement addActivity(JsonObject f) throws Fail {
		Store.Member creator = member(f, "Creator");
		String begin = date(s(f, "BeginDate"));
		String end = date(s(f, "EndDate"));
		Store.Event e = st.addEvent();
		e.creator = creator.id;
		e.categoryId = Math.max(0, Math.min(4, i(f, "CategoryId")));
		e.name = trim(s(f, "ActivityName"));
		e.description = trim(s(f, "DetailDescription"));
		e.beginDate = begin;
		e.endDate = end;
		e.positionName = trim(s(f, "PositionName"));
		e.creatorContact = trim(s(f, "CreatorContact"));
		e.city = trim(s(f, "City"));
		e.logo = imageName(s(f, "LogoImage"));
		e.lat = d(f, "Lat");
		e.lon = d(f, "Lon");
		e.baiduLat = d(f, "BaiduLat");
		e.baiduLon = d(f, "BaiduLon");
		e.maxJoiner = i(f, "MaxJoinerQty");
		e.type = i(f, "Type");
		e.users.add(Integer.valueOf(creator.id));
		invite(e, creator.id, f);
		return new JsonPrimitive(e.id);
	}

	private JsonElement updateActivity(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		String begin = f.has("BeginDate") ? date(s(f, "BeginDate")) : e.beginDate;
		String end = f.has("EndDate") ? date(s(f, "EndDate")) : e.endDate;
		e.beginDate = begin;
		e.endDate = end;
		if (f.has("DetailDescription")) {
			e.description = trim(s(f, "DetailDescription"));
		}
		if (f.has("PositionName")) {
			e.positionName = trim(s(f, "PositionName"));
		}
		if (f.has("CreatorContact")) {
			e.creatorContact = trim(s(f, "CreatorContact"));
		}
		if (f.has("City")) {
			e.city = trim(s(f, "City"));
		}
		if (f.has("Type")) {
			e.type = i(f, "Type");
		}
		if (f.has("Lat") || f.has("Lon")) {
			e.lat = d(f, "Lat");
			e.lon = d(f, "Lon");
		}
		if (f.has("BaiduLat") || f.has("BaiduLon")) {
			e.baiduLat = d(f, "BaiduLat");
			e.baiduLon = d(f, "BaiduLon");
		}
		if (imageName(s(f, "LogoImage")) != null) {
			e.logo = imageName(s(f, "LogoImage"));
		}
		for (Integer u : e.users) {
			notify(e, e.creator, u.intValue(), MSG_EDIT, "活动“" + e.name + "”的信息已修改");
		}
		return new JsonPrimitive(true);
	}

	private JsonElement joinActivity(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		Store.Member m = member(f, "MemberId");
		if (e.users.contains(Integer.valueOf(m.id))) {
			return new JsonPrimitive(true);
		}
		if (e.status != 1 || timedOut(e)) {
			throw new Fail("E05", "活动已结束");
		}
		if (e.joinStatus != 1) {
			throw new Fail("E05", "活动已截止报名");
		}
		e.users.add(Integer.valueOf(m.id));
		notify(e, m.id, e.creator, MSG_JOIN, m.userName + "参加了活动“" + e.name + "”");
		return new JsonPrimitive(true);
	}

	private JsonElement quitActivity(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		Store.Member m = member(f, "MemberId");
		if (m.id == e.creator) {
			throw new Fail("E05", "创建者不能退出活动");
		}
		if (e.users.remove(Integer.valueOf(m.id))) {
			e.online.remove(Integer.valueOf(m.id));
			notify(e, m.id, e.creator, MSG_QUIT, m.userName + "退出了活动“" + e.name + "”");
		}
		return new JsonPrimitive(true);
	}

	private JsonElement cancelActivity(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		if (i(f, "MemberId") != e.creator) {
			throw new Fail("E05", "只有创建者可以取消活动");
		}
		if (e.status != 2) {
			e.status = 2;
			for (Integer u : e.users) {
				notify(e, e.creator, u.intValue(), MSG_CANCEL, "活动“" + e.name + "”已取消");
			}
		}
		return new JsonPrimitive(true);
	}

	private JsonElement setOnline(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		Integer m = Integer.valueOf(i(f, "MemberId"));
		if (i(f, "IsOnline") == 1) {
			e.online.add(m);
		} else {
			e.online.remove(m);
		}
		JsonObject r = new JsonObject();
		r.addProperty("Creator", e.creator);
		r.addProperty("JoinerQty", e.users.size());
		return r;
	}

	private JsonElement inviteFriend(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		invite(e, member(f, "MemberId").id, f);
		return new JsonPrimitive(true);
	}

	/** Records the form's InviteUsers (Linker list) as invitations of e and messages the registered ones. */
	private void invite(Store.Event e, int from, JsonObject f) {
		JsonArray linkers = f.has("InviteUsers") && f.get("InviteUsers").isJsonArray()
				? f.getAsJsonArray("InviteUsers") : new JsonArray();
		String inviter = trim(s(f, "InviterName"));
		if (inviter.length() == 0) {
			inviter = nameOf(from);
		}
		for (JsonElement el : linkers) {
			if (!el.isJsonObject()) {
				continue;
			}
			JsonObject l = el.getAsJsonObject();
			Store.Member to = st.member(i(l, "MemberId"));
			String mobile = to != null ? to.mobile : mobile(s(l, "Mobile"));
			if (to == null) {
				to = st.memberByMobile(mobile);
			}
			if (mobile.length() == 0 || (to != null && to.id == from)) {
				continue;
			}
			boolean known = false;
			for (Store.Invitation old : e.invitations) {
				known = known || (old.from == from && mobile.equals(old.mobile));
			}
			if (known) {
				continue;
			}
			Store.Invitation inv = new Store.Invitation();
			inv.from = from;
			inv.to = to == null ? 0 : to.id;
			inv.mobile = mobile;
			inv.inviterName = inviter;
			e.invitations.add(inv);
			if (to != null && !e.users.contains(Integer.valueOf(to.id))) {
				notify(e, from, to.id, MSG_INVITE, inviter + "邀请你参加活动“" + e.name + "”");
			}
		}
	}

	// ---------------------------------------------------------------- lists

	private JsonElement getActivityListByCategory(JsonObject f) {
		int category = i(f, "CategoryId");
		String city = trim(s(f, "City"));
		List<Store.Event> list = new ArrayList<Store.Event>();
		for (Store.Event e : st.events.values()) {
			if (e.type == 0 && e.status == 1 && !timedOut(e) && (category == 0 || e.categoryId == category)
					&& sameCity(city, e.city)) {
				list.add(0, e);
			}
		}
		int size = i(f, "ListPage") > 0 ? i(f, "ListPage") : 10;
		int from = Math.max(0, i(f, "PageNum")) * size;
		JsonArray out = new JsonArray();
		for (int k = from; k < list.size() && k < from + size; k++) {
			out.add(details(list.get(k), 0));
		}
		return out;
	}

	private static boolean sameCity(String wanted, String city) {
		if (wanted.length() == 0) {
			return true;
		}
		String a = wanted.endsWith("市") ? wanted.substring(0, wanted.length() - 1) : wanted;
		String b = city == null ? "" : city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
		return a.equals(b);
	}

	private JsonElement getActivityByMap(JsonObject f) {
		double lat = d(f, "Lat");
		double lon = d(f, "Lon");
		double km = d(f, "Distance");
		JsonArray out = new JsonArray();
		for (Store.Event e : st.events.values()) {
			boolean baidu = e.baiduLat != 0 || e.baiduLon != 0;
			double dist = distanceKm(lat, lon, baidu ? e.baiduLat : e.lat, baidu ? e.baiduLon : e.lon);
			if (e.type == 0 && e.status == 1 && !timedOut(e) && dist <= km) {
				out.add(details(e, 0));
			}
		}
		return out;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JsonElement getUserActivity(JsonObject f) throws Fail {
		int m = member(f, "MemberId").id;
		int type = i(f, "DataType");
		List<Store.Event> list = new ArrayList<Store.Event>();
		for (Store.Event e : st.events.values()) {
			boolean in = type == 0 ? e.creator == m
					: type == 1 ? e.creator != m && e.users.contains(Integer.valueOf(m))
					: e.favs.contains(Integer.valueOf(m));
			if (in) {
				list.add(e);
			}
		}
		return typedList(list, m);
	}

	private JsonElement getCommActivity(JsonObject f) {
		Integer a = Integer.valueOf(i(f, "MyMemberId"));
		Integer b = Integer.valueOf(i(f, "OrtherMemberId"));
		List<Store.Event> list = new ArrayList<Store.Event>();
		for (Store.Event e : st.events.values()) {
			if (e.users.contains(a) && e.users.contains(b)) {
				list.add(e);
			}
		}
		return typedList(list, a.intValue());
	}

	/** The events sorted by the MyActivity groups (running, two days, after, passed), each with its ActivityType. */
	private JsonArray typedList(List<Store.Event> events, int viewer) {
		JsonObject groups = myActivity(events, viewer);
		String[] keys = new String[] { "runningActivity", "twoDaysActivity", "afterTwoDaysActivity", "passedActivity" };
		JsonArray out = new JsonArray();
		for (String k : keys) {
			out.addAll(groups.getAsJsonArray(k));
		}
		return out;
	}

	private JsonElement getAllMyActivityList(JsonObject f) throws Fail {
		int m = member(f, "MemberId").id;
		List<Store.Event> list = new ArrayList<Store.Event>();
		for (Store.Event e : st.events.values()) {
			if (e.users.contains(Integer.valueOf(m)) || e.favs.contains(Integer.valueOf(m))) {
				list.add(e);
			}
		}
		return myActivity(list, m);
	}

	/** running = begun, not ended; twoDays = starts within 48 h; after = later; passed = ended or cancelled. */
	private JsonObject myActivity(List<Store.Event> events, int viewer) {
		List<Store.Event> sorted = new ArrayList<Store.Event>(events);
		Collections.sort(sorted, new Comparator<Store.Event>() {
			public int compare(Store.Event a, Store.Event b) {
				return a.beginDate.compareTo(b.beginDate);
			}
		});
		long now = System.currentTimeMillis();
		JsonArray[] groups = new JsonArray[] { new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray() };
		for (Store.Event e : sorted) {
			long begin = Store.parse(e.beginDate);
			int type = e.status != 1 || timedOut(e) ? 4 : begin <= now ? 1 : begin - now <= 48L * 3600 * 1000 ? 2 : 3;
			JsonObject o = details(e, viewer);
			o.addProperty("ActivityType", type);
			groups[type - 1].add(o);
		}
		JsonArray passed = new JsonArray(); // the latest passed event first
		for (int k = groups[3].size() - 1; k >= 0; k--) {
			passed.add(groups[3].get(k));
		}
		groups[3] = passed;
		JsonObject r = new JsonObject();
		r.add("runningActivity", groups[0]);
		r.add("twoDaysActivity", groups[1]);
		r.add("afterTwoDaysActivity", groups[2]);
		r.add("passedActivity", groups[3]);
		return r;
	}

	private JsonElement getActiveAddress(JsonObject f) {
		int m = i(f, "MemberId");
		Set<String> seen = new HashSet<String>();
		JsonArray out = new JsonArray();
		List<Store.Event> all = new ArrayList<Store.Event>(st.events.values());
		for (int k = all.size() - 1; k >= 0 && out.size() < 10; k--) {
			Store.Event e = all.get(k);
			if (e.users.contains(Integer.valueOf(m)) && e.positionName.length() > 0 && seen.add(e.positionName)) {
				JsonObject a = new JsonObject();
				a.addProperty("Lat", e.lat);
				a.addProperty("Lon", e.lon);
				a.addProperty("BaiduLat", e.baiduLat);
				a.addProperty("BaiduLon", e.baiduLon);
				a.addProperty("Address", e.positionName);
				out.add(a);
			}
		}
		return out;
	}

	/** ActivityDetails as the given viewer sees it (viewer 0 = anonymous list entry). */
	private JsonObject details(Store.Event e, int viewer) {
		Integer v = Integer.valueOf(viewer);
		Store.Member creator = st.member(e.creator);
		JsonObject o = new JsonObject();
		o.addProperty("ActivityId", e.id);
		o.addProperty("ActivityName", e.name);
		o.addProperty("DetailDescription", e.description);
		o.addProperty("BeginDate", e.beginDate);
		o.addProperty("EndDate", e.endDate);
		o.addProperty("PositionName", e.positionName);
		o.addProperty("CreatorName", creator == null ? "" : creator.userName);
		o.addProperty("CreatorContact", e.creatorContact);
		o.addProperty("FavoriteQty", e.favs.size());
		o.addProperty("JoinnerQty", e.users.size());
		o.addProperty("JoinerQty", e.users.size());
		o.addProperty("Role", viewer != 0 && viewer == e.creator ? 1 : 0);
		o.addProperty("IsJoin", e.users.contains(v) ? 1 : 0);
		o.addProperty("IsFav", e.favs.contains(v) ? 1 : 0);
		o.addProperty("LogoImage", e.logo == null || "pics_bg.png".equals(e.logo) ? DEFAULT_COVER : url(e.logo));
		JsonArray users = new JsonArray();
		for (Integer u : e.users) {
			Store.Member m = st.member(u.intValue());
			JsonObject user = new JsonObject();
			user.addProperty("IsCreator", u.intValue() == e.creator ? 1 : 0);
			user.addProperty("Portrait", portraitUrl(m));
			user.addProperty("UserName", m.userName);
			user.addProperty("UserId", m.id);
			user.addProperty("Mobile", m.mobile);
			users.add(user);
		}
		o.add("Users", users);
		JsonArray pictures = new JsonArray();
		for (Store.Photo p : e.photos) {
			JsonObject pic = new JsonObject();
			pic.addProperty("MemberId", p.memberId);
			pic.addProperty("PictureUrl", url(p.name));
			pictures.add(pic);
		}
		o.add("Pictures", pictures);
		o.addProperty("Lat", e.lat);
		o.addProperty("Lon", e.lon);
		o.addProperty("BaiduLat", e.baiduLat);
		o.addProperty("BaiduLon", e.baiduLon);
		o.addProperty("IsTimeOut", timedOut(e) ? 1 : 0);
		o.addProperty("CategoryId", e.categoryId);
		o.addProperty("JoinStatus", e.joinStatus);
		o.addProperty("Type", e.type);
		o.addProperty("Status", e.status);
		JsonArray inviters = new JsonArray();
		for (Store.Invitation inv : e.invitations) {
			if (viewer != 0 && inv.from == viewer) {
				JsonObject in = new JsonObject();
				in.addProperty("FromMember", inv.from);
				in.addProperty("ToMember", inv.to);
				in.addProperty("Mobile", inv.mobile);
				inviters.add(in);
			}
		}
		o.add("MyInviters", inviters);
		o.addProperty("City", e.city);
		return o;
	}

	// ---------------------------------------------------------------- chat and photos

	private JsonElement addActivityContent(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		Store.Member m = member(f, "MemberId");
		Store.Chat c = new Store.Chat();
		c.memberId = m.id;
		c.contentType = i(f, "ContentType") == 1 ? 1 : 0;
		if (c.contentType == 1) {
			c.imageName = imageName(s(f, "ImageName"));
			c.content = "";
			if (c.imageName == null) {
				throw new Fail("E09", "图片不能为空");
			}
		} else {
			c.content = s(f, "Content") == null ? "" : s(f, "Content");
		}
		// times strictly increase within an event, so the poll cursor (EndTime) never skips a message
		long time = System.currentTimeMillis() / 1000 * 1000;
		if (e.chats.size() > 0) {
			time = Math.max(time, Store.parse(e.chats.get(e.chats.size() - 1).createTime) + 1000);
		}
		c.createTime = Store.format(time);
		e.chats.add(c);
		for (Integer u : e.users) {
			if (!e.online.contains(u) && !hasUnread(u.intValue(), e.id, MSG_CHAT)) {
				notify(e, m.id, u.intValue(), MSG_CHAT, "活动“" + e.name + "”有新的杂话");
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("CreateTime", c.createTime);
		if (c.contentType == 1) {
			r.addProperty("ImageUrl", url(c.imageName));
		}
		return r;
	}

	private JsonElement getActivityContent(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		int me = i(f, "MemberId");
		String start = s(f, "StartDateTime") == null ? "" : s(f, "StartDateTime");
		long since = Store.parse(start);
		JsonArray list = new JsonArray();
		String end = start;
		for (Store.Chat c : e.chats) {
			if (c.memberId != me && Store.parse(c.createTime) > since) {
				Store.Member m = st.member(c.memberId);
				JsonObject o = new JsonObject();
				o.addProperty("MemberId", c.memberId);
				o.addProperty("Portrait", portraitUrl(m));
				o.addProperty("UserName", m.userName);
				o.addProperty("Content", c.content);
				o.addProperty("ContentType", c.contentType);
				o.addProperty("CreateTime", c.createTime);
				if (c.contentType == 1) {
					o.addProperty("ImageUrl", url(c.imageName));
					o.addProperty("ImageName", c.imageName);
				}
				list.add(o);
				end = c.createTime;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("EndTime", end);
		r.add("MessageList", list);
		return r;
	}

	private JsonElement getActivityPhotos(JsonObject f) throws Fail {
		JsonArray out = new JsonArray();
		for (Store.Photo p : event(f, "ActivityId").photos) {
			Store.Member m = st.member(p.memberId);
			JsonObject o = new JsonObject();
			o.addProperty("ImageUrl", url(p.name));
			o.addProperty("CreateTime", p.createTime);
			o.addProperty("MemberId", p.memberId);
			o.addProperty("UserName", m == null ? "" : m.userName);
			out.add(o);
		}
		return out;
	}

	private JsonElement uploadActivityImage(JsonObject f) throws Fail {
		Store.Event e = event(f, "ActivityId");
		String name = imageName(s(f, "ImageName"));
		if (name == null) {
			throw new Fail("E09", "图片不能为空");
		}
		Store.Photo p = new Store.Photo();
		p.name = name;
		p.createTime = Store.now();
		p.memberId = i(f, "MemberId");
		e.photos.add(p);
		if (e.logo == null || "pics_bg.png".equals(e.logo)) {
			e.logo = name;
		}
		return new JsonPrimitive(true);
	}

	// ---------------------------------------------------------------- messages

	private void notify(Store.Event e, int from, int to, int type, String text) {
		if (to > 0 && to != from && st.member(to) != null) {
			st.addMessage(e.id, from, to, type, text);
		}
	}

	private boolean hasUnread(int member, int activityId, int type) {
		for (Store.Message m : st.messages) {
			if (m.to == member && m.activityId == activityId && m.type == type && !m.read) {
				return true;
			}
		}
		return false;
	}

	/** The member's messages, newest first (only the unread ones if unreadOnly). */
	private List<Store.Message> messagesOf(int member, boolean unreadOnly) {
		List<Store.Message> list = new ArrayList<Store.Message>();
		for (Store.Message m : st.messages) {
			if (m.to == member && !(unreadOnly && m.read)) {
				list.add(0, m);
			}
		}
		return list;
	}

	private JsonElement getAllMyMessageList(JsonObject f) {
		List<Store.Message> all = messagesOf(i(f, "MemberId"), false);
		int size = i(f, "ListPage") > 0 ? i(f, "ListPage") : all.size();
		int from = Math.max(0, i(f, "PageNum")) * size;
		return messageList(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	private JsonElement getNewMessage(JsonObject f) {
		List<Store.Message> fresh = new ArrayList<Store.Message>();
		for (Store.Message m : messagesOf(i(f, "MemberId"), true)) {
			if (!m.pushed) {
				m.pushed = true;
				fresh.add(m);
			}
		}
		return messageList(fresh);
	}

	private JsonArray messageList(List<Store.Message> list) {
		JsonArray out = new JsonArray();
		for (Store.Message m : list) {
			Store.Event e = st.event(m.activityId);
			boolean over = e == null || e.status != 1 || timedOut(e);
			JsonObject o = new JsonObject();
			o.addProperty("Id", m.id);
			o.addProperty("ActivityId", m.activityId);
			o.addProperty("FromUser", m.from);
			o.addProperty("Touser", m.to);
			o.addProperty("MessageType", m.type);
			o.addProperty("MessageContent", m.content);
			o.addProperty("IsRead", m.read ? 1 : 0);
			o.addProperty("CreateTime", m.createTime);
			o.addProperty("IsJoin", e != null && e.users.contains(Integer.valueOf(m.to)) ? "1" : "0");
			o.addProperty("IsTimeOut", e == null || timedOut(e) ? "1" : "0");
			o.addProperty("ActivityStatus", over ? "2" : "1");
			out.add(o);
		}
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject memberJson(Store.Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", m.id);
		o.addProperty("Mobile", m.mobile);
		o.addProperty("UserName", m.userName);
		o.addProperty("Portrait", portraitUrl(m));
		return o;
	}

	private String nameOf(int member) {
		Store.Member m = st.member(member);
		return m == null ? "" : m.userName;
	}

	private String url(String name) {
		return server.getBaseUrl() + "/upload/" + name;
	}

	private String portraitUrl(Store.Member m) {
		return m == null || m.portrait == null ? "" : url(m.portrait);
	}

	private static boolean timedOut(Store.Event e) {
		return Store.parse(e.endDate) < System.currentTimeMillis();
	}

	/** A stored image name from a name or a URL: its last path segment; null when empty or "null". */
	static String imageName(String s) {
		String n = trim(s);
		n = n.substring(n.lastIndexOf('/') + 1);
		return n.length() == 0 || "null".equals(n) ? null : n;
	}

	/** The plain 11-digit mobile: digits only, without a leading country code. */
	static String mobile(String s) {
		String digits = trim(s).replaceAll("[^0-9]", "");
		return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
	}

	private static String date(String s) throws Fail {
		long t = Store.parse(s);
		if (t < 0) {
			throw new Fail("E09", "日期格式错误");
		}
		return Store.format(t);
	}

	private Store.Member member(JsonObject f, String key) throws Fail {
		Store.Member m = st.member(i(f, key));
		if (m == null) {
			throw new Fail("E04", "用户不存在");
		}
		return m;
	}

	private Store.Event event(JsonObject f, String key) throws Fail {
		Store.Event e = st.event(i(f, key));
		if (e == null) {
			throw new Fail("E04", "活动不存在");
		}
		return e;
	}

	private static JsonObject obj(String raw) throws Fail {
		try {
			JsonElement el = JsonParser.parseString(raw);
			if (el.isJsonObject()) {
				return el.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// falls through to the failure below
		}
		throw new Fail("E09", "数据格式错误");
	}

	private static String s(JsonObject o, String key) {
		JsonElement el = o.get(key);
		return el == null || el.isJsonNull() ? null : el.getAsString();
	}

	private static int i(JsonObject o, String key) {
		JsonElement el = o.get(key);
		return el == null || el.isJsonNull() ? 0 : (int) Math.round(Double.parseDouble(el.getAsString().trim()));
	}

	private static double d(JsonObject o, String key) {
		JsonElement el = o.get(key);
		return el == null || el.isJsonNull() ? 0 : Double.parseDouble(el.getAsString().trim());
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
