#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here.

Serves the endpoints the app calls (app.ApiService.bindDevice and zuche.api's ZuCheService,
PayService and PhotoService) on http://localhost:8086/, the app's default address. Answers are
{"code", "message", "data"}: code 0 on success, otherwise 1 with a message. Data is held in memory,
seeded from backend-data.json beside this file. The payment endpoints stand in for WeChat Pay and
Alipay and never mark an order paid.

Run: python3 stubs/backend.py [port]
"""
import hashlib
import itertools
import json
import math
import os
import sys
import threading
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "backend-data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CARS, SHOPS, RULES, PROPERTIES, RECORDS = (DATA[k] for k in ("cars", "shops", "rules", "properties", "records"))
SHOP_BY_ID = {shop["id"]: shop for shop in SHOPS}
ORDERS = {}          # id -> order, with every field createRentOrder sent
REAL_NAMES = {}      # phone -> verification
PHOTOS = {}          # path -> bytes
CIDS = {}            # phone -> push client id
ids = itertools.count(1)
lock = threading.Lock()

# createRentOrder's fields and their types (everything else is text).
INTS = {"takeCarWay", "backCarWay", "rentTime", "shopId", "category", "bookTime", "passengerId", "companyId", "vehicle"}
FLOATS = {"gasFee", "noDeductible", "driverFee", "safetySeatFee", "insurance", "remoteBackFee", "gpsFee", "peccancyFee",
          "rentFee", "totalFee", "startLng", "startLat", "endLng", "endLat", "takeCarFee", "backCarFee", "takeCarDis",
          "backCarDis", "counterFee"}
ORDER_FIELDS = ["takeCarWay", "backCarWay", "rentTime", "shopId", "shopName", "category", "bookTime", "passengerId",
                "passengerName", "passengerPhone", "passengerPhoneUse", "companyId", "companyName", "gasFee",
                "noDeductible", "driverFee", "safetySeatFee", "insurance", "remoteBackFee", "gpsFee", "peccancyFee",
                "memo", "rentFee", "totalFee", "startLng", "startLat", "endLng", "endLat", "startAddress", "endAddress",
                "vehicle", "takeCarFee", "backCarFee", "takeCarDis", "backCarDis", "counterFee", "payType"]


class BadRequest(Exception):
    pass


def need(form, name, kind=str):
    value = form.get(name)
    if value in (None, ""):
        raise BadRequest("缺少参数 " + name)
    try:
        return kind(value)
    except ValueError:
        raise BadRequest("参数 %s 无效" % name)


def optional(form, name, kind):
    return need(form, name, kind) if form.get(name) not in (None, "") else None


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def token(params):
    """As SecurityUtils.getToken: MD5 of the key=value pairs sorted by key, joined with '&'."""
    return md5("&".join("%s=%s" % (k, params[k]) for k in sorted(params)))


def distance(lat, lng, shop):
    """Kilometres between a point and a shop (haversine)."""
    p1, p2 = math.radians(lat), math.radians(shop["geoLat"])
    dp, dl = p2 - p1, math.radians(shop["geoLng"] - lng)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 12742 * math.asin(math.sqrt(a))


def page(items, form):
    number, rows = need(form, "page", int), need(form, "rows", int)
    if number < 1 or rows < 1:
        raise BadRequest("分页参数无效")
    return {"rows": items[(number - 1) * rows:number * rows], "total": len(items)}


def order(form, name="id"):
    found = ORDERS.get(need(form, name, int))
    if found is None:
        raise BadRequest("订单不存在")
    return found


def public_order(o):
    return {k: o.get(k) for k in ("id", "status", "shopId", "shopName", "vehicle", "passengerId", "passengerName",
                                  "passengerPhone", "bookTime", "rentTime", "totalFee", "score", "comment")}


def bind_device(form):
    params = {k: need(form, k) for k in ("phone", "deviceType", "cid", "appKey", "timestamp")}
    if need(form, "token") != token(params):
        raise BadRequest("签名错误")
    CIDS[params["phone"]] = params["cid"]


def query_rent_car(form):
    cars = CARS
    for name in ("typeId", "brandId", "displacementId", "transmissionId", "seat", "shopId"):
        wanted = optional(form, name, int)
        if wanted is not None:
            cars = [car for car in cars if car[name] == wanted]
    price = optional(form, "price", int)
    if price is not None:
        cars = [car for car in cars if car["price"] <= price]
    lat, lng = optional(form, "geoLa", float), optional(form, "geoLo", float)
    if lat is not None and lng is not None:
        cars = sorted(cars, key=lambda car: distance(lat, lng, SHOP_BY_ID[car["shopId"]]))
    return page(cars, form)


def query_real_name(form):
    phone = need(form, "phone")
    found = REAL_NAMES.get(phone)
    return {"phone": phone, "realName": found["realName"] if found else None, "verified": found is not None}


def insert_information(form):
    phone = need(form, "phone")
    entry = {k: need(form, k) for k in ("realName", "iDNumber", "licenseNumber")}
    for name in ("iDCardFrontUrl", "iDCardBackUrl", "licenseUrl"):
        url = need(form, name)
        if url.split("/upload/", 1)[-1] not in PHOTOS:
            raise BadRequest("照片未上传: " + name)
        entry[name] = url
    REAL_NAMES[phone] = entry


def shops_by_distance(form, lat_name, lng_name):
    city, lat, lng = need(form, "city"), need(form, lat_name, float), need(form, lng_name, float)
    return sorted((shop for shop in SHOPS if shop["city"] == city), key=lambda shop: distance(lat, lng, shop))


def query_near_shop(form):
    shops = shops_by_distance(form, "geoLat", "geoLng")
    if not shops:
        raise BadRequest("该城市没有门店")
    return shops[0]


def query_rent_shops(form):
    shops = shops_by_distance(form, "geoLa", "geoLo")
    return {"rows": shops, "total": len(shops)}


def create_rent_order(form):
    o = {}
    for name in ORDER_FIELDS:
        kind = int if name in INTS else float if name in FLOATS else str
        o[name] = need(form, name, kind) if kind is not str or name == "passengerPhone" else form.get(name, "")
    if o["shopId"] not in SHOP_BY_ID:
        raise BadRequest("门店不存在")
    if o["vehicle"] not in {car["id"] for car in CARS}:
        raise BadRequest("车辆不存在")
    o.update(id=next(ids), status="BOOKED", score=None, comment=None)
    ORDERS[o["id"]] = o
    return o["id"]


def query_rent_orders(form):
    phone, passenger = form.get("phone"), optional(form, "passengerId", int)
    found = [public_order(o) for o in sorted(ORDERS.values(), key=lambda o: -o["id"])
             if (phone and o["passengerPhone"] == phone) or (passenger and o["passengerId"] == passenger)]
    return page(found, form)


def cancel_rent_order(form):
    o = order(form)
    if o["status"] != "BOOKED":
        raise BadRequest("订单无法取消")
    o["status"] = "CANCELLED"


def rate_rent_order(form):
    o = order(form, "orderId")
    score = need(form, "score", float)
    if not 0 <= score <= 5:
        raise BadRequest("评分应在0到5之间")
    o.update(score=score, comment=form.get("comment", ""))


def wx_pay(form):
    o, money = order(form), need(form, "money", float)
    request = {"appid": "wx_stand_in", "partnerid": "stand_in", "prepayid": "wx%d_%.2f" % (o["id"], money),
               "noncestr": md5(str(next(ids)))[:16], "timestamp": str(o["bookTime"] // 1000), "package": "Sign=WXPay"}
    request["sign"] = token(request).upper()
    return request


def alipay_pay(form):
    o, money = order(form), need(form, "money", float)
    return {"orderId": o["id"], "money": money,
            "orderInfo": "out_trade_no=%d&total_amount=%.2f&subject=%s" % (o["id"], money, o["shopName"])}


def pre_pay(form):
    order(form)
    need(form, "money", float)
    raise BadRequest("未支付")


ROUTES = {
    "/member/bindDevice": bind_device,
    "/rent/queryRentCar": query_rent_car,
    "/rent/queryRealName": query_real_name,
    "/rent/insertInforMation": insert_information,
    "/rent/getRentConfig": lambda form: DATA["config"],
    "/rent/createRentOrder": create_rent_order,
    "/rent/queryNearShop": query_near_shop,
    "/rent/queryRentShops": query_rent_shops,
    "/rent/queryRentOrders": query_rent_orders,
    "/rent/queryRentOrderById": lambda form: public_order(order(form)),
    "/rent/cancelRentOrder": cancel_rent_order,
    "/rent/queryPhone": lambda form: SHOP_BY_ID[order(form, "orderId")["shopId"]],
    "/rent/rateRentOrder": rate_rent_order,
    "/rent/queryRegulationsRecords": lambda form: [r for r in RECORDS if r["passengerId"] == need(form, "passengerId", int)],
    "/rent/selectCategoryByPid": lambda form: [r for r in RULES if r["pid"] == need(form, "pid", int)],
    "/rent/queryAllProperty": lambda form: [{"id": p["id"], "name": p["name"]} for p in PROPERTIES],
    "/rent/queryRentScreen": lambda form: next(([dict(c, propertyId=p["id"]) for c in p["choices"]]
                                                for p in PROPERTIES if p["id"] == need(form, "propertyId", int)), []),
    "/pay/wxPay": wx_pay,
    "/pay/alipayPay": alipay_pay,
    "/pay/prePay": pre_pay,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            if self.path == "/upload/uploadFile":
                answer = {"code": 0, "message": "ok", "data": self.upload(body)}
            elif self.path in ROUTES:
                form = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
                with lock:
                    answer = {"code": 0, "message": "ok", "data": ROUTES[self.path](form)}
            else:
                return self.send_error(404)
        except BadRequest as e:
            answer = {"code": 1, "message": str(e), "data": None}
        out = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def upload(self, body):
        head = b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n"
        parts = {p.get_param("name", header="content-disposition"): p
                 for p in BytesParser(policy=HTTP).parsebytes(head + body).iter_parts()}
        photo = parts.get("photo")
        if "appKey" not in parts or photo is None or not photo.get_filename():
            raise BadRequest("缺少照片")
        with lock:
            path = "photos/%d_%s" % (next(ids), os.path.basename(photo.get_filename()))
            PHOTOS[path] = photo.get_payload(decode=True)
        return "http://%s/upload/%s" % (self.headers.get("Host"), path)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8086
    print("backend stand-in on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
