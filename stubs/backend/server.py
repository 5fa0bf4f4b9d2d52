#!/usr/bin/env python3
"""Stand-in of the app's backend (com.cytalia.estate), for tests and local runs.

This is NOT the real server. It was written from the app's own client code
(src/main/java, UrlGenerator / HttpTaskHandler and the OnHttpTaskComplete handlers)
and answers every call the app makes, computed from an in-memory state that is
loaded from data.json next to this file. Python 3 standard library only.

    python3 stubs/backend/server.py [--port N] [--host H] [--quiet]

Transport as the app uses it: http://www.property-app.example/app/<Method>
  GET : parameters are path segments /name/value/... (URLEncoder form encoding)
  POST: application/x-www-form-urlencoded body (names may repeat: the last
        non-empty value wins)
Any other GET path (the image hosts) gets a small generated PNG.
Test controls (not part of the app's API):
  POST /__reset  reload data.json, drop all sessions
  GET  /__state  the whole current state as JSON
"""
import argparse
import datetime
import functools
import json
import os
import re
import struct
import sys
import threading
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote_plus, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
LOCK = threading.RLock()
S = {}          # the state (a deep copy of data.json, then mutated by calls)
SESSIONS = {}   # session_id -> broker uid
PAGE_GROUPS = 10  # date groups per TelCustomerListPage page (the app wants 10 for load-more)
NEWS_PAGE = 5     # items per NewsListPage page
ID_RE = re.compile(r"^(\d{15}|\d{17}[\dXx])$")


def load_state():
    with open(DATA_FILE, encoding="utf-8") as f:
        data = json.load(f)
    with LOCK:
        S.clear()
        S.update(data)
        SESSIONS.clear()


# ---------------------------------------------------------------- helpers

def today():
    return datetime.date.today()


def day(offset):
    return (today() + datetime.timedelta(days=int(offset))).isoformat()


def to_int(v, default=None):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def fmt_num(x):
    return str(int(x)) if float(x) == int(x) else "%.1f" % x


def new_id(items, key="id"):
    return str(max([to_int(i[key], 0) for i in items] + [0]) + 1)


def building(bid):
    bid = to_int(bid)
    return next((b for b in S["buildings"] if b["id"] == bid), None)


def bname(bid):
    b = building(bid)
    return b["name"] if b else ""


def group_of(bid):
    return next((g for g in S["group_buys"] if g["building_id"] == to_int(bid)), None)


def broker_of(sid):
    uid = SESSIONS.get(sid) if sid else None
    return next((b for b in S["brokers"] if b["uid"] == uid), None) if uid else None


def my_customers(br):
    return [c for c in S["customers"] if c["broker"] == br["uid"]]


def customer(br, cid):
    return next((c for c in my_customers(br) if c["id"] == str(cid).strip()), None)


def all_kinsfolk():
    return [k for c in S["customers"] for k in c["kinsfolk"]]


def region_of(address):
    return next((r for r in S["regions"] if r in (address or "")), "")


def total_sales(br):
    return fmt_num(sum(float(s["sales_amount"]) for c in my_customers(br) for s in c["sales"]))


def sales_rows(sales):
    rows = [{"building_name": bname(s["building_id"]), "sales_amount": s["sales_amount"],
             "sales_count": int(s["sales_count"]), "sales_date": s["sales_date"]} for s in sales]
    return sorted(rows, key=lambda r: r["sales_date"], reverse=True)


def binding_row(c, bd):
    # data.json bindings use day offsets from today; ones made at run time keep a fixed date
    begin = (datetime.date.fromisoformat(bd["begin"]) if "begin" in bd
             else today() + datetime.timedelta(days=bd["begin_days"]))
    end = begin + datetime.timedelta(days=bd["days"])
    left = (end - today()).days
    return {"id": bd["id"], "customer_id": c["id"], "building_id": str(bd["building_id"]),
            "begin_time": begin.isoformat(), "end_time": end.isoformat(),
            "status": "1" if left >= 0 else "0", "building_name": bname(bd["building_id"]),
            "spacetime": str(left), "showtime": ("剩余%d天" % left) if left >= 0 else "已过期",
            "isMake": "1" if 0 <= left <= 7 else "0"}


