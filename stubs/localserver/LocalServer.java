// Local stand-in for the app's backend: serves every endpoint the app calls (routed on the path
// alone) from in-memory data seeded by seed.json. Run: java localserver.LocalServer <port>;
// tests: LocalServer.start(0), then port(), list("customers"), verifyCode(phone), stop().
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LocalServer extends Core {
	static final String NO_TASK = "没有完成任务，木有辛苦钱儿";
	/** Customer list tabs and the stored statuses each one shows. */
	static final Map<String, List<String>> TABS = Map.of("意向客户", List.of("有效客户", "申请战败"), "订车客户",
			List.of("订车客户", "订车申请战败"), "成交客户", List.of("成交客户"), "保有客户", List.of("保有客户"), "流失客户",
			List.of("战败客户"));
	static final List<String> ACTIVE = List.of("有效客户", "申请战败", "订车客户", "订车申请战败");
	/** Keys of a combined customer+history body that belong to the history. */
	static final Set<String> HISTORY_KEYS = Set.of("contactOn", "userPhone", "duration", "voiceRecord", "description",
			"reason", "retouchOn", "shopVisitOn", "drovenCarType", "phaseTag", "photo", "saleLeadId", "introducer",
			"isDeal", "isOrder", "isLost", "callOn", "isManual", "customerId", "retouchTaskId", "arriveTaskId",
			"isThreadKill", "loseRemark", "loseSubreason", "vin_number");
	static final Set<String> NUMBERS = Set.of("deposit", "payMode", "prePayMode", "preOrder", "buyPrice",
			"priceDiscount", "closingRatio", "duration");
	static final String[] DEAL_KEYS = { "color", "deposit", "payMode", "buyPrice", "priceDiscount", "carNo", "engineNo",
			"vinNumber", "gift", "decoration", "isInsureIn", "isDecorate", "scheduleDeliveryOn" };

	public static LocalServer start(int port) throws IOException {
		LocalServer s = new LocalServer();
		s.loadSeed("seed.json");
		s.routes();
		s.uploadRoutes();
		s.listen(port);
		return s;
	}

	public static void main(String[] args) throws IOException {
		LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Local server listening on http://127.0.0.1:" + s.port());
	}

	// ---- state for tests ----

	/** A user record by login name. */
	public synchronized JsonObject user(String name) {
		return first("users", u -> name.equals(str(u, "name")));
	}

	/** The last verify code sent by SMS to this phone. */
	public synchronized String verifyCode(String phone) {
		return verifyCodes.get(phone);
	}

	/** Bytes uploaded under this key. */
	public synchronized byte[] file(String key) {
		return files.get(key);
	}

	/** A fresh token for the user with this login name, as login would give. */
	public synchronized String tokenFor(String name) {
		return issue(user(name));
	}

	// ---- shared pieces ----

	String issue(JsonObject u) {
		String t = randomHex(16);
		tokens.put(t, str(u, "id"));
		return t;
	}

	static String id(JsonObject o) {
		return str(o, "id");
	}

	static String uid(Req r) {
		return id(r.user);
	}

	static String company(JsonObject o) {
		return str(o, "companyId");
	}

	static String display(JsonObject u) {
		String n = u == null ? null : str(u.getAsJsonObject("profile"), "name");
		return n != null ? n : str(u, "name");
	}

	boolean sameCompany(JsonObject o, Req r) {
		return o != null && company(r.user).equals(company(o));
	}

	/** A record of coll with this id owned (ownerKey) by the caller, else a 404 error. */
	JsonObject own(String coll, String id, Req r, String ownerKey) {
		JsonObject o = byId(coll, id);
		if (o == null || !uid(r).equals(str(o, ownerKey))) {
			throw new Fail(404, "404", "记录不存在");
		}
		return o;
	}

	JsonObject customer(Req r, String id) {
		JsonObject c = byId("customers", id);
		if (!sameCompany(c, r)) {
			throw new Fail(404, "103001", "客户不存在");
		}
		return c;
	}

	JsonObject card(String companyId, String phone) {
		return first("customers", c -> companyId.equals(company(c)) && phone.equals(str(c, "phone")));
	}

	JsonObject leadByPhone(String companyId, String phone) {
		return first("leads", l -> companyId.equals(company(l)) && phone.equals(str(l, "phone"))
				&& "有效".equals(str(l, "status")));
	}

	String serialName(String id) {
		JsonObject s = byId("serials", id);
		return s == null ? id : str(s, "name");
	}

	static boolean in(JsonObject o, String k, long from, long to) {
		long t = ms(o, k);
		return t >= from && t < to;
	}

	static List<JsonElement> sorted(List<JsonObject> items, String dateKey, boolean desc, java.util.function.Function<JsonObject, JsonElement> f) {
		Comparator<JsonObject> c = Comparator.comparingLong(o -> ms(o, dateKey));
		return items.stream().sorted(desc ? c.reversed() : c).map(f).collect(Collectors.toList());
	}

	/** Copies request keys (dates normalised, empty numbers dropped), skipping the given keys. */
	static void copyIn(JsonObject to, JsonObject body, Set<String> skip) {
		JsonObject b = body.deepCopy();
		dates(b, false);
		for (String k : b.keySet()) {
			if (!skip.contains(k)) {
				to.add(k, b.get(k));
			}
		}
		for (String k : NUMBERS) {
			if (to.has(k) && !String.valueOf(str(to, k)).matches("-?\\d+(\\.\\d+)?")) {
				to.remove(k);
			}
		}
	}

	static void setStatus(JsonObject c, String status) {
		c.addProperty("status", status);
		c.addProperty("statusOn", iso(now()));
	}

	static boolean open(JsonObject task) {
		return !"已完成".equals(str(task, "status"));
	}

	// ---- reply shapes ----

	JsonObject userDTO(JsonObject u) {
		if (u == null) {
			return null;
		}
		JsonObject d = copy(u, "password", "companyId", "device");
		JsonObject c = byId("companies", company(u));
		if (c != null) {
			d.add("company", copy(c, "id", "brief", "createdOn"));
		}
		return d;
	}

	static JsonObject custDTO(JsonObject c) {
		if (c == null) {
			return null;
		}
		// a card never followed reads as not followed (the app unboxes the flag)
		JsonObject d = copy(c, "companyId", "serialId");
		if (!d.has("attention")) {
			d.addProperty("attention", false);
		}
		return d;
	}

	/** A lead as SaleLeadDTO and NoticeSaleLeadDTO read it: carType is a list. */
	static JsonObject leadDTO(JsonObject l) {
		JsonObject d = copy(l, "companyId");
		d.add("carType", empty(str(l, "carType")) ? new JsonArray() : json(List.of(str(l, "carType"))));
		return d;
	}

	/** A lead in CustomerDTO form (phone duplicate checks). */
	JsonObject leadAsCustomer(JsonObject l) {
		JsonObject u = byId("users", str(l, "userId"));
		return obj("id", id(l), "_id", id(l), "name", str(l, "name"), "phone", str(l, "phone"), "sex", str(l, "sex"),
				"type", "线索", "consultant_id", str(l, "userId"), "consultant", display(u), "creator", display(u),
				"carType", empty(str(l, "carType")) ? new JsonArray() : json(List.of(str(l, "carType"))),
				"status", str(l, "status"), "createdOn", str(l, "createdOn"));
	}

	JsonObject histDTO(JsonObject h) {
		JsonObject d = copy(h, "companyId", "userId", "customerId", "callbackOn");
		d.add("customer", json(custDTO(byId("customers", str(h, "customerId")))));
		d.add("user", json(userDTO(byId("users", str(h, "userId")))));
		if (h.has("voiceRecord")) {
			JsonObject v = h.getAsJsonObject("voiceRecord").deepCopy();
			if (files.containsKey(str(v, "name"))) {
				v.addProperty("playUrl", fileUrl(str(v, "name")));
			}
			d.add("voiceRecord", v);
		}
		d.add("photo", photos(h));
		return d;
	}

	JsonArray photos(JsonObject h) {
		JsonArray out = new JsonArray();
		if (h.has("photo")) {
			for (JsonElement e : h.getAsJsonArray("photo")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				if (files.containsKey(str(p, "name"))) {
					p.addProperty("small", fileUrl(str(p, "name")));
					p.addProperty("big", fileUrl(str(p, "name")));
				}
				out.add(p);
			}
		}
		return out;
	}

	JsonObject taskDTO(JsonObject t) {
		JsonObject c = byId("customers", str(t, "customerId"));
		JsonObject d = copy(t, "companyId", "userId", "customerId", "sourceHistoryId", "historyId");
		String cid = String.valueOf(id(c));
		List<JsonObject> hs = where("histories", h -> cid.equals(str(h, "customerId")));
		d.add("customer", json(custDTO(c)));
		d.addProperty("historyCount", hs.size());
		d.addProperty("arriveCount", hs.stream().filter(h -> "到店".equals(str(h, "reason"))).count());
		d.addProperty("phoneCount", hs.stream().filter(h -> List.of("去电", "来电").contains(str(h, "reason"))).count());
		if (c != null && c.has("latestContactOn")) {
			d.add("latestContactOn", c.get("latestContactOn"));
		}
		return d;
	}

	JsonObject commentDTO(JsonObject cm) {
		JsonObject author = byId("users", str(cm, "userId"));
		JsonObject to = byId("users", str(cm, "replyToId"));
		return obj("id", str(cm, "userId"), "commentId", id(cm), "createdById", str(cm, "userId"), "name",
				display(author), "nameTo", to == null ? null : display(to), "icon",
				author == null ? null : str(author.getAsJsonObject("profile"), "image"), "comment", str(cm, "comment"),
				"createdOn", str(cm, "createdOn"), "historyId", str(cm, "historyId"));
	}

	List<JsonElement> comments(String historyId) {
		return sorted(where("comments", cm -> historyId.equals(str(cm, "historyId"))), "createdOn", false, this::commentDTO);
	}

	JsonObject pubDTO(JsonObject p, Req r) {
		JsonObject d = copy(p, "companyId", "readBy");
		d.addProperty("hasRead", p.has("readBy") && p.getAsJsonArray("readBy").contains(json(uid(r))));
		return d;
	}

	// ---- histories and the tasks derived from them ----

	/** Stores a contact history, updates its customer and derives/finishes tasks: {_id, taskMessage}. */
	JsonObject addHistory(JsonObject u, JsonObject body) {
		JsonObject b = body.deepCopy();
		dates(b, false);
		JsonObject c = byId("customers", str(b, "customerId"));
		if (c == null || !company(u).equals(company(c))) {
			throw new Fail(404, "103001", "客户不存在");
		}
		long contact = ms(b, "contactOn") == 0 ? now() : ms(b, "contactOn");
		if (first("histories", h -> id(c).equals(str(h, "customerId")) && id(u).equals(str(h, "userId"))
				&& ms(h, "contactOn") == contact) != null) {
			throw new Fail(409, "104002", "联系记录已存在");
		}
		JsonObject h = obj("customerId", id(c), "userId", id(u), "companyId", company(u), "saleEventId",
				str(c, "saleEventId"), "contactOn", iso(contact));
		if (b.has("id")) {
			h.add("id", b.get("id"));
		}
		if (b.has("bravo")) {
			h.add("bravo", b.get("bravo"));
		}
		fillHistory(h, b);
		insert("histories", h);
		c.addProperty("historyCount", (int) num(c, "historyCount") + 1);
		if (contact > ms(c, "latestContactOn")) {
			c.addProperty("latestContactOn", iso(contact));
		}
		applyContact(c, h, b);
		JsonObject lead = byId("leads", str(b, "saleLeadId"));
		if (lead != null) {
			lead.addProperty("status", "已建卡");
			lead.addProperty("customerId", id(c));
		}
		// a contact finishes the customer's follow-up tasks due by its day (or named by it), and visit
		// tasks when it is the visit; a new next-contact date replaces the later follow-ups
		int done = 0;
		String arriveId = str(h, "shopVisitTaskId"), retouchId = str(h, "retouchTaskId");
		long dayEnd = dayStart(contact) + DAY;
		List<JsonObject> finished = where("retouchTasks", t -> id(c).equals(str(t, "customerId")) && open(t)
				&& (ms(t, "scheduleDate") < dayEnd || id(t).equals(retouchId)));
		if (h.has("retouchOn")) {
			list("retouchTasks").removeIf(t -> id(c).equals(str(t, "customerId")) && open(t) && !finished.contains(t));
		}
		finished.addAll(where("arriveTasks", t -> id(c).equals(str(t, "customerId")) && open(t)
				&& (id(t).equals(arriveId) || "到店".equals(str(h, "reason")))));
		for (JsonObject t : finished) {
			t.addProperty("status", "已完成");
			t.addProperty("statusOn", iso(now()));
			t.addProperty("historyId", id(h));
			done++;
		}
		JsonObject booking = byId("bookings", arriveId);
		if (booking != null && !bool(booking, "comein")) {
			booking.addProperty("comein", true);
			done++;
		}
		// deal and retained customers keep their after-sales follow-ups; lost ones get none
		boolean active = !"战败客户".equals(str(c, "status"));
		if (h.has("retouchOn") && active) {
			insert("retouchTasks", obj("customerId", id(c), "userId", str(c, "consultant_id"), "companyId", company(c), "scheduleDate",
					str(h, "retouchOn"), "reason", "回访", "status", "未完成", "source", "customerHistory",
					"sourceHistoryId", id(h)));
		}
		if (h.has("shopVisitOn") && active) {
			insert("arriveTasks", obj("customerId", id(c), "userId", str(c, "consultant_id"), "companyId", company(c), "scheduleDate",
					str(h, "shopVisitOn"), "reason", "到店", "status", "未完成", "source", "customerHistory",
					"sourceHistoryId", id(h)));
		}
		if (done == 0) {
			return obj("_id", id(h), "taskMessage", NO_TASK);
		}
		insert("points", obj("userId", id(u), "income", 10 * done, "reason", "完成任务"));
		return obj("_id", id(h), "taskMessage", "完成" + done + "个任务，获得" + 10 * done + "积分");
	}

	/** History fields from an add/edit body (HistoryDTO shape: changes, phaseTag, photo, voiceRecord). */
	void fillHistory(JsonObject h, JsonObject b) {
		for (String k : "description reason retouchOn shopVisitOn callOn isManual isThreadKill retouchTaskId saleLeadId introducer duration".split(" ")) {
			if (b.has(k) && !"".equals(str(b, k))) {
				h.add(k, b.get(k));
			}
		}
		if (b.has("arriveTaskId")) {
			h.add("shopVisitTaskId", b.get("arriveTaskId"));
		}
		if (!empty(str(b, "voiceRecord"))) {
			h.add("voiceRecord", obj("name", str(b, "voiceRecord"), "duration", b.get("duration")));
		}
		JsonObject ch = h.has("changes") ? h.getAsJsonObject("changes") : new JsonObject();
		copyIn(ch, b, Set.of());
		ch.keySet().retainAll(Set.of("isOrder", "isDeal", "isLost", "loseReason", "loseRemark", "color", "deposit",
				"payMode", "scheduleDeliveryOn", "isInsureIn", "buyPrice", "priceDiscount", "carNo", "engineNo", "gift",
				"decoration", "callOn", "isManual", "vinNumber", "dealCarType", "drovenCarType", "willingLevel", "buyOn",
				"orderOn"));
		ch.keySet().removeIf(k -> ch.get(k).isJsonPrimitive() && str(ch, k).isEmpty()
				|| Set.of("dealCarType", "drovenCarType", "willingLevel").contains(k) && !ch.get(k).isJsonArray());
		if (b.has("vin_number")) {
			ch.add("vinNumber", b.get("vin_number"));
		}
		if (bool(b, "isDeal") && !empty(str(b, "serialId"))) {
			ch.add("dealCarType", json(List.of(str(b, "serialId"))));
		}
		if (!empty(str(b, "drovenCarType"))) {
			ch.add("drovenCarType", json(List.of(str(b, "drovenCarType"))));
		}
		if (!empty(str(b, "willingLevel"))) {
			ch.add("willingLevel", json(List.of(str(b, "willingLevel"))));
		}
		if (bool(b, "isDeal")) {
			ch.add("buyOn", h.get("contactOn"));
		}
		if (bool(b, "isOrder")) {
			ch.add("orderOn", h.get("contactOn"));
		}
		h.add("changes", ch);
		if (b.has("phase") || b.has("phaseTag")) {
			JsonElement tags = b.has("phaseTag") ? b.get("phaseTag") : new JsonArray();
			h.add("phaseTag", obj("phase", str(b, "phase"), "tag", tags.isJsonArray() ? tags
					: json(Arrays.asList(tags.getAsString().split(",")))));
		}
		if (b.has("photo")) {
			JsonArray photos = new JsonArray();
			for (JsonElement e : b.getAsJsonArray("photo")) {
				photos.add(e.isJsonObject() ? e : obj("name", e.getAsString()));
			}
			h.add("photo", photos);
		}
	}

	/** What a contact changes on the customer: level, phase, next date, order/deal/lost status. */
	void applyContact(JsonObject c, JsonObject h, JsonObject b) {
		JsonObject ch = h.getAsJsonObject("changes");
		if (ch.has("willingLevel")) {
			c.add("willingLevel", ch.getAsJsonArray("willingLevel").get(0));
		}
		if (h.has("phaseTag") && str(h.getAsJsonObject("phaseTag"), "phase") != null) {
			c.addProperty("phase", str(h.getAsJsonObject("phaseTag"), "phase"));
		}
		if (h.has("retouchOn")) {
			c.add("scheduleDate", h.get("retouchOn"));
		}
		String status = String.valueOf(str(c, "status"));
		if (bool(b, "isDeal") || bool(b, "isOrder")) {
			setStatus(c, bool(b, "isDeal") ? "成交客户" : "订车客户");
			c.add(bool(b, "isDeal") ? "buyOn" : "orderOn", h.get("contactOn"));
			for (String k : DEAL_KEYS) {
				if (ch.has(k)) {
					c.add(k, ch.get(k));
				}
			}
			if (!empty(str(b, "serialId"))) {
				c.add("carType", json(List.of(serialName(str(b, "serialId")))));
				// the ordered or bought model, which the booking and deal pages show
				c.add("buyType", c.get("carType"));
			}
		} else if (bool(b, "isLost")) {
			boolean order = status.startsWith("订车");
			c.addProperty("loseSource", order ? "订车客户" : "意向客户");
			c.addProperty("loseReason", str(b, "loseReason"));
			setStatus(c, order ? "订车申请战败" : "申请战败");
		}
		JsonObject extra = new JsonObject();
		for (String k : "backupPhone weixin prePayMode preOrder quoteInfo promotion".split(" ")) {
			if (b.has(k)) {
				extra.add(k, b.get(k));
			}
		}
		copyIn(c, extra, Set.of());
		h.addProperty("status", str(c, "status"));
		c.addProperty("modifiedOn", iso(now()));
	}

	/** Customer fields from a request body; history keys are skipped for combined bodies. */
	void applyCustomer(JsonObject c, JsonObject body, boolean combined) {
		copyIn(c, body, combined ? HISTORY_KEYS : Set.of("saleName", "customerId"));
		c.remove("saleName");
		c.remove("buyReason");
		if (combined && body.has("buyReason")) {
			c.addProperty("reason", str(body, "buyReason"));
		}
		// the app sends "未知" when it has no serial for the customer: the stored model stays
		if (byId("serials", str(body, "serialId")) != null) {
			c.add("carType", json(List.of(serialName(str(body, "serialId")))));
		}
		if (!empty(str(body, "backupCarType"))) {
			c.addProperty("backupCarTypeId", str(body, "backupCarType"));
			c.addProperty("backupCarType", serialName(str(body, "backupCarType")));
		}
		if (body.has("replaceCarType") || body.has("replaceBuyOn") || body.has("replaceMileage")) {
			c.add("replaceCar", obj("carType", str(c, "replaceCarType"), "buyOn", str(c, "replaceBuyOn"), "mileage",
					str(c, "replaceMileage")));
		}
		if (body.has("campaignId")) {
			JsonObject m = byId("campaigns", str(body, "campaignId"));
			c.add("campaign", m == null ? null : obj("id", id(m), "name", str(m, "name")));
			c.remove("campaignId");
		}
		c.addProperty("modifiedOn", iso(now()));
	}

	JsonObject newCustomer(Req r, boolean combined) {
		String phone = r.b("phone");
		if (empty(phone) || empty(r.b("name"))) {
			throw new Fail(400, "400", "客户姓名和电话不能为空");
		}
		JsonObject dup = card(company(r.user), phone);
		if (dup != null) {
			throw new Fail(409, "103000", "号码" + phone + "已被" + str(dup, "consultant") + "建卡");
		}
		JsonObject c = obj("companyId", company(r.user), "consultant_id", uid(r), "consultant", display(r.user),
				"creator", display(r.user), "saleName", display(r.user), "status", "有效客户", "historyCount", 0,
				"saleEventId", newId());
		applyCustomer(c, r.body, combined);
		c.addProperty("saleName", display(r.user));
		c.addProperty("statusOn", iso(now()));
		insert("customers", c);
		JsonObject lead = leadByPhone(company(r.user), phone);
		if (lead != null) {
			lead.addProperty("status", "已建卡");
			lead.addProperty("customerId", id(c));
		}
		return c;
	}

	@Override
	void seeded(String coll, JsonObject o) {
		JsonObject owner = byId("users", str(o, o.has("consultant_id") ? "consultant_id" : "userId"));
		if (owner != null && !o.has("companyId")) {
			o.addProperty("companyId", company(owner));
		}
		if (coll.equals("histories")) {
			addHistory(owner, o);
		} else {
			insert(coll, o);
		}
	}

	// ---- computed figures ----

	JsonObject dashboard(JsonObject u) {
		String me = id(u);
		long today = dayStart(now()), tomorrow = today + DAY, month = monthStart(now());
		List<JsonObject> cs = where("customers", c -> me.equals(str(c, "consultant_id")));
		List<JsonObject> hs = where("histories", h -> me.equals(str(h, "userId")));
		List<JsonObject> ls = where("leads", l -> me.equals(str(l, "userId")));
		List<JsonObject> rt = where("retouchTasks", t -> me.equals(str(t, "userId")));
		List<JsonObject> at = where("arriveTasks", t -> me.equals(str(t, "userId")));
		Predicate<JsonObject> doneToday = t -> !open(t) && ms(t, "statusOn") >= today;
		List<JsonObject> dayPlan = rt.stream().filter(t -> in(t, "scheduleDate", today, tomorrow)).collect(Collectors.toList());
		List<JsonObject> overdue = rt.stream().filter(t -> ms(t, "scheduleDate") < today && (open(t) || doneToday.test(t))).collect(Collectors.toList());
		List<JsonObject> monthPlan = rt.stream().filter(t -> in(t, "scheduleDate", month, tomorrow)).collect(Collectors.toList());
		List<JsonObject> monthArrive = at.stream().filter(t -> in(t, "scheduleDate", month, tomorrow)).collect(Collectors.toList());
		long newCustomers = cs.stream().filter(c -> in(c, "createdOn", month, tomorrow)).count();
		long deals = cs.stream().filter(c -> in(c, "buyOn", month, tomorrow)).count();
		return obj("dayContactLeadCount", hs.stream().filter(h -> h.has("saleLeadId") && in(h, "contactOn", today, tomorrow)).count(),
				"dayHistoryCount", hs.stream().filter(h -> in(h, "contactOn", today, tomorrow)).count(),
				"dayNewCustomerCount", cs.stream().filter(c -> in(c, "createdOn", today, tomorrow)).count(),
				"dayNewLeadCount", ls.stream().filter(l -> in(l, "createdOn", today, tomorrow)).count(),
				"dayRetouchPlanCount", dayPlan.size(),
				"dayRetouchRealCount", dayPlan.stream().filter(t -> !open(t)).count(),
				"dayRetouchHisPlanCount", overdue.size(),
				"dayRetouchHisRealCount", overdue.stream().filter(doneToday).count(),
				"dealPlanCount", cs.stream().filter(c -> "订车客户".equals(str(c, "status"))).count(),
				"monthArriveRate", rate(monthArrive.stream().filter(t -> !open(t)).count(), monthArrive.size()),
				"monthDealCount", deals,
				"monthDealRate", rate(deals, newCustomers),
				"monthNewCustomerCount", newCustomers,
				"monthNewLeadCount", ls.stream().filter(l -> in(l, "createdOn", month, tomorrow)).count(),
				"monthOrderCount", cs.stream().filter(c -> in(c, "orderOn", month, tomorrow)).count(),
				"monthRetouchRealRate", rate(monthPlan.stream().filter(t -> !open(t)).count(), monthPlan.size()),
				"validCustomerCount", cs.stream().filter(c -> ACTIVE.contains(str(c, "status"))).count(),
				"validLeadCount", ls.stream().filter(l -> "有效".equals(str(l, "status"))).count());
	}

	static float rate(long part, long whole) {
		return whole == 0 ? 0f : Math.round(part * 1000f / whole) / 1000f;
	}

	/** Today's and this month's counts for me, the best consultant and the shop average. */
	JsonObject stat(Req r, String coll, String ownerKey, String dateKey) {
		long today = dayStart(now()), tomorrow = today + DAY, month = monthStart(now());
		List<JsonObject> users = where("users", u -> company(r.user).equals(company(u)));
		JsonObject out = new JsonObject();
		for (String span : new String[] { "today", "month" }) {
			long from = span.equals("today") ? today : month;
			List<Long> counts = new ArrayList<>();
			long mine = 0;
			for (JsonObject u : users) {
				long n = list(coll).stream().filter(o -> id(u).equals(str(o, ownerKey)) && in(o, dateKey, from, tomorrow)).count();
				counts.add(n);
				mine = id(u).equals(uid(r)) ? n : mine;
			}
			out.addProperty("consultant_" + span, mine);
			out.addProperty("consultant_max_" + span, counts.stream().mapToLong(x -> x).max().orElse(0));
			out.addProperty("shop_average_" + span, Math.round(counts.stream().mapToLong(x -> x).average().orElse(0) * 10) / 10.0);
		}
		return out;
	}

	/** Counts of my active customers grouped by key, in the order of the given dictionary. */
	JsonObject groupReport(Req r, String key, String dict, String dictKey) {
		List<JsonObject> cs = where("customers", c -> uid(r).equals(str(c, "consultant_id")) && ACTIVE.contains(str(c, "status")));
		Map<String, Long> counts = new LinkedHashMap<>();
		for (JsonObject d : list(dict)) {
			counts.put(str(d, dictKey), 0L);
		}
		for (JsonObject c : cs) {
			if (str(c, key) != null) {
				counts.merge(str(c, key), 1L, Long::sum);
			}
		}
		List<JsonObject> rows = new ArrayList<>();
		int i = 0;
		for (Map.Entry<String, Long> e : counts.entrySet()) {
			rows.add(obj(key, e.getKey(), "count", e.getValue(), "itemId", i++));
		}
		JsonObject page = page(r, rows);
		page.addProperty("total", cs.size());
		return page;
	}

	JsonObject wallet(Req r) {
		List<JsonObject> recs = where("luckMoney", m -> uid(r).equals(str(m, "userId")));
		long in = Math.round(recs.stream().filter(m -> "1".equals(str(m, "type"))).mapToDouble(m -> num(m, "amount")).sum() * 100);
		long out = Math.round(recs.stream().filter(m -> "2".equals(str(m, "type"))).mapToDouble(m -> num(m, "amount")).sum() * 100);
		String type = r.q("listType") == null ? "1" : r.q("listType");
		JsonObject page = page(r, sorted(recs.stream().filter(m -> type.equals(str(m, "type"))).collect(Collectors.toList()),
				"createdOn", true, m -> copy(m, "userId", "companyId")));
		return obj("account", in - out, "pay", out, "total", in, "data", page.get("data"));
	}

	JsonObject points(Req r) {
		List<JsonObject> recs = where("points", p -> uid(r).equals(str(p, "userId")));
		long yearStart = monthStart(now());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(yearStart);
		cal.set(Calendar.MONTH, 0);
		long year = cal.getTimeInMillis();
		Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
		SimpleDateFormat ym = new SimpleDateFormat("yyyyMM");
		for (JsonObject p : sortedRecs(recs, "createdOn", false)) {
			if (num(p, "income") > 0) {
				byMonth.computeIfAbsent(ym.format(ms(p, "createdOn")), k -> new ArrayList<>()).add(p);
			}
		}
		// exchanges (negative records) use up the oldest months first
		long spent = -recs.stream().mapToLong(p -> Math.min(0, (long) num(p, "income"))).sum();
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byMonth.entrySet()) {
			long sum = e.getValue().stream().mapToLong(p -> (long) num(p, "income")).sum();
			rows.add(0, obj("month", Integer.parseInt(e.getKey().substring(4)), "income", sum, "level",
					sum >= 2500 ? 3 : sum >= 1500 ? 2 : 1, "status", spent >= sum ? "已兑换" : "未兑换"));
			spent -= sum;
		}
		long income = recs.stream().mapToLong(p -> (long) num(p, "income")).sum();
		long yearIncome = recs.stream().filter(p -> ms(p, "createdOn") >= year && num(p, "income") > 0).mapToLong(p -> (long) num(p, "income")).sum();
		return obj("income", income, "yearIncome", yearIncome, "isExchange", income >= 1500, "data", page(r, rows).get("data"));
	}

	static List<JsonObject> sortedRecs(List<JsonObject> recs, String key, boolean desc) {
		Comparator<JsonObject> c = Comparator.comparingLong(o -> ms(o, key));
		return recs.stream().sorted(desc ? c.reversed() : c).collect(Collectors.toList());
	}

	/** The current run of daily sign-ins, today's state and what colleagues and others drew today. */
	JsonObject signIn(Req r) {
		long today = dayStart(now());
		List<JsonObject> mine = where("signIns", s -> uid(r).equals(str(s, "userId")));
		boolean signed = mine.stream().anyMatch(s -> ms(s, "signOn") >= today);
		int before = 0;
		for (long d = today - DAY; signedOn(mine, d); d -= DAY) {
			before++;
		}
		int cumulative = before % 7;
		long cycleStart = today - cumulative * DAY;
		JsonArray days = new JsonArray();
		for (JsonObject s : sortedRecs(mine, "signOn", false)) {
			if (ms(s, "signOn") >= cycleStart) {
				days.add(obj("position", s.get("position"), "amount", s.get("amount"), "signOn", iso(ms(s, "signOn"))));
			}
		}
		JsonArray local = new JsonArray(), other = new JsonArray();
		for (JsonObject s : sortedRecs(where("signIns", s -> ms(s, "signOn") >= today && !uid(r).equals(str(s, "userId"))), "signOn", true)) {
			JsonObject u = byId("users", str(s, "userId"));
			JsonObject row = obj("name", display(u), "phone", u == null ? null : str(u.getAsJsonObject("profile"), "phone"),
					"message", "抽中" + str(s, "amount") + "元红包");
			(company(r.user).equals(company(u)) ? local : other).add(row);
		}
		return obj("status", signed ? "0" : "122001", "cumulativeDay", cumulative, "isDouble", cumulative == 6,
				"keepDay", before + (signed ? 1 : 0), "account", wallet(r).get("account").getAsLong() / 100.0, "signIn", days, "local",
				local, "other", other);
	}

	static boolean signedOn(List<JsonObject> signs, long day) {
		return signs.stream().anyMatch(s -> in(s, "signOn", day, day + DAY));
	}

	/** Notices of the user, with a birthday notice made for today when customers have birthdays. */
	List<JsonObject> notices(Req r) {
		Calendar now = Calendar.getInstance(), b = Calendar.getInstance();
		List<String> born = new ArrayList<>();
		for (JsonObject c : where("customers", c -> uid(r).equals(str(c, "consultant_id")) && c.has("birthday"))) {
			b.setTimeInMillis(ms(c, "birthday"));
			if (b.get(Calendar.MONTH) == now.get(Calendar.MONTH) && b.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
				born.add(id(c));
			}
		}
		String bid = "birthday-" + uid(r) + "-" + new SimpleDateFormat("yyyyMMdd").format(now.getTime());
		if (!born.isEmpty() && byId("notices", bid) == null) {
			insert("notices", obj("id", bid, "userId", uid(r), "msgType", "生日提醒", "content",
					"今天有" + born.size() + "位客户过生日", "refIds", born, "isRead", false, "isDelete", false));
		}
		return where("notices", n -> uid(r).equals(str(n, "userId")) && !bool(n, "isDelete"));
	}

	static String timeDiff(long t) {
		long m = (now() - t) / 60000;
		return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
	}

	/** Records referenced by one of my notices (ids in refIds); the notice becomes read. */
	List<JsonObject> noticeRefs(Req r, String mid, String coll) {
		JsonObject n = own("notices", mid, r, "userId");
		n.addProperty("isRead", true);
		List<JsonObject> out = new ArrayList<>();
		if (n.has("refIds")) {
			for (JsonElement e : n.getAsJsonArray("refIds")) {
				JsonObject o = byId(coll, e.getAsString());
				if (o != null) {
					out.add(o);
				}
			}
		}
		return out;
	}

	/** The dashboard's web pages: one section per route, and the page shows the one its #/route names. */
	String figuresPage(Req r) {
		String me = uid(r);
		JsonObject d = dashboard(r.user);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(display(r.user)).append("</title></head><body><h3>").append(display(r.user)).append("</h3>");
		List<List<Object>> deal = new ArrayList<>(), rates = new ArrayList<>(), pool = new ArrayList<>(), contacts = new ArrayList<>();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(monthStart(now()));
		cal.add(Calendar.MONTH, -5);
		List<JsonObject> cs = where("customers", c -> me.equals(str(c, "consultant_id")));
		for (int i = 0; i < 6; i++) {
			long from = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 1);
			long to = Math.min(cal.getTimeInMillis(), dayStart(now()) + DAY);
			String month = new SimpleDateFormat("yyyy-MM").format(from);
			long created = cs.stream().filter(c -> in(c, "createdOn", from, to)).count();
			long deals = cs.stream().filter(c -> in(c, "buyOn", from, to)).count();
			List<JsonObject> rt = where("retouchTasks", t -> me.equals(str(t, "userId")) && in(t, "scheduleDate", from, to));
			List<JsonObject> at = where("arriveTasks", t -> me.equals(str(t, "userId")) && in(t, "scheduleDate", from, to));
			deal.add(List.of(month, deals, cs.stream().filter(c -> in(c, "orderOn", from, to)).count()));
			rates.add(List.of(month, percent(rt.stream().filter(t -> !open(t)).count(), rt.size()),
					percent(at.stream().filter(t -> !open(t)).count(), at.size()), percent(deals, created)));
		}
		for (String tab : List.of("意向客户", "订车客户", "成交客户", "保有客户", "流失客户")) {
			pool.add(List.of(tab, cs.stream().filter(c -> TABS.get(tab).contains(str(c, "status"))).count()));
		}
		pool.add(List.of("有效线索", d.get("validLeadCount")));
		long today = dayStart(now());
		for (JsonObject h : sortedRecs(where("histories", h -> me.equals(str(h, "userId")) && h.has("saleLeadId")
				&& in(h, "contactOn", today, today + DAY)), "contactOn", false)) {
			JsonObject l = byId("leads", str(h, "saleLeadId"));
			contacts.add(Arrays.asList(str(l, "name"), str(l, "phone"), str(h, "description")));
		}
		section(sb, "customer_deal", "交车", List.of("月份", "交车", "订车"), deal);
		section(sb, "customer_pool", "客户池", List.of("类别", "数量"), pool);
		section(sb, "rate_chart", "月度变化趋势", List.of("月份", "回访完成率", "到店率", "成交率"), rates);
		section(sb, "contact_lead", "今日联系线索", List.of("姓名", "电话", "说明"), contacts);
		return sb.append("<script>var p=location.hash.replace(/^#\\/?/,''),s=document.getElementsByTagName('section');")
				.append("for(var i=0;i<s.length;i++)if(p&&s[i].id!=p)s[i].style.display='none';</script></body></html>").toString();
	}

	static String percent(long part, long whole) {
		return Math.round(rate(part, whole) * 100) + "%";
	}

	static void section(StringBuilder sb, String id, String title, List<String> head, List<List<Object>> rows) {
		sb.append("<section id=\"").append(id).append("\"><h4>").append(title).append("</h4><table><tr>");
		head.forEach(h -> sb.append("<th>").append(h).append("</th>"));
		sb.append("</tr>");
		for (List<Object> row : rows) {
			sb.append("<tr>");
			row.forEach(v -> sb.append("<td>").append(v == null ? "" : String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;")).append("</td>"));
			sb.append("</tr>");
		}
		sb.append("</table></section>");
	}

	// ---- the endpoints, by group ----

	void routes() {
		// auth, user, device
		on("POST", "/mobile/151203/login", true, r -> {
			JsonObject c = first("companies", x -> String.valueOf(r.b("brief")).trim().equalsIgnoreCase(str(x, "brief")));
			// the account is the user name or the bound phone (recovery hands the phone to login)
			JsonObject u = c == null ? null : first("users", x -> id(c).equals(company(x))
					&& (str(x, "name").equals(r.b("name")) || String.valueOf(r.b("name")).equals(str(x.getAsJsonObject("profile"), "phone"))));
			if (u == null || !str(u, "password").equals(r.b("password"))) {
				throw new Fail(400, "100001", c == null ? "经销商简称不存在" : "用户名或密码错误");
			}
			JsonObject device = copy(r.body, "password");
			u.add("device", device);
			return obj("token", issue(u), "userId", id(u), "briefName", str(c, "brief"), "message", "ok");
		});
		on("GET", "/mobile/authuser", false, r -> {
			r.user.addProperty("lastActionOn", iso(now()));
			return userDTO(r.user);
		});
		on("POST", "/back/data/mobile/authuser/edit", false, r -> {
			JsonObject p = r.user.getAsJsonObject("profile");
			for (String k : r.body.keySet()) {
				String key = k.equals("emails") ? "email" : k;
				if (!Set.of("name", "phone", "duties", "email", "sex", "birthday").contains(key)) {
					return obj("message", "不能修改" + k);
				}
				if (key.equals("phone") && phoneUsed(r, r.b(k))) {
					return obj("message", "号码已经被别的顾问使用");
				}
				p.add(key, key.equals("birthday") ? json(iso(ms(r.body.get(k)))) : r.body.get(k));
			}
			return obj("message", "ok");
		});
		on("POST", "/back/data/mobile/user/isPhoneUsedByUser", false,
				r -> obj("message", phoneUsed(r, r.b("phone")) ? "号码已经被别的顾问使用" : "ok"));
		on("POST", "/mobile/authuser/updatepwd/:id", false, r -> {
			if (!uid(r).equals(r.p[0])) {
				throw new Fail(403, "403", "只能修改自己的密码");
			}
			if (empty(r.b("password"))) {
				throw new Fail(400, "400", "密码不能为空");
			}
			r.user.addProperty("password", r.b("password"));
			return obj("message", "ok");
		});
		on("POST", "/mobile/ip/sendverifysms", true, r -> {
			JsonObject u = userByPhone(r.b("phone"));
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(r.b("phone"), code);
			insert("outbox", obj("phone", r.b("phone"), "content", "您的验证码是" + code + "，30分钟内有效"));
			return obj("token", issue(u), "verifyCode", code, "userId", id(u), "message", "ok");
		});
		on("POST", "/mobile/sms/querybrief", true, r -> {
			JsonObject u = userByPhone(r.b("phone"));
			String brief = str(byId("companies", company(u)), "brief");
			insert("outbox", obj("phone", r.b("phone"), "content", "您的经销商简称是" + brief));
			return obj("token", issue(u), "briefName", brief, "message", "ok");
		});
		on("GET", "/mobile/151203/companyBrief", true,
				r -> obj("briefName", str(byId("companies", company(userByPhone(r.q("phone")))), "brief"), "message", "ok"));
		on("GET", "/mobile/151118/user/exists", true, r -> {
			String phone = String.valueOf(r.q("phone"));
			JsonObject u = first("users", x -> phone.equals(str(x.getAsJsonObject("profile"), "phone")));
			return u == null ? obj("isExistsUser", "false") : obj("isExistsUser", "true", "toPhone", phone);
		});
		on("POST", "/mobile/notice/token", false, r -> {
			r.user.add("device", r.body);
			return obj("status", 0);
		});

		// dictionaries
		String[][] configs = { { "/mobile/config/1", "ages" }, { "/mobile/config/2", "createReasons" },
				{ "/mobile/config/3", "willingLevels" }, { "/mobile/config/4", "loseReasons" },
				{ "/mobile/config/9", "professions" }, { "/mobile/company/config/orderlosereason", "orderLoseReasons" },
				{ "/mobile/company/config/phase", "phases" } };
		for (String[] c : configs) {
			on("GET", c[0], false, r -> json(list(c[1]).stream().map(o -> copy(o, "_id", "createdOn")).collect(Collectors.toList())));
		}
		on("GET", "/mobile/brands", false, r -> page(r, list("brands")));
		on("GET", "/mobile/serials", false, r -> page(r, where("serials", s -> empty(r.q("brandName")) || r.q("brandName").equals(str(s, "brand")))));
		// no "time": the app stores this page with plain Gson and reads it back with an ISO date format
		on("GET", "/mobile/common/cities", false, r -> {
			JsonObject page = page(r, list("cities"));
			page.remove("time");
			return page;
		});
		on("GET", "/mobile/marketingcampaigns", false, r -> page(r, list("campaigns")));

		// customers
		on("POST", "/mobile/acard/add", false, r -> {
			JsonObject c = newCustomer(r, false);
			return obj("_id", id(c), "eventId", str(c, "saleEventId"));
		});
		on("POST", "/mobile/acard/addall", false, r -> {
			JsonObject c = newCustomer(r, true);
			JsonObject h = r.body.deepCopy();
			h.addProperty("customerId", id(c));
			addHistory(r.user, h);
			return obj("customer_id", id(c), "eventId", str(c, "saleEventId"));
		});
		on("POST", "/mobile/acard/update/:id", false, r -> {
			JsonObject c = customer(r, r.p[0]);
			String phone = r.b("phone");
			if (!empty(phone) && !phone.equals(str(c, "phone")) && card(company(c), phone) != null) {
				throw new Fail(409, "103000", "号码" + phone + "已建卡");
			}
			applyCustomer(c, r.body, false);
			return obj("status", 0, "_id", id(c));
		});
		on("POST", "/mobile/acard/addallfromdeal", false, r -> {
			JsonObject c = byId("customers", r.b("customerId"));
			if (!sameCompany(c, r)) {
				c = newCustomer(r, true);
			} else {
				applyCustomer(c, r.body, true);
				// a deal or retained customer buying again is an intention customer again
				setStatus(c, "有效客户");
			}
			JsonObject h = r.body.deepCopy();
			h.addProperty("customerId", id(c));
			addHistory(r.user, h);
			return obj("customer_id", id(c), "eventId", str(c, "saleEventId"));
		});
		on("GET", "/mobile/acard/queryAll", false, r -> {
			List<String> tab = TABS.get(r.q("status"));
			long from = ms(json(r.q("fromTime")));
			String q = r.q("q");
			return page(r, sorted(where("customers", c -> uid(r).equals(str(c, "consultant_id"))
					&& (tab == null || tab.contains(str(c, "status"))) && ms(c, "modifiedOn") >= from
					&& (empty(q) || String.valueOf(str(c, "name")).contains(q) || String.valueOf(str(c, "phone")).contains(q))),
					"modifiedOn", true, LocalServer::custDTO));
		});
		on("GET", "/mobile/acard/query/:phone", false, r -> {
			String phone = r.p[0];
			if ("true".equals(r.q("mult"))) {
				List<JsonObject> found = where("customers", c -> uid(r).equals(str(c, "consultant_id"))
						&& (String.valueOf(str(c, "phone")).contains(phone) || String.valueOf(str(c, "name")).contains(phone)));
				return found.isEmpty() ? notFound() : page(r, sorted(found, "modifiedOn", true, LocalServer::custDTO));
			}
			JsonObject c = card(company(r.user), phone);
			JsonObject l = c == null ? leadByPhone(company(r.user), phone) : null;
			return c != null ? custDTO(c) : l != null ? leadAsCustomer(l) : notFound();
		});
		on("GET", "/mobile/acard/querybyid/:id", false, r -> {
			JsonObject c = byId("customers", r.p[0]);
			return sameCompany(c, r) ? custDTO(c) : notFound();
		});
		on("GET", "/mobile/acard/querybysid/:sid", false, r -> {
			JsonObject c = first("customers", x -> r.p[0].equals(str(x, "saleEventId")));
			return sameCompany(c, r) ? custDTO(c) : notFound();
		});
		on("GET", "/mobile/acard/querydelcustomers", false, r -> page(r, sorted(where("delCustomers",
				d -> uid(r).equals(str(d, "userId"))), "deleteOn", true, d -> copy(d, "userId", "companyId"))));
		on("GET", "/mobile/acard/querycarno", false, r -> {
			String carNo = r.q("carNo"), sid = r.q("saleEventId");
			boolean used = !empty(carNo) && first("customers", c -> company(r.user).equals(company(c))
					&& carNo.equalsIgnoreCase(str(c, "carNo")) && !String.valueOf(sid).equals(str(c, "saleEventId"))) != null;
			return obj("isExist", String.valueOf(used));
		});
		on("POST", "/back/data/mobile/acard/attention", false, r -> {
			JsonObject c = first("customers", x -> String.valueOf(r.b("sid")).equals(str(x, "saleEventId"))
					&& uid(r).equals(str(x, "consultant_id")));
			if (c == null) {
				return obj("status", 1, "message", "客户不存在");
			}
			c.addProperty("attention", r.body.has("attention") ? bool(r.body, "attention") : true);
			c.addProperty("modifiedOn", iso(now()));
			return obj("status", 0, "attention", c.get("attention"));
		});

		// leads
		on("GET", "/mobile/saleLead/queryAll", false, r -> page(r, sorted(where("leads", l -> uid(r).equals(str(l, "userId"))
				&& "有效".equals(str(l, "status"))), "createdOn", true, LocalServer::leadDTO)));
		on("GET", "/back/data/moblie/usermessage/newsalelead/:mid", false,
				r -> page(r, sorted(noticeRefs(r, r.p[0], "leads"), "createdOn", true, LocalServer::leadDTO)));
		on("POST", "/mobile/saleLead/add", false, r -> {
			String phone = r.b("phone");
			if (empty(phone) || empty(r.b("name"))) {
				throw new Fail(400, "400", "线索姓名和电话不能为空");
			}
			JsonObject dup = leadByPhone(company(r.user), phone);
			if (dup != null) {
				throw new Fail(409, "103000", "号码" + phone + "已是" + display(byId("users", str(dup, "userId"))) + "的线索");
			}
			JsonObject c = card(company(r.user), phone);
			if (c != null) {
				throw new Fail(409, "103003", "号码" + phone + "已被" + str(c, "consultant") + "建卡");
			}
			JsonObject l = obj("companyId", company(r.user), "userId", uid(r), "status", "有效", "createSource",
					"customerHistory", "historyCount", 0);
			copyIn(l, r.body, Set.of("saleName"));
			l.addProperty("carType", serialName(r.b("serialId")));
			return obj("_id", id(insert("leads", l)));
		});
		on("POST", "/mobile/saleLead/updateStatus/:id", false, r -> {
			JsonObject l = own("leads", r.p[0], r, "userId");
			l.addProperty("status", "无效");
			l.add("disableReason", r.body.get("disableReason"));
			return obj("status", 0);
		});
		on("POST", "/mobile/151203/saleLead/update", false, r -> {
			JsonObject l = own("leads", r.b("saleLeadId"), r, "userId");
			copyIn(l, r.body, Set.of("saleLeadId", "saleName"));
			if (!empty(r.b("serialId"))) {
				l.addProperty("carType", serialName(r.b("serialId")));
			}
			return obj("status", 0);
		});
		on("POST", "/mobile/saleLead/updateCount/:id", false, r -> {
			JsonObject l = own("leads", r.p[0], r, "userId");
			l.addProperty("historyCount", (int) num(l, "historyCount") + 1);
			return obj("status", 0);
		});

		// histories and comments
		on("GET", "/mobile/history/:customerId/view", false, r -> page(r, sorted(where("histories",
				h -> id(customer(r, r.p[0])).equals(str(h, "customerId"))), "contactOn", true, this::histDTO)));
		on("GET", "/mobile/151203/saleLead/history/query", false, r -> page(r, sorted(where("histories",
				h -> String.valueOf(r.q("saleLeadId")).equals(str(h, "saleLeadId")) && sameCompany(h, r)), "contactOn", true,
				h -> obj("id", id(h), "contactOn", str(h, "contactOn"), "description", str(h, "description"), "reason", str(h, "reason")))));
		on("POST", "/mobile/history/add", false, r -> addHistory(r.user, r.body));
		on("POST", "/mobile/history/edit/:id", false, r -> {
			JsonObject h = byId("histories", r.p[0]);
			if (!sameCompany(h, r)) {
				throw new Fail(404, "104001", "联系记录不存在");
			}
			JsonObject c = customer(r, str(h, "customerId"));
			JsonObject b = r.body.deepCopy();
			dates(b, false);
			fillHistory(h, b);
			applyContact(c, h, b);
			for (JsonObject t : where("retouchTasks", t -> id(h).equals(str(t, "sourceHistoryId")) && open(t) && h.has("retouchOn"))) {
				t.add("scheduleDate", h.get("retouchOn"));
			}
			return obj("status", 0);
		});
		on("GET", "/mobile/ip/callstatus", false, r -> {
			JsonObject h = byId("histories", r.q("historyId"));
			if (!sameCompany(h, r)) {
				throw new Fail(404, "104001", "联系记录不存在");
			}
			long callOn = ms(json(r.q("callOn"))), started = ms(h, "callbackOn");
			if (callOn > 0 && callOn >= started - 60000) {
				h.addProperty("callOn", iso(callOn));
			}
			if (h.has("callOn")) {
				return obj("status", 2);
			}
			return obj("status", started > 0 && now() - started > 120000 ? 3 : 1);
		});
		on("GET", "/mobile/151118/history/queryCall", false, r -> page(r, where("histories",
				h -> String.valueOf(r.q("id")).equals(str(h, "customerId")) && h.has("callOn") && sameCompany(h, r))
				.stream().map(h -> json(ms(h, "callOn"))).collect(Collectors.toList())));
		on("GET", "/mobilev1/comments", false, r -> {
			List<JsonObject> hs = where("histories", h -> uid(r).equals(str(h, "userId"))
					&& (h.has("bravo") || first("comments", cm -> id(h).equals(str(cm, "historyId"))) != null));
			List<JsonElement> rows = sorted(hs, "contactOn", true, h -> {
				JsonObject c = byId("customers", str(h, "customerId"));
				return obj("historyId", id(h), "customerName", str(c, "name"), "customerPhone", str(c, "phone"),
						"contactOn", str(h, "contactOn"), "description", str(h, "description"), "comment", comments(id(h)),
						"bravo", h.has("bravo") ? h.get("bravo") : new JsonArray(), "changes", h.get("changes"),
						"phaseTag", h.get("phaseTag"), "photo", photos(h));
			});
			long commentTotal = list("comments").stream().filter(cm -> hs.stream().anyMatch(h -> id(h).equals(str(cm, "historyId")))
					&& !uid(r).equals(str(cm, "userId"))).count();
			long bravoTotal = hs.stream().mapToLong(h -> h.has("bravo") ? h.getAsJsonArray("bravo").size() : 0).sum();
			return obj("data", page(r, rows).get("data"), "commentTotal", commentTotal, "bravoTotal", bravoTotal);
		});
		on("POST", "/mobile/customerhistory/comment", false, r -> {
			JsonObject h = byId("histories", r.b("id"));
			if (!sameCompany(h, r) || empty(r.b("comment"))) {
				throw new Fail(404, "404", "联系记录不存在或评论为空");
			}
			return obj("_id", id(insert("comments", obj("historyId", id(h), "userId", uid(r), "replyToId",
					r.b("createdById"), "comment", r.b("comment")))));
		});
		on("POST", "/mobile/151118/comment/delete", false, r -> {
			list("comments").remove(own("comments", r.b("id"), r, "userId"));
			return obj("status", 0);
		});

		// tasks
		on("GET", "/mobile/retouchtasks", false, r -> {
			String flag = String.valueOf(r.q("flag"));
			long day = flag.equals("0") ? 0 : parseDay(r.q("day"));
			List<JsonObject> tasks = where("retouchTasks", t -> uid(r).equals(str(t, "userId")) && (flag.equals("3")
					? !open(t) && in(t, "statusOn", day, day + DAY)
					: open(t) && (flag.equals("0") ? ms(t, "scheduleDate") < dayStart(now()) + DAY : in(t, "scheduleDate", day, day + DAY))));
			return page(r, sorted(tasks, flag.equals("3") ? "statusOn" : "scheduleDate", false, this::taskDTO));
		});
		on("POST", "/mobile/retouchtask/cancel/:id", false, r -> {
			JsonObject t = own("retouchTasks", r.p[0], r, "userId");
			t.addProperty("status", "审核中");
			t.add("cancelReason", r.body.get("cancelReason"));
			return obj("status", 0);
		});
		on("GET", "/back/data/mobile/retouchtasks/querybycid", false, r -> page(r, sorted(where("retouchTasks",
				t -> String.valueOf(r.q("cid")).equals(str(t, "customerId")) && open(t) && sameCompany(t, r)), "scheduleDate", false, this::taskDTO)));
		on("GET", "/mobile/arrivetasks", false, r -> {
			List<JsonObject> tasks = where("arriveTasks", t -> uid(r).equals(str(t, "userId")) && open(t));
			for (JsonObject b : where("bookings", b -> !bool(b, "comein") && b.has("bookOn"))) {
				JsonObject c = card(company(r.user), String.valueOf(str(b, "phone")));
				if (c != null && uid(r).equals(str(c, "consultant_id"))) {
					tasks.add(obj("id", id(b), "_id", id(b), "customerId", id(c), "scheduleDate", str(b, "bookOn"),
							"reason", "预约到店", "status", "未完成", "source", "booking"));
				}
			}
			return page(r, sorted(tasks, "scheduleDate", false, this::taskDTO));
		});

		// dashboard, reports, score, web pages
		on("GET", "/back/data/mobile/homepage", false, r -> dashboard(r.user));
		// the team's contacts of today
		on("GET", "/back/data/moblie/customerhistories", false, r -> page(r, sorted(where("histories",
				h -> sameCompany(h, r) && h.has("customerId") && in(h, "contactOn", dayStart(now()), dayStart(now()) + DAY)), "contactOn", true, h -> {
					JsonObject c = byId("customers", str(h, "customerId"));
					JsonObject d = copy(h, "companyId", "userId", "customerId", "voiceRecord", "callbackOn", "phaseTag", "photo");
					d.addProperty("cid", id(c));
					d.addProperty("name", str(c, "name"));
					d.addProperty("phone", str(c, "phone"));
					d.addProperty("carType", c != null && c.has("carType") && c.get("carType").isJsonArray()
							? String.join(",", new com.google.gson.Gson().fromJson(c.get("carType"), String[].class)) : null);
					d.addProperty("willingLevel", str(c, "willingLevel"));
					d.add("phaseTag", h.get("phaseTag"));
					d.add("photo", photos(h));
					d.add("comments", json(comments(id(h))));
					d.add("bravo", h.has("bravo") ? h.get("bravo") : new JsonArray());
					String voice = h.has("voiceRecord") ? str(h.getAsJsonObject("voiceRecord"), "name") : null;
					if (voice != null && files.containsKey(voice)) {
						d.addProperty("voiceRecordUrl", fileUrl(voice));
					}
					return d;
				})));
		on("GET", "/back/data/moblie/usermessages", false, r -> page(r, sorted(notices(r), "createdOn", true, n -> {
			JsonObject d = copy(n, "userId", "companyId", "refIds");
			d.addProperty("timeDiff", timeDiff(ms(n, "createdOn")));
			return d;
		})));
		on("GET", "/back/data/moblie/usermessage/pubmessage/:mid", false, r -> {
			List<JsonObject> refs = noticeRefs(r, r.p[0], "pubMsgs");
			if (refs.isEmpty()) {
				throw new Fail(404, "404", "公告不存在");
			}
			return pubDTO(refs.get(0), r);
		});
		on("GET", "/back/data/moblie/usermessage/receivecustomer", false,
				r -> page(r, sorted(noticeRefs(r, r.q("mid"), "customers"), "createdOn", true, LocalServer::custDTO)));
		on("GET", "/back/data/moblie/usermessage/birthday/:mid", false,
				r -> page(r, sorted(noticeRefs(r, r.p[0], "customers"), "createdOn", true, LocalServer::custDTO)));
		on("POST", "/back/data/mobile/usermessage/delete/:mid", false, r -> {
			own("notices", r.p[0], r, "userId").addProperty("isDelete", true);
			return obj("status", 0);
		});
		on("GET", "/mobile/stat/customer", false, r -> stat(r, "customers", "consultant_id", "createdOn"));
		on("GET", "/mobile/stat/history", false, r -> stat(r, "histories", "userId", "contactOn"));
		on("GET", "/mobile/stat/retouch", false, r -> {
			long month = monthStart(now());
			List<JsonObject> ts = where("retouchTasks", t -> uid(r).equals(str(t, "userId")) && in(t, "scheduleDate", month, dayStart(now()) + DAY));
			long real = ts.stream().filter(t -> !open(t)).count();
			return obj("retouchPlanCount", ts.size(), "retouchRealCount", real, "retouchNotCount", ts.size() - real,
					"retouchNotRate", rate(ts.size() - real, ts.size()));
		});
		on("GET", "/mobile/stat/willinglevel", false, r -> groupReport(r, "willingLevel", "willingLevels", "name"));
		on("GET", "/mobile/stat/phase", false, r -> groupReport(r, "phase", "phases", "phase"));
		on("GET", "/mobile/acard/assignhistories", false, r -> page(r, sorted(where("assignHistories",
				a -> uid(r).equals(str(a, "userId"))), "createdOn", true, a -> copy(a, "userId", "companyId"))));
		on("GET", "/mobile/score/querybyid/:id", false, r -> {
			JsonObject u = byId("users", r.p[0]);
			if (!sameCompany(u, r)) {
				throw new Fail(404, "404", "用户不存在");
			}
			Req as = new Req();
			as.user = u;
			JsonObject p = points(as);
			return obj("userId", id(u), "name", display(u), "score", p.get("income"), "yearScore", p.get("yearIncome"),
					"historyCount", list("histories").stream().filter(h -> id(u).equals(str(h, "userId"))).count());
		});
		on("GET", "/back/page", false, r -> new Reply(200, "text/html; charset=utf-8", figuresPage(r)));

		// SMS templates and SMS histories
		on("POST", "/mobile/msgTemplate/add", false, r -> {
			if (empty(r.b("title")) || empty(r.b("content"))) {
				throw new Fail(400, "400", "标题和内容不能为空");
			}
			if (first("smsTemplates", t -> uid(r).equals(str(t, "userId")) && r.b("title").equals(str(t, "title"))) != null) {
				throw new Fail(409, "103000", "短信模板" + r.b("title") + "已存在");
			}
			return obj("_id", id(insert("smsTemplates", obj("userId", uid(r), "companyId", company(r.user), "title",
					r.b("title"), "content", r.b("content"), "signature", r.b("signature"), "isSystem", false))));
		});
		on("POST", "/mobile/history/msg/add", false, r -> {
			boolean owner = bool(r.body, "isOwner");
			List<String> ids = new ArrayList<>();
			long base = ms(r.body, "contactOn") == 0 ? now() : ms(r.body, "contactOn");
			for (JsonElement p : r.body.has("phone") ? r.body.getAsJsonArray("phone") : new JsonArray()) {
				JsonObject c = first("customers", x -> uid(r).equals(str(x, "consultant_id"))
						&& p.getAsString().equals(str(x, owner ? "ownerPhone" : "phone")));
				insert("smsRecords", obj("userId", uid(r), "customerPhone", p.getAsString(), "content", r.b("description"),
						"contactOn", iso(base)));
				if (c != null) {
					ids.add(str(addHistory(r.user, obj("customerId", id(c), "contactOn", base + ids.size(),
							"description", r.b("description"), "reason", "短信")), "_id"));
				}
			}
			return obj("status", 0, "count", ids.size(), "_id", ids);
		});
		on("GET", "/mobile/msgTemplate/queryAll", false, r -> page(r, sorted(where("smsTemplates",
				t -> uid(r).equals(str(t, "userId")) || bool(t, "isSystem") && sameCompany(t, r)), "createdOn", true,
				t -> copy(t, "userId", "companyId"))));
		on("POST", "/sms/add", false, r -> {
			JsonObject rec = obj("userId", uid(r));
			copyIn(rec, r.body, Set.of());
			return obj("_id", id(insert("smsRecords", rec)));
		});
		on("POST", "/mobile/msgTemplate/edit/:id", false, r -> {
			JsonObject t = own("smsTemplates", r.p[0], r, "userId");
			copyIn(t, r.body, Set.of("userId", "isSystem"));
			return obj("status", 0);
		});
		on("POST", "/mobile/msgTemplate/delete/:id", false, r -> {
			list("smsTemplates").remove(own("smsTemplates", r.p[0], r, "userId"));
			return obj("status", 0);
		});

		// call-back calls (the server rings the consultant, then the customer)
		on("POST", "/mobile/ip/callback", false, r -> {
			JsonObject c = customer(r, r.b("customerId"));
			if (!uid(r).equals(str(c, "consultant_id"))) {
				throw new Fail(404, "103001", "不是您的客户");
			}
			if (!bool(r.user, "useIpPhone")) {
				return obj("status", 1, "message", "您还没有开通回拨电话");
			}
			JsonObject h = obj("customerId", id(c), "contactOn", now(), "reason", "去电", "description", " ", "isManual",
					false, "retouchTaskId", r.b("retouchTaskId"));
			String hid = str(addHistory(r.user, h), "_id");
			byId("histories", hid).addProperty("callbackOn", now());
			return obj("status", 0, "_id", hid);
		});
		on("POST", "/mobile/salelead/ip/callback", false, r -> {
			JsonObject l = own("leads", r.b("saleLeadsId"), r, "userId");
			if (!bool(r.user, "useIpPhone")) {
				return obj("status", 1, "message", "您还没有开通回拨电话");
			}
			l.addProperty("historyCount", (int) num(l, "historyCount") + 1);
			JsonObject h = insert("histories", obj("saleLeadId", id(l), "userId", uid(r), "companyId", company(r.user),
					"contactOn", iso(now()), "reason", "去电", "callbackOn", now()));
			return obj("status", 0, "_id", id(h));
		});

		// feedback, points, red packets, announcements
		on("GET", "/mobile/message/queryall", false, r -> {
			List<JsonObject> mine = where("feedback", f -> uid(r).equals(str(f, "userId")));
			mine.forEach(f -> f.addProperty("read", true));
			return page(r, sorted(mine, "createdOn", true, f -> copy(f, "userId", "companyId", "read")));
		});
		on("POST", "/mobile/message/add", false, r -> {
			if (!List.of("text", "image").contains(String.valueOf(r.b("type")))) {
				throw new Fail(400, "400", "未知的反馈类型");
			}
			return obj("_id", id(insert("feedback", obj("userId", uid(r), "type", r.b("type"), "content", r.b("content"),
					"isOpinion", true, "read", true, "icon", str(r.user.getAsJsonObject("profile"), "image")))));
		});
		on("GET", "/mobile/message/newmessagecount", false, r -> obj("count", list("feedback").stream()
				.filter(f -> uid(r).equals(str(f, "userId")) && !bool(f, "read")).count()));
		on("GET", "/mobile/151203/points/query", false, this::points);
		on("POST", "/mobile/151203/points/exchange", false, r -> {
			long income = (long) points(r).get("income").getAsDouble();
			if (income < 1500) {
				return obj("status", 1, "message", "满1500积分才能兑换");
			}
			int yuan = income >= 2500 ? 30 : income >= 2000 ? 20 : 10;
			insert("points", obj("userId", uid(r), "income", -(yuan == 30 ? 2500 : yuan == 20 ? 2000 : 1500), "reason", "积分兑换"));
			insert("luckMoney", obj("userId", uid(r), "type", "1", "amount", yuan, "content", "积分兑换"));
			return obj("status", 0, "amount", yuan);
		});
		on("GET", "/mobile/151118/luckmoney/account", false, this::wallet);
		on("GET", "/mobile/sendRedPack/valUser", false, r -> empty(str(r.user, "openId"))
				? obj("status", 1, "message", "请先绑定微信") : obj("status", 0, "message", "ok"));
		on("POST", "/mobile/sendRedPack/send", false, r -> {
			long account = (long) num(r.body, "account"), balance = wallet(r).get("account").getAsLong();
			String error = empty(str(r.user, "openId")) ? "请先绑定微信" : account < 100 || account > 20000 ? "每次可领取1-200元"
					: account > balance ? "余额不足" : null;
			if (error != null) {
				return obj("status", 400, "message", error);
			}
			insert("luckMoney", obj("userId", uid(r), "type", "2", "amount", account / 100.0, "content", "领取到微信"));
			return obj("status", 200, "message", "领取成功");
		});
		on("GET", "/mobile/luckmoney/signin", false, this::signIn);
		on("POST", "/mobile/luckmoney/open", false, r -> {
			JsonObject state = signIn(r);
			int position = (int) num(r.body, "position");
			if (!"122001".equals(str(state, "status"))) {
				return obj("status", 1, "message", "今日已签到");
			}
			for (JsonElement d : state.getAsJsonArray("signIn")) {
				if (d.getAsJsonObject().get("position").getAsInt() == position) {
					return obj("status", 2, "message", "这个红包已经打开过了");
				}
			}
			double amount = Math.round((50 + random.nextInt(251)) * (state.get("isDouble").getAsBoolean() ? 2 : 1)) / 100.0;
			insert("signIns", obj("userId", uid(r), "companyId", company(r.user), "position", position, "amount", amount,
					"signOn", iso(ms(r.body, "signOn") == 0 ? now() : ms(r.body, "signOn"))));
			insert("luckMoney", obj("userId", uid(r), "type", "1", "amount", amount, "content", "签到红包"));
			return obj("status", 0, "amount", amount);
		});
		on("GET", "/mobile/pubMsg/pubMsgList", false, r -> page(r, sorted(where("pubMsgs", p -> sameCompany(p, r)),
				"publishOn", true, p -> pubDTO(p, r))));
		on("GET", "/mobile/pubMsg/pubMsgListNR", false, r -> page(r, sorted(where("pubMsgs", p -> sameCompany(p, r)
				&& !(p.has("readBy") && p.getAsJsonArray("readBy").contains(json(uid(r))))), "publishOn", true, p -> pubDTO(p, r))));
		on("GET", "/mobile/pubMsg/pubMsgOne", false, r -> {
			JsonObject p = byId("pubMsgs", r.q("oid"));
			if (!sameCompany(p, r)) {
				throw new Fail(404, "404", "公告不存在");
			}
			return pubDTO(p, r);
		});
		on("POST", "/mobile/pubMsg/hasRead", false, r -> {
			JsonObject p = byId("pubMsgs", r.b("oid"));
			if (!sameCompany(p, r)) {
				throw new Fail(404, "404", "公告不存在");
			}
			if (!p.has("readBy")) {
				p.add("readBy", new JsonArray());
			}
			if (!p.getAsJsonArray("readBy").contains(json(uid(r)))) {
				p.getAsJsonArray("readBy").add(uid(r));
			}
			return obj("status", 0);
		});

		// upload tokens for the app's Qiniu uploads (the upload itself: Core.uploadRoutes)
		on("GET", "/mobile/qiniu/upload/:fileName", false, r -> obj("uploadToken", uploadToken(r.p[0], "voice", r.q("duration"), r.user)));
		on("POST", "/mobile/qiniu/imageupload/:fileName", false, r -> obj("uploadToken", uploadToken(r.p[0], "avatar", null, r.user)));
		on("POST", "/mobile/history/qiniu/imageupload/:fileName", false, r -> obj("uploadToken", uploadToken(r.p[0], "historyImage", null, r.user)));
		on("POST", "/mobile/message/qiniu/imageupload/:fileName/:feedbackId", false,
				r -> obj("uploadToken", uploadToken(r.p[0], "feedback", id(own("feedback", r.p[1], r, "userId")), r.user)));

		// WeChat micro-store, conversations and campaign bookings
		on("GET", "/back/data/mobile/store/branches", false, r -> page(r, sorted(where("stores", s -> sameCompany(s, r)),
				"createdOn", true, s -> copy(s, "companyId"))));
		// the page a shared link or the QR code opens (no sign-in): the consultant's stores and campaigns
		on("*", "/back/data/mobile/store/homepage", true, r -> {
			JsonObject u = byId("users", r.q("uid"));
			if (u == null) {
				throw new Fail(404, "404", "微店不存在");
			}
			StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>")
					.append(str(byId("companies", company(u)), "name")).append(" ").append(display(u)).append("</h3><ul>");
			where("stores", s -> company(u).equals(company(s))).forEach(s -> sb.append("<li>").append(str(s, "name")).append("</li>"));
			list("campaigns").stream().filter(m -> r.q("cid") == null || r.q("cid").equals(id(m)))
					.forEach(m -> sb.append("<li>").append(str(m, "name")).append("</li>"));
			return new Reply(200, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString());
		});
		on("GET", "/back/data/mobile/wechat/msg/messages", false, r -> {
			JsonObject w = own("wechatUsers", r.q("storeId"), r, "userId");
			return page(r, sorted(where("wechatMsgs", m -> id(w).equals(str(m, "storeId"))), "createdOn", true,
					m -> obj("content", str(m, "content"), "image", str(m, "image"), "createdOn", str(m, "createdOn"),
							"name", str(w, "name"), "userName", display(r.user), "userImage",
							str(r.user.getAsJsonObject("profile"), "image"), "fromUser", bool(m, "fromUser"))));
		});
		on("POST", "/back/data/mobile/wechat/msg/send", false, r -> {
			JsonObject w = own("wechatUsers", r.b("storeId"), r, "userId");
			return obj("status", 0, "_id", id(insert("wechatMsgs", obj("storeId", id(w), "content", r.b("content"),
					"fromUser", true, "read", true, "createdOn", iso(ms(r.body, "postOn") == 0 ? now() : ms(r.body, "postOn"))))));
		});
		on("GET", "/back/data/mobile/wechat/msg/customers", false, r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject w : where("wechatUsers", w -> uid(r).equals(str(w, "userId")))) {
				List<JsonObject> ms = sortedRecs(where("wechatMsgs", m -> id(w).equals(str(m, "storeId"))), "createdOn", true);
				rows.add(obj("storeId", id(w), "name", str(w, "name"), "image", str(w, "image"), "message",
						ms.isEmpty() ? null : str(ms.get(0), "content"), "messageOn", ms.isEmpty() ? str(w, "createdOn")
								: str(ms.get(0), "createdOn"), "hasNoRead", ms.stream().anyMatch(m -> !bool(m, "fromUser") && !bool(m, "read"))));
			}
			return page(r, sorted(rows, "messageOn", true, x -> x));
		});
		on("GET", "/back/data/mobile/campaign/list", false, r -> {
			boolean ended = "1".equals(r.q("status"));
			return page(r, sorted(where("campaigns", m -> m.has("endOn") && ms(m, "endOn") < now() == ended), "startOn", true,
					m -> obj("campaignId", id(m), "title", str(m, "name"), "count",
							list("bookings").stream().filter(b -> id(m).equals(str(b, "campaignId"))).count())));
		});
		on("GET", "/back/data/mobile/store/share", false, r -> {
			String home = "http://127.0.0.1:" + port() + "/back/data/mobile/store/homepage?uid=" + uid(r);
			if (r.q("cid") == null) {
				JsonObject st = first("stores", x -> sameCompany(x, r));
				return obj("title", st == null ? display(r.user) + "的微店" : str(st, "name"), "content",
						str(byId("companies", company(r.user)), "name") + " " + display(r.user) + "，欢迎进店看车", "url", home);
			}
			JsonObject m = byId("campaigns", r.q("cid"));
			if (m == null) {
				throw new Fail(404, "404", "活动不存在");
			}
			return obj("campaignId", id(m), "title", str(m, "name"), "content", str(m, "description"), "url", home + "&cid=" + id(m));
		});
		// the reply is the address of the QR image of the store page
		on("GET", "/back/data/mobile/store/qrcode", false, r -> new Reply(200, "text/plain; charset=utf-8",
				"http://127.0.0.1:" + port() + "/back/data/mobile/store/qrcode/" + uid(r) + ".png"));
		on("GET", "/back/data/mobile/store/qrcode/:file", true, r -> new Reply(200, "image/png",
				codeImage("http://127.0.0.1:" + port() + "/back/data/mobile/store/homepage?uid=" + r.p[0].replace(".png", ""))));
		on("POST", "/back/data/mobile/wechat/msg/read", false, r -> {
			JsonObject w = own("wechatUsers", r.b("storeId"), r, "userId");
			where("wechatMsgs", m -> id(w).equals(str(m, "storeId"))).forEach(m -> m.addProperty("read", true));
			return obj("status", 0);
		});
		on("GET", "/back/data/mobile/wechat/msg/havenoread", false, r -> obj("haveNoRead", list("wechatMsgs").stream()
				.anyMatch(m -> !bool(m, "fromUser") && !bool(m, "read") && uid(r).equals(str(byId("wechatUsers", str(m, "storeId")), "userId")))));
		on("GET", "/back/data/mobile/campaign/customers", false, r -> {
			JsonArray rows = new JsonArray();
			for (JsonObject b : where("bookings", b -> String.valueOf(r.q("campaignId")).equals(str(b, "campaignId")))) {
				// a booked phone is shown as its customer card, else as its lead; comein: 0 came, 1 did not, none unmarked
				JsonObject c = card(company(r.user), String.valueOf(str(b, "phone")));
				JsonObject l = c != null ? null : leadByPhone(company(r.user), String.valueOf(str(b, "phone")));
				rows.add(obj("name", str(b, "name"), "phone", str(b, "phone"), "status", c != null ? str(c, "status")
						: l != null ? "线索" : "未建卡", "comein", b.has("comein") ? bool(b, "comein") ? 0 : 1 : null,
						"createSource", c != null ? str(c, "createReason") : "微店预约", "loseSource", str(c, "loseSource"),
						"ownerId", c != null ? str(c, "consultant_id") : str(l, "userId"), "ownerName", c != null ? str(c, "consultant")
								: display(byId("users", str(l, "userId"))), "relatedId", c != null ? id(c) : id(l)));
			}
			JsonArray limited = new JsonArray();
			for (int i = 0; i < rows.size() && i < r.qi("limit", Integer.MAX_VALUE); i++) {
				limited.add(rows.get(i));
			}
			return obj("data", limited, "message", "ok");
		});
		on("POST", "/back/data/mobile/campaign/comein", false, r -> {
			List<String> phones = new ArrayList<>();
			for (JsonElement p : r.body.has("userPhone") ? r.body.getAsJsonArray("userPhone") : new JsonArray()) {
				phones.add(p.getAsString());
			}
			where("bookings", b -> String.valueOf(r.b("campaignId")).equals(str(b, "campaignId")) && phones.contains(str(b, "phone")))
					.forEach(b -> b.addProperty("comein", bool(r.body, "isCome")));
			return obj("status", 0);
		});
	}

	/** A square code picture for a link: a stand-in for a QR encoder, its cells drawn from the link's digest. */
	static byte[] codeImage(String link) throws Exception {
		byte[] bits = java.security.MessageDigest.getInstance("SHA-256").digest(link.getBytes("UTF-8"));
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(168, 168, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 168 * 168; i++) {
			int cell = (i / 168 / 8 % 21) * 21 + i % 168 / 8 % 21;
			img.setRGB(i % 168, i / 168, (bits[cell / 8 % 32] >> cell % 8 & 1) == 1 ? 0 : 0xFFFFFF);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	boolean phoneUsed(Req r, String phone) {
		return first("users", u -> !id(u).equals(uid(r)) && String.valueOf(phone).equals(str(u.getAsJsonObject("profile"), "phone"))) != null;
	}

	JsonObject userByPhone(String phone) {
		JsonObject u = first("users", x -> String.valueOf(phone).equals(str(x.getAsJsonObject("profile"), "phone")));
		if (u == null) {
			throw new Fail(404, "103001", "号码未在系统中注册");
		}
		return u;
	}

	static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "customer not found");
	}

	/** A day as the app sends it (YYYY-M-D), as local midnight. */
	static long parseDay(String day) {
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(day).getTime();
		} catch (Exception e) {
			return dayStart(now());
		}
	}

	@Override
	void uploaded(JsonObject grant, String key) {
		JsonObject u = byId("users", str(grant, "userId"));
		if ("avatar".equals(str(grant, "kind")) && u != null) {
			u.getAsJsonObject("profile").addProperty("image", fileUrl(key));
		} else if ("feedback".equals(str(grant, "kind"))) {
			JsonObject f = byId("feedback", str(grant, "ref"));
			f.addProperty("image", fileUrl(key));
			f.addProperty("type", "image");
		}
	}
}
