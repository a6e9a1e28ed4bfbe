// Stands in for the app's backend: the in-memory state of the stand-in server (members, events,
// messages, chat, photos, uploaded images, verification codes). Callers hold the Store's lock.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static final String DATE = "yyyy-MM-dd HH:mm:ss";

	static class Member {
		int id;
		String mobile;
		String userName;
		String password;
		String portrait; // stored image name, or null
		Set<String> contacts = new LinkedHashSet<String>();
	}

	static class Invitation {
		int from;
		int to; // 0 = not registered (yet)
		String mobile;
		String inviterName; // as the inviter typed it for this invitation
	}

	static class Photo {
		String name;
		String createTime;
		int memberId;
	}

	static class Chat {
		int memberId;
		int contentType;
		String content;
		String imageName;
		String createTime;
	}

	static class Event {
		int id;
		int creator;
		int categoryId;
		String name;
		String description;
		String beginDate;
		String endDate;
		String positionName;
		String creatorContact;
		String city;
		String logo; // stored image name, or null for the default cover
		double lat, lon, baiduLat, baiduLon;
		int maxJoiner;
		int type; // 0 public, 1 private
		int status = 1; // 1 live, 2 cancelled
		int joinStatus = 1; // 1 open, 0 closed
		List<Integer> users = new ArrayList<Integer>(); // creator first
		Set<Integer> favs = new LinkedHashSet<Integer>();
		List<Invitation> invitations = new ArrayList<Invitation>();
		List<Photo> photos = new ArrayList<Photo>();
		List<Chat> chats = new ArrayList<Chat>();
		Set<Integer> online = new HashSet<Integer>();
	}

	static class Message {
		int id;
		int activityId;
		int from;
		int to;
		int type;
		String content;
		String createTime;
		boolean read;
		boolean pushed;
	}

	final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final String imagePrefix = "img" + Long.toString(System.currentTimeMillis(), 36) + "_";
	private int nextMember = 1, nextEvent = 1, nextMessage = 1, nextImage = 1;

	Member addMember(String mobile, String userName, String password) {
		Member m = new Member();
		m.id = nextMember++;
		m.mobile = mobile;
		m.userName = userName;
		m.password = password;
		members.put(Integer.valueOf(m.id), m);
		return m;
	}

	Member member(int id) {
		return members.get(Integer.valueOf(id));
	}

	Member memberByMobile(String mobile) {
		if (mobile == null || mobile.length() == 0) {
			return null;
		}
		for (Member m : members.values()) {
			if (mobile.equals(m.mobile)) {
				return m;
			}
		}
		return null;
	}

	Event addEvent() {
		Event e = new Event();
		e.id = nextEvent++;
		events.put(Integer.valueOf(e.id), e);
		return e;
	}

	Event event(int id) {
		return events.get(Integer.valueOf(id));
	}

	Message addMessage(int activityId, int from, int to, int type, String content) {
		Message m = new Message();
		m.id = nextMessage++;
		m.activityId = activityId;
		m.from = from;
		m.to = to;
		m.type = type;
		m.content = content;
		m.createTime = now();
		messages.add(m);
		return m;
	}

	/** Stores uploaded bytes under a new name: unique per upload and per server run. */
	String addImage(byte[] data) {
		String name = imagePrefix + (nextImage++) + ".jpg";
		images.put(name, data);
		return name;
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long time) {
		return new SimpleDateFormat(DATE).format(new java.util.Date(time));
	}

	/** Reads yyyy-MM-dd HH:mm:ss (also without seconds or without time); -1 if unreadable. */
	static long parse(String s) {
		if (s == null) {
			return -1;
		}
		String[] patterns = new String[] { DATE, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p);
				f.setLenient(false);
				return f.parse(s.trim()).getTime();
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return -1;
	}
}