def customer_row(c):
    # spacetime: days left on the binding nearest its end when that is 7 days or fewer, else "";
    # isNew "1" while such a warning is at most a day old
    left = [int(binding_row(c, bd)["spacetime"]) for bd in c["bindings"]]
    near = min([d for d in left if 0 <= d <= 7], default=None)
    return {"arrival_count": sum(1 for r in c["reservations"] if r["arrived"]),
            "customer_cellphone": c["phone"], "customer_id": c["id"], "customer_name": c["name"],
            "reserve_count": len(c["reservations"]), "customer_remark": c["remark"],
            "payment_status": str(len(c["sales"])),
            "spacetime": "" if near is None else str(near), "isNew": "1" if near is not None and near >= 6 else "0"}


# ---------------------------------------------------------------- method registry

API = {}
EXPIRED = {"login_status": "0"}


def api(name, session=False, expired=None, flag_stale=True):
    """Register a backend method. session=True: an unknown/absent session_id answers
    {"login_status":"0"} (plus `expired` extras) without calling the handler.
    Other calls answer normally; with flag_stale a non-empty unknown session_id adds
    "login_status":"0" so the app shows its expiry dialog."""
    def deco(fn):
        @functools.wraps(fn)
        def run(p):
            br = broker_of(p.get("session_id", ""))
            if session and br is None:
                return dict(EXPIRED, **(expired or {}))
            out = fn(p, br)
            # guest calls that carry a stale session still answer, but flag the expiry
            if flag_stale and not session and p.get("session_id") and br is None and isinstance(out, dict):
                out = dict(out, login_status="0")
            return out
        API[name] = run
        return run
    return deco


# ---------------------------------------------------------------- buildings

def price_ok(b, label):
    rng = next((r for r in S["prices"] if r["label"] == label), None)
    price = float(b["price"])
    return rng is not None and price >= rng["min"] and (rng["max"] is None or price < rng["max"])


def filter_buildings(blds, p):
    if p.get("region"):
        blds = [b for b in blds if b["region"] == p["region"]]
    if p.get("class"):
        blds = [b for b in blds if b["class"] == p["class"]]
    if p.get("price"):
        blds = [b for b in blds if price_ok(b, p["price"])]
    words = p.get("keyword", "").lower().split()  # every word must appear somewhere
    return [b for b in blds if all(any(w in (b.get(k) or "").lower()
                                       for k in ("name", "address", "region", "class")) for w in words)]


def building_item(b):
    promo = [x["promotion_name"] for x in b["promotions"]] + \
            [g["title"] for g in S["group_buys"] if g["building_id"] == b["id"]]
    return {"building_id": b["id"], "building_name": b["name"], "picture_url": b["picture"],
            "building_area": b["area"], "promotion": "，".join(promo) or "false",
            "building_province": b["province"], "building_price": b["price"],
            "show_yuyue": b["show_yuyue"]}


@api("getAllItems")
def get_all_items(p, br):
    items = [building_item(b) for b in filter_buildings(S["buildings"], p)]
    return {"count": len(items), "items": items}


@api("getAllRegion")
def get_all_region(p, br):
    return {"regions": ",".join(S["regions"])}


@api("getAllClass")
def get_all_class(p, br):
    return {"class": ",".join(S["classes"])}


@api("getPrice")
def get_price(p, br):
    return {"price": ",".join(r["label"] for r in S["prices"])}


@api("buildingDetail")
def building_detail(p, br):
    b = building(p.get("building_id"))
    if not b:
        return {"error": "no such building"}
    return {"picture_url": b["picture"], "building_name": b["name"], "building_area": b["area"],
            "building_position": b["position"],
            "remark": br["remarks"].get(str(b["id"]), "") if br else "",
            "house_count": str(len(b["houses"])),
            "building_pictures": "|".join(b["pictures"]) or "false",
            "building_info": b["open"], "building_price": b["price"],
            "building_number": b["phone"], "building_address": b["address"],
            "promotion": b["promotions"] or None}


@api("addRemark", session=True)
def add_remark(p, br):
    b, remark = building(p.get("building_id")), p.get("remark", "")
    if not b or len(remark) > 70:
        return {"add_status": "0"}
    br["remarks"][str(b["id"])] = remark
    return {"add_status": "1"}


@api("house")
def house(p, br):
    b = building(p.get("building_id"))
    items = [{"house_picture": "/images/house_%d_%d.png" % (b["id"], i),
              "house_type": h["house_type"], "house_name": h["house_name"],
              "house_area": h["house_area"],
              "house_picturebig": "/images/house_%d_%d_big.png" % (b["id"], i)}
             for i, h in enumerate(b["houses"] if b else [], 1)]
    return {"count": len(items), "items": items}


@api("getBuildingPictures")
def building_pictures(p, br):
    b = building(p.get("building_id"))
    gallery = b["gallery"] if b else []
    types = list(dict.fromkeys(t for t, _ in gallery))
    items = [{"picture_url": url, "picture_type": t, "picture_url1": url.replace(".png", "_big.png")}
             for t, url in gallery]
    return {"count": len(items), "picture_types": "，".join(types), "items": items or None}


@api("reservations")
def reservations(p, br):
    b = building(p.get("building_id"))
    items = [dict(r, building_province=b["province"], building_city=b["city"])
             for r in (b["showrooms"] if b else [])]
    return {"count": len(items), "items": items}


@api("brokeragefirm")
def brokerage_firm(p, br):
    b = building(p.get("building_id"))
    items = [f for f in S["firms"] if b and f["firm_id"] in b["firm_ids"]]
    return {"count": len(items), "items": items}


@api("reserve")
def reserve(p, br):
    """Visitor booking: plain text true/false as the app expects."""
    b = building(p.get("building_id"))
    if not (b and p.get("customer_name") and p.get("customer_cellphone") and p.get("firm_id")):
        return "false"
    S["visitor_reservations"].append({
        "customer_name": p["customer_name"], "customer_cellphone": p["customer_cellphone"],
        "firm_id": p["firm_id"], "building_id": b["id"],
        "show_room_id": to_int(p.get("show_room_id"), -1),
        "time": datetime.datetime.now().strftime("%Y-%m-%d %H:%M")})
    return "true"


@api("loginReserve", session=True)
def login_reserve(p, br):
    c, b = customer(br, p.get("customer_id", "")), building(p.get("building_id"))
    m = re.match(r"^(\d{4})-(\d{1,2})-(\d{1,2}) (\d{1,2}):(\d{1,2})$", p.get("appoint_time", "").strip())
    if not (c and b and m) or any(r["building_id"] == b["id"] for r in c["reservations"]):
        return {"reserve_status": "0", "add_status": "0"}
    c["reservations"].append({"building_id": b["id"], "show_room_id": to_int(p.get("show_room_id"), -1),
                              "appoint_time": "%04d-%02d-%02d %02d:%02d" % tuple(map(int, m.groups())),
                              "arrived": False, "status": "待确认"})
    if not any(bd["building_id"] == b["id"] and binding_row(c, bd)["status"] == "1" for bd in c["bindings"]):
        c["bindings"].append({"id": new_id([bd for x in S["customers"] for bd in x["bindings"]]),
                              "building_id": b["id"], "begin": today().isoformat(), "days": 30})
    return {"reserve_status": "1", "add_status": "1"}


# ---------------------------------------------------------------- group buys

def gb_item(g):
    return {"prom_id": g["prom_id"], "building_id": g["building_id"], "group_image_path": g["image"],
            "group_title": g["title"], "group_enroll_total": str(g["enroll"]),
            "prom_end_time": day(g["end_days"]), "prom_detail": g["discount"]}


@api("getAllGroupBuy")
def get_all_group_buy(p, br):
    ok = {b["id"] for b in filter_buildings(S["buildings"], dict(p, keyword=""))}
    words = p.get("keyword", "").lower().split()
    items = [gb_item(g) for g in S["group_buys"] if g["building_id"] in ok and
             all(w in (g["title"] + bname(g["building_id"])).lower() for w in words)]
    return {"count": len(items), "items": items}


@api("groupDetail")
def group_detail(p, br):
    g = next((g for g in S["group_buys"] if g["prom_id"] == to_int(p.get("prom_id"))), None)
    if not g:
        return {"error": "no such group buy"}
    b = building(g["building_id"])
    return {"building_id": g["building_id"], "group_title": g["title"],
            "group_enroll_total": str(g["enroll"]), "prom_end_time": day(g["end_days"]),
            "prom_detail": "http://www.estate-site.example/group/%d.html" % g["prom_id"],
            "original_price": g["original_price"], "building_name": b["name"],
            "building_area": b["area"], "promotion": g["promotion"], "picture_url": g["image"],
            "group_phone": g["phone"]}


@api("signUp")
def sign_up(p, br):
    g = next((g for g in S["group_buys"] if g["prom_id"] == to_int(p.get("prom_id"))), None)
    if not (g and p.get("signup_name") and p.get("signup_mobile")):
        return "false"
    g["enroll"] += 1
    S["signups"].append({"prom_id": g["prom_id"], "name": p["signup_name"], "mobile": p["signup_mobile"]})
    return "true"


@api("groupReserve", session=True)
def group_reserve(p, br):
    c, b = customer(br, p.get("customer_id", "")), building(p.get("building_id"))
    if not (c and b) or any(x["building_id"] == b["id"] for x in c["group_buys"]):
        return {"add_status": 0}
    g = group_of(b["id"])
    if g:
        g["enroll"] += 1
    c["group_buys"].append({"prom_id": g["prom_id"] if g else 0, "building_id": b["id"],
                            "intent_date": p.get("IntentDate", ""), "add_time": today().isoformat()})
    return {"add_status": 1}


# ---------------------------------------------------------------- news

def news_item(n):
    return {"add_time": n["add_time"], "app_picture_top": "/images/news_top_%d.png" % n["id"],
            "description": n["description"], "news_id": str(n["id"]), "news_title": n["title"],
            "picture_url": "/images/news_%d.png" % n["id"], "type": n["type"]}


def news_of(cls, top):
    rows = [n for n in S["news"] if n["class"] == cls and (n["type"] == "10") == top]
    return sorted(rows, key=lambda n: (n["add_time"], n["id"]), reverse=True)


@api("getNewsClasses")
def news_classes(p, br):
    return {"class": ",".join(S["news_classes"])}


@api("NewsTop")
def news_top(p, br):
    return {"items": [news_item(n) for n in news_of(p.get("class", ""), True)]}


@api("NewsListPage")
def news_list_page(p, br):
    page = max(to_int(p.get("page"), 1), 1)
    rows = news_of(p.get("class", ""), False)[(page - 1) * NEWS_PAGE:page * NEWS_PAGE]
    return {"items": [news_item(n) for n in rows]}


@api("newsDetail")
def news_detail(p, br):
    n = next((n for n in S["news"] if n["id"] == to_int(p.get("news_id"))), None)
    if not n:
        return {"error": "no such news"}
    content = ("<p>%s。</p><p><img src=\"/images/news_%d_1.png\"/></p><p>%s，详情请咨询置业顾问。</p>"
               % (n["description"], n["id"], n["title"]))
    return {"news_title": n["title"], "description": n["description"], "add_time": n["add_time"],
            "app_picture_top": "/images/news_top_%d.png" % n["id"], "news_content": content}


@api("GetVerCode")
def get_ver_code(p, br):
    return dict(S["version"])


# ---------------------------------------------------------------- broker account

@api("login")
def login(p, br):
    b = next((b for b in S["brokers"] if b["username"] == p.get("username")
              and b["password"] == p.get("password")), None)
    if not b:
        return "false"
    sid = uuid.uuid4().hex
    SESSIONS[sid] = b["uid"]
    return {"session_id": sid, "customer_count": len(my_customers(b)), "uid": b["uid"],
            "broker_photo": b["broker_photo"], "company": b["company"],
            "broker_name": b["broker_name"], "dividend_value": total_sales(b)}


@api("editPassword", session=True)
def edit_password(p, br):
    if p.get("old_password") != br["password"] or not p.get("new_password"):
        return "false"
    br["password"] = p["new_password"]
    return "true"


@api("getCustomerCount", session=True)
def get_customer_count(p, br):
    tel = S["tel_customers"]
    return {"customer_count": len(my_customers(br)), "dividend_value": total_sales(br),
            "new_telcustomer_count": str(sum(1 for t in tel if t["status"] == 1 and t["day"] == 0)),
            "catch_customer_success": str(sum(1 for t in tel if t["status"] == 2
                                              and t.get("broker") == br["uid"]))}


@api("getMyMoney", session=True)
def get_my_money(p, br):
    return {"customer_count": len(my_customers(br)), "total_sales": total_sales(br),
            "items": sales_rows([s for c in my_customers(br) for s in c["sales"]])}


@api("addLocation", flag_stale=False)
def add_location(p, br):
    """Sent by the background location service (POST session_id, latitude, longitude).
    No login_status even for an unknown session: HttpTaskHandler would open the expiry
    dialog with a null context from a Service."""
    lat, lng = p.get("latitude", ""), p.get("longitude", "")
    try:
        float(lat), float(lng)
    except ValueError:
        return {"add_status": "0"}
    if br is None:
        return {"add_status": "0"}
    br["locations"].append({"latitude": lat, "longitude": lng,
                            "time": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
    return {"add_status": "1"}


# ---------------------------------------------------------------- customers

ORDER_KEYS = {"region": lambda c: c["region"], "reservations": lambda c: len(c["reservations"]),
              "payments": lambda c: len(c["sales"])}


@api("customerList", session=True)
def customer_list(p, br):
    rows = sorted(my_customers(br), key=lambda c: to_int(c["id"], 0), reverse=True)  # newest first
    field, _, direction = p.get("orderby", "").partition(" ")
    if field in ORDER_KEYS:
        rows.sort(key=ORDER_KEYS[field], reverse=direction.strip().lower() == "desc")
    return {"items": [customer_row(c) for c in rows]}


def parse_kinsfolk(text):
    out = []
    for part in (text or "").split(";"):
        bits = part.split(",")
        if len(bits) >= 3 and bits[1].strip():
            out.append({"relation": bits[0].strip(), "name": bits[1].strip(), "phone": bits[2].strip()})
    return out


@api("addNewUser", session=True)
def add_new_user(p, br):
    name, phone, idn = p.get("username", "").strip(), p.get("phone_number", "").strip(), p.get("idnumber", "").strip()
    if not name or not phone:
        return {"add_status": "0", "add_msg": "姓名和电话不能为空"}
    if idn and not ID_RE.match(idn):
        return {"add_status": "0", "add_msg": "身份证号格式不正确"}
    if any(c["phone"] == phone for c in my_customers(br)):
        return {"add_status": "0", "add_msg": "该手机号的客户已存在"}
    c = {"id": new_id(S["customers"]), "broker": br["uid"], "name": name, "phone": phone,
         "sex": p.get("sex", "1"), "remark": p.get("remark", ""), "idnumber": idn,
         "address": p.get("address", ""), "region": region_of(p.get("address")),
         "kinsfolk": [], "reservations": [], "sales": [], "group_buys": [], "bindings": []}
    for k in parse_kinsfolk(p.get("kinsfolk")):
        c["kinsfolk"].append(dict(k, id=new_id(all_kinsfolk() + c["kinsfolk"])))
    S["customers"].append(c)
    return {"add_status": "1", "add_msg": "添加成功", "customer_id": c["id"]}


@api("customerDetail", session=True)
def customer_detail(p, br):
    c = customer(br, p.get("customer_id", ""))
    if not c:
        return {"error": "no such customer"}
    warn = [r for r in (binding_row(c, bd) for bd in c["bindings"]) if r["isMake"] == "1"]
    res = sorted(c["reservations"], key=lambda r: r["appoint_time"], reverse=True)
    return {"customer_cellphone": c["phone"], "user_remark": c["remark"], "idnumber": c["idnumber"],
            "address": c["address"],
            "warning_building_name": "、".join(r["building_name"] for r in warn),
            "warning_building_count": str(len(warn)),
            "reserver_count": str(len(c["reservations"])),
            "arrival_count": str(sum(1 for r in c["reservations"] if r["arrived"])),
            "reservation_items": [{"appoint_time": r["appoint_time"],
                                   "arrival_status": "已到访" if r["arrived"] else "未到访",
                                   "status": r["status"], "building_name": bname(r["building_id"])}
                                  for r in res],
            "clich_items": sales_rows(c["sales"]),
            "group_items": [{"prom_id": g["prom_id"], "building_id": g["building_id"],
                             "building_name": bname(g["building_id"]),
                             "group_title": next((x["title"] for x in S["group_buys"]
                                                  if x["prom_id"] == g["prom_id"]),
                                                 bname(g["building_id"]) + "看房团"),
                             "intent_date": g["intent_date"], "add_time": g["add_time"]}
                            for g in c["group_buys"]]}


def edit_field(status_key, param, field, check=lambda v: True):
    def fn(p, br):
        c, v = customer(br, p.get("customer_id", "")), p.get(param, "").strip()
        if not c or not check(v):
            return {status_key: 0}
        c[field] = v
        if field == "address":
            c["region"] = region_of(v) or c["region"]
        return {status_key: 1}
    return fn


api("editPhone", session=True)(edit_field("edit_status", "customer_phone", "phone", bool))
api("addUserRemark", session=True)(edit_field("add_status", "remark_user", "remark", lambda v: len(v) <= 70))
api("editCustomerAddress", session=True)(edit_field("edit_status", "address", "address", bool))
api("editCustomerIdnumber", session=True)(edit_field("edit_status", "idnumber", "idnumber",
                                                     lambda v: bool(ID_RE.match(v))))


@api("CustomerToBuildingList", session=True, expired={"customer_name": "", "items": []})
def customer_to_building_list(p, br):
    c = customer(br, p.get("customer_id", ""))
    return {"customer_name": c["name"] if c else "",
            "items": [binding_row(c, bd) for bd in c["bindings"]] if c else []}


@api("AddNetInBuilding", session=True)
def add_net_in_building(p, br):
    tel, name = p.get("tel", "").strip(), p.get("name", "").strip()
    ids = []
    for t in S["tel_customers"]:
        if (tel and t["phone"] == tel) or (not tel and name and t["name"] == name):
            ids += t["intent"]
    for c in my_customers(br):
        if (tel and c["phone"] == tel) or (not tel and name and c["name"] == name):
            ids += [bd["building_id"] for bd in c["bindings"]] + [r["building_id"] for r in c["reservations"]]
    ids = list(dict.fromkeys(ids))
    return {"items": [{"building_id": str(i), "building_name": bname(i)} for i in ids if building(i)]}


# kinsfolk ------------------------------------------------------------------

@api("getKinsfolk", session=True)
def get_kinsfolk(p, br):
    c = customer(br, p.get("customer_id", ""))
    return {"kinsfolk_items": [{"kinsfolk_id": k["id"], "kinsfolk_name": k["name"],
                                "kinsfolk_relation": k["relation"], "kinsfolk_phone": k["phone"]}
                               for k in (c["kinsfolk"] if c else [])]}


@api("addCustomerKinsfolk", session=True)
def add_kinsfolk(p, br):
    c = customer(br, p.get("customer_id", ""))
    if not c or not p.get("kinsfolk_name") or not p.get("kinsfolk_phone"):
        return {"add_status": "0"}
    k = {"id": new_id(all_kinsfolk()), "name": p["kinsfolk_name"],
         "relation": p.get("kinsfolk_relation") or "其他", "phone": p["kinsfolk_phone"]}
    c["kinsfolk"].append(k)
    return {"add_status": "1", "kinsfolk_id": k["id"]}


def find_kinsfolk(br, p):
    c = customer(br, p.get("customer_id", ""))
    k = next((k for k in (c["kinsfolk"] if c else []) if k["id"] == p.get("kinsfolk_id", "").strip()), None)
    return c, k


@api("editCustomerKinsfolk", session=True)
def edit_kinsfolk(p, br):
    c, k = find_kinsfolk(br, p)
    if not k or not p.get("kinsfolk_name") or not p.get("kinsfolk_phone"):
        return {"edit_status": "0"}
    k.update(name=p["kinsfolk_name"], phone=p["kinsfolk_phone"],
             relation=p.get("kinsfolk_relation") or k["relation"])
    return {"edit_status": "1"}


@api("deleteCustomerKinsfolk", session=True)
def delete_kinsfolk(p, br):
    c, k = find_kinsfolk(br, p)
    if not k:
        return {"delete_status": "0"}
    c["kinsfolk"].remove(k)
    return {"delete_status": "1"}


# ---------------------------------------------------------------- phone customers (grab list)

def tel(tid):
    return next((t for t in S["tel_customers"] if t["id"] == str(tid).strip()), None)


@api("TelCustomerListPage", session=True)
def tel_customer_list_page(p, br):
    status, page = to_int(p.get("status"), 1), max(to_int(p.get("page"), 1), 1)
    rows = [t for t in S["tel_customers"] if t["status"] == status
            and (status == 1 or t.get("broker") == br["uid"])]
    groups = {}
    for t in sorted(rows, key=lambda t: (t["day"], t["time"]), reverse=True):
        d = day(t["day"])
        groups.setdefault(d, []).append({
            "id": t["id"], "name": t["name"], "sex": t["sex"], "address": t["address"],
            "date": d, "time": t["time"],
            "tag": [{"tag_name": n, "tag_color": col} for n, col in t["tags"]]})
    dates = list(groups)[(page - 1) * PAGE_GROUPS:page * PAGE_GROUPS]
    return {"items": [{"date": d, "item": groups[d]} for d in dates]}


@api("AddTelCustomer", session=True)
def add_tel_customer(p, br):
    t = tel(p.get("id", ""))
    if not t:
        return {"status": "fail", "msg": "客户不存在"}
    if t["status"] != 1:
        return {"status": "fail", "msg": "手慢了，该客户已被抢"}
    c = next((c for c in my_customers(br) if c["phone"] == t["phone"]), None)
    if not c:
        c = {"id": new_id(S["customers"]), "broker": br["uid"], "name": t["name"], "phone": t["phone"],
             "sex": "2" if t["sex"] == "女" else "1", "remark": t["note"], "idnumber": "",
             "address": t["address"], "region": region_of(t["address"]), "tel_id": t["id"],
             "kinsfolk": [], "reservations": [], "sales": [], "group_buys": [], "bindings": []}
        S["customers"].append(c)
    t.update(status=2, broker=br["uid"], customer_id=c["id"])
    return {"status": "success", "msg": "抢客成功"}


@api("GetTelCustomer", session=True)
def get_tel_customer(p, br):
    t = tel(p.get("id", ""))
    if not t:
        return {"customer_id": "", "customer_name": "", "item": []}
    mine = t["status"] == 2 and t.get("broker") == br["uid"]
    sec = lambda name, rows: {"name": name, "item": [{"name": k, "value": v} for k, v in rows]}
    return {"customer_id": t.get("customer_id", "") if mine else "", "customer_name": t["name"],
            "item": [sec("基本信息", [("姓名", t["name"]), ("性别", t["sex"]),
                                      ("电话", t["phone"] if mine else t["phone"][:3] + "****" + t["phone"][-4:]),
                                      ("地址", t["address"])]),
                     sec("购房意向", [("意向楼盘", "、".join(bname(i) for i in t["intent"])),
                                      ("预算", t["budget"]), ("来电时间", day(t["day"]) + " " + t["time"])]),
                     sec("备注", [("备注", t["note"] or "无")])]}


# ---------------------------------------------------------------- HTTP

@functools.lru_cache(maxsize=256)
def png(path):
    """A tiny solid-colour PNG whose colour depends on the path."""
    h = zlib.crc32(path.encode("utf-8"))
    rgb = bytes((90 + h % 140, 90 + (h >> 8) % 140, 90 + (h >> 16) % 140))
    w, ht = 64, 48
    raw = b"".join(b"\x00" + rgb * w for _ in range(ht))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, ht, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def merge(params, pairs):
    """Repeated names: the last non-empty value wins (an empty value only fills a gap)."""
    for k, v in pairs:
        if v != "" or k not in params:
            params[k] = v


class Handler(BaseHTTPRequestHandler):
    server_version = "EstateStandIn/1.0"
    quiet = False

    def log_message(self, fmt, *args):
        if not self.quiet:
            sys.stderr.write("%s %s\n" % (self.command, self.path[:200]))

    def send(self, body, ctype, code=200):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj):
        self.send(json.dumps(obj, ensure_ascii=False, separators=(",", ":")), "application/json; charset=utf-8")

    def call(self, method, params):
        fn = API.get(method)
        if fn is None:
            return self.send_json({"error": "unknown method " + method})
        with LOCK:
            out = fn(params)
            out = out if isinstance(out, str) else json.loads(json.dumps(out))  # snapshot under lock
        if isinstance(out, str):
            self.send(out, "text/plain; charset=utf-8")
        else:
            self.send_json(out)

    def handle_any(self, body_pairs):
        url = urlsplit(self.path)
        parts = url.path.split("/")
        params = {}
        if len(parts) >= 3 and parts[1] == "app":
            segs = [unquote_plus(s) for s in parts[3:]]
            merge(params, [(segs[i], segs[i + 1] if i + 1 < len(segs) else "")
                           for i in range(0, len(segs), 2) if segs[i]])
            merge(params, parse_qsl(url.query, keep_blank_values=True))
            merge(params, body_pairs)
            return self.call(parts[2], params)
        if url.path == "/__state":
            with LOCK:
                return self.send_json(dict(S, sessions=dict(SESSIONS)))
        if url.path == "/__reset" and self.command == "POST":
            load_state()
            return self.send_json({"reset": "ok"})
        if url.path.endswith(".html"):
            return self.send("<html><head><meta charset='utf-8'></head><body><h3>团购详情</h3>"
                             "<p>%s</p></body></html>" % url.path, "text/html; charset=utf-8")
        if self.command == "POST":
            return self.send_json({"error": "unknown path"})
        self.send(png(url.path), "image/png")  # every other GET: an image host path

    def do_GET(self):
        self.handle_any([])

    do_HEAD = do_GET

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("utf-8", "replace") if n else ""
        self.handle_any(parse_qsl(raw, keep_blank_values=True))


def main():
    ap = argparse.ArgumentParser(description="Stand-in backend of the estate app (tests / local runs)")
    ap.add_argument("--port", type=int, default=int(os.environ.get("BACKEND_PORT", 80)))
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--quiet", action="store_true", help="do not log requests")
    a = ap.parse_args()
    load_state()
    Handler.quiet = a.quiet
    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer.daemon_threads = True
    ThreadingHTTPServer.request_queue_size = 128
    srv = ThreadingHTTPServer((a.host, a.port), Handler)
    sys.stderr.write("estate stand-in backend on http://%s:%d/app/\n" % (a.host, a.port))
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
