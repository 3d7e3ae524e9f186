#!/usr/bin/env python3
"""Stand-in two-factor authentication server for this project's tests and local runs.

It replaces the real two-factor server (which cannot be had here) with a small,
in-memory imitation of the REST contract the Android client library talks to.
Nothing is persisted; all state is lost when the process exits.
Python 3.11 standard library only.

    python3 stubs/auth-server/server.py [--host 127.0.0.1] [--port 8090]   (port 0 = free port)

App routes (need a `customerid` header; bearer routes need `Authorization: Bearer <id_token>`):
    POST /api/v1/mobile/auth/register, POST /api/v1/mobile/auth, POST /api/v1/mobile/auth/refresh_token,
    GET /api/v1/mobile/requests/latest, POST /api/v1/mobile/requests/{id}, POST /api/v1/mobile/auth/add,
    DELETE /api/v1/mobile/auth, POST /api/v1/mobile/devices
Tester routes (no customerid): POST /test/users, GET /test/users/{id}, GET /test/users/{id}/totp,
    POST /test/requests, GET /test/requests/{id}, GET /test/sms?code=..., POST /test/settings
"""
import argparse, base64, hashlib, hmac, json, re, secrets, struct, sys, threading, time, uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ACTIVATION_TTL = 600  # seconds an activation code stays valid
JWT_KEY = secrets.token_bytes(32)  # random per process
LOCK = threading.Lock()
SETTINGS = {"token_ttl_seconds": 3600}
USERS = {}        # user_id -> {"id", "name"}
ACTIVATIONS = {}  # code -> {"user_id", "valid_to", "used", "sms"}
DEVICES = {}      # device_id -> device dict
REFRESH = {}      # refresh token -> {"device_id", "used"}
REQUESTS = {}     # request_id -> request dict

# key -> (status, title, msg, display_title, display_message)
ERRORS = {
    "MISSING_CUSTOMER_ID": (400, "Missing customerid", "The customerid header is required.",
                            "Chybná konfigurace", "Požadavek neobsahuje identifikaci zákazníka."),
    "BAD_REQUEST": (400, "Bad request", "The request body is not valid.",
                    "Chybný požadavek", "Požadavek nemá správný formát."),
    "INVALID_CODE": (400, "Invalid activation code", "The activation code is unknown, used or expired.",
                     "Neplatný kód", "Zadaný aktivační kód neexistuje nebo již vypršel."),
    "SMS_NOT_SENT": (400, "SMS not sent", "No SMS code has been sent for this activation code.",
                     "SMS nebyla odeslána", "Nejprve si nechte zaslat ověřovací SMS."),
    "INVALID_SMS_CODE": (400, "Invalid SMS code", "The SMS code does not match.",
                         "Chybný SMS kód", "Zadaný SMS kód není správný."),
    "MISSING_INSTANCE_ID": (400, "Missing instanceid", "The instanceid header is required.",
                            "Chybný požadavek", "Chybí identifikace zařízení pro notifikace."),
    "INVALID_TOKEN": (401, "Invalid token", "The bearer token is missing, invalid or expired.",
                      "Neplatné přihlášení", "Přihlášení vypršelo."),
    "INVALID_REFRESH_TOKEN": (401, "Invalid refresh token", "The refresh token is unknown, used or revoked.",
                              "Neplatné přihlášení", "Přihlášení vypršelo. Aktivujte prosím aplikaci znovu."),
    "REQUEST_NOT_FOUND": (404, "Request not found", "The request does not exist.",
                          "Požadavek nenalezen", "Požadavek na ověření neexistuje."),
    "REQUEST_RESOLVED": (409, "Request not pending", "The request has already been resolved.",
                         "Požadavek vyřízen", "Tento požadavek již byl vyřízen."),
    "REQUEST_EXPIRED": (409, "Request expired", "The request has expired.",
                        "Požadavek vypršel", "Platnost požadavku na ověření vypršela."),
    "INVALID_TOTP": (422, "Invalid TOTP", "The TOTP code is not valid.",
                     "Neplatný kód", "Ověřovací kód není platný."),
    "USER_NOT_FOUND": (404, "User not found", "The user does not exist.",
                       "Uživatel nenalezen", "Uživatel neexistuje."),
    "NO_DEVICE": (404, "No device", "The user has no live device.",
                  "Žádné zařízení", "Uživatel nemá žádné aktivní zařízení."),
    "SMS_NOT_FOUND": (404, "SMS not found", "No SMS code for this activation code.",
                      "SMS nenalezena", "Pro tento aktivační kód nebyla odeslána žádná SMS."),
    "INTERNAL": (500, "Internal error", "The stand-in server failed unexpectedly.",
                 "Chyba serveru", "Došlo k neočekávané chybě, zkuste to prosím znovu."),
    "NOT_FOUND": (404, "Not found", "No such route.",
                  "Nenalezeno", "Požadovaná adresa neexistuje."),
}


class ApiError(Exception):
    def __init__(self, key, msg=None):
        super().__init__(key)
        self.key, self.msg = key, msg


def log(line):
    print(line, flush=True)


def iso(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def make_jwt(device):
    now = int(time.time())
    payload = {"sub": device["user_id"], "device": device["id"], "name": USERS[device["user_id"]]["name"],
               "iat": now, "exp": now + SETTINGS["token_ttl_seconds"]}
    head = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}, separators=(",", ":")).encode())
    body = b64url(json.dumps(payload, separators=(",", ":"), ensure_ascii=False).encode())
    sig = b64url(hmac.new(JWT_KEY, f"{head}.{body}".encode(), hashlib.sha256).digest())
    return f"{head}.{body}.{sig}"


def issue_pair(device):
    refresh = secrets.token_urlsafe(32)
    REFRESH[refresh] = {"device_id": device["id"], "used": False}
    return {"id_token": make_jwt(device), "refresh_token": refresh}


def totp(secret, step=None):
    step = int(time.time() // 30) if step is None else step
    digest = hmac.new(base64.b32decode(secret), struct.pack(">Q", step), hashlib.sha1).digest()
    off = digest[-1] & 0x0F
    return "%06d" % ((struct.unpack(">I", digest[off:off + 4])[0] & 0x7FFFFFFF) % 1_000_000)


def totp_ok(secret, code):
    step = int(time.time() // 30)
    return any(hmac.compare_digest(totp(secret, step + d), code) for d in (-1, 0, 1))


def new_activation(user_id):
    now = time.time()
    while True:
        code = "%06d" % secrets.randbelow(1_000_000)
        old = ACTIVATIONS.get(code)
        if old is None or old["used"] or old["valid_to"] <= now:
            ACTIVATIONS[code] = {"user_id": user_id, "valid_to": now + ACTIVATION_TTL, "used": False, "sms": None}
            return code, now + ACTIVATION_TTL


def live_activation(code):
    act = ACTIVATIONS.get(str(code or ""))
    if act is None or act["used"] or act["valid_to"] <= time.time():
        raise ApiError("INVALID_CODE")
    return act


def request_json(r):
    keys = ("id", "title", "description", "user_name", "action_type", "browser", "ip_address", "note", "state")
    out = {k: r[k] for k in keys}
    out.update(created_at=iso(r["created_at"]), valid_to=iso(r["valid_to"]))
    return out


def find_request(rid):
    r = REQUESTS.get(rid)
    if r is None:
        raise ApiError("REQUEST_NOT_FOUND")
    return r


def find_user(uid):
    if uid not in USERS:
        raise ApiError("USER_NOT_FOUND")
    return USERS[uid]


class Handler(BaseHTTPRequestHandler):
    server_version = "AuthStub/1.0"

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))

    def do_GET(self): self.dispatch("GET")
    def do_POST(self): self.dispatch("POST")
    def do_DELETE(self): self.dispatch("DELETE")

    def send_json(self, status, obj=None):
        data = b"" if status == 204 else json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(status)
        if status != 204:
            self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def dispatch(self, method):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                raise ApiError("BAD_REQUEST", "Body is not valid JSON.")
            if not isinstance(body, dict):
                raise ApiError("BAD_REQUEST", "Body must be a JSON object.")
            self.body, self.query = body, parse_qs(url.query)
            for m, pattern, fn in ROUTES:
                match = re.fullmatch(pattern, url.path.rstrip("/") or "/")
                if match and m == method:
                    if url.path.startswith("/api/") and not self.headers.get("customerid"):
                        raise ApiError("MISSING_CUSTOMER_ID")
                    with LOCK:
                        status, obj = fn(self, *match.groups())
                    return self.send_json(status, obj)
            raise ApiError("NOT_FOUND")
        except Exception as e:
            if not isinstance(e, ApiError):
                log(f"internal error on {method} {url.path}: {e!r}")
                e = ApiError("INTERNAL")
            status, title, msg, cs_title, cs_msg = ERRORS[e.key]
            log(f"error {status} {e.key} on {method} {url.path}")
            self.send_json(status, {"error": {"code": status, "title": title, "msg": e.msg or msg, "display_code": e.key,
                                              "display_title": cs_title, "display_message": cs_msg}})

    def bearer_device(self):
        auth = self.headers.get("Authorization", "")
        try:
            head, body, sig = auth.removeprefix("Bearer ").strip().split(".")
            expected = b64url(hmac.new(JWT_KEY, f"{head}.{body}".encode(), hashlib.sha256).digest())
            if not auth.startswith("Bearer ") or not hmac.compare_digest(sig, expected):
                raise ValueError
            payload = json.loads(b64url_decode(body))
            if not isinstance(payload, dict):
                raise ValueError
        except ValueError:
            raise ApiError("INVALID_TOKEN")
        device = DEVICES.get(payload.get("device"))
        if payload.get("exp", 0) <= time.time() or device is None or device["removed"] \
                or device["user_id"] != payload.get("sub"):
            raise ApiError("INVALID_TOKEN")
        return device

    # ---- app side ----
    def register(self):
        act = live_activation(self.body.get("code"))
        act["sms"] = "%06d" % secrets.randbelow(1_000_000)
        log(f"SMS for user {USERS[act['user_id']]['name']}: activation {self.body.get('code')} -> sms {act['sms']}")
        return 200, {"code": "OK", "title": "SMS odeslána", "msg": "Ověřovací SMS byla odeslána."}

    def verify(self):
        act = live_activation(self.body.get("code"))
        if act["sms"] is None:
            raise ApiError("SMS_NOT_SENT")
        if not hmac.compare_digest(str(self.body.get("sms_code", "")), act["sms"]):
            raise ApiError("INVALID_SMS_CODE")
        act["used"] = True
        now = time.time()
        device = {"id": str(uuid.uuid4()), "user_id": act["user_id"], "customer_id": self.headers["customerid"],
                  "secret": base64.b32encode(secrets.token_bytes(20)).decode(), "name": "", "language": "cs",
                  "push_token": None, "push_token_updates": 0, "refreshes": 0, "removed": False,
                  "created_at": now, "updated_at": now}
        DEVICES[device["id"]] = device
        log(f"device {device['id']} created for user {act['user_id']}")
        return 200, {"totp_secret": device["secret"], "jwt_pair": issue_pair(device)}

    def refresh(self):
        entry = REFRESH.get(str(self.body.get("refresh_token", "")))
        device = DEVICES.get(entry["device_id"]) if entry else None
        if entry is None or entry["used"] or device is None or device["removed"]:
            raise ApiError("INVALID_REFRESH_TOKEN")
        entry["used"] = True
        device["refreshes"] += 1
        return 200, issue_pair(device)

    def latest(self):
        device, now = self.bearer_device(), time.time()
        pending = [r for r in REQUESTS.values()
                   if r["user_id"] == device["user_id"] and r["state"] == "pending" and r["valid_to"] > now]
        if not pending:
            return 204, None
        return 200, request_json(min(pending, key=lambda r: r["seq"]))

    def resolve(self, rid):
        device = self.bearer_device()
        r = REQUESTS.get(rid)
        if r is None or r["user_id"] != device["user_id"]:
            raise ApiError("REQUEST_NOT_FOUND")
        if r["state"] != "pending":
            raise ApiError("REQUEST_RESOLVED")
        if r["valid_to"] <= time.time():
            raise ApiError("REQUEST_EXPIRED")
        if not totp_ok(device["secret"], str(self.body.get("totp", ""))):
            raise ApiError("INVALID_TOTP")
        r.update(state="rejected" if self.body.get("cancel") else "approved", resolved_by_qr=bool(self.body.get("qr_code")),
                 resolved_by_device=device["id"], resolved_at=time.time())
        log(f"request {rid} {r['state']} by device {device['id']} (qr={r['resolved_by_qr']})")
        return 200, request_json(r)

    def add(self):
        code, valid_to = new_activation(self.bearer_device()["user_id"])
        return 200, {"code": code, "valid_to": iso(valid_to)}

    def delete(self):
        device = self.bearer_device()
        device.update(removed=True, updated_at=time.time())
        log(f"device {device['id']} removed")
        return 200, {}

    def devices(self):
        device = self.bearer_device()
        token = self.headers.get("instanceid")
        if not token:
            raise ApiError("MISSING_INSTANCE_ID")
        device.update(push_token=token, name=str(self.body.get("name", device["name"])), updated_at=time.time(),
                      language=str(self.body.get("language", device["language"])))
        device["push_token_updates"] += 1
        log(f"device {device['id']} push token updated (old: {self.headers.get('instanceidold')})")
        return 200, {"id": device["id"], "customer_id": device["customer_id"], "user_2fa_id": device["user_id"],
                     "name": device["name"], "instance_id": token, "token": token, "language": device["language"],
                     "created_at": iso(device["created_at"]), "updated_at": iso(device["updated_at"])}

    # ---- tester side ----
    def t_create_user(self):
        uid = str(uuid.uuid4())
        USERS[uid] = {"id": uid, "name": str(self.body.get("name", "Test User"))}
        return 201, {"user_id": uid, "activation_code": new_activation(uid)[0]}

    def t_get_user(self, uid):
        user = find_user(uid)
        devs = [{"id": d["id"], "removed": d["removed"], "push_token": d["push_token"],
                 "push_token_updates": d["push_token_updates"], "refreshes": d["refreshes"]}
                for d in DEVICES.values() if d["user_id"] == uid]
        return 200, {"user_id": uid, "name": user["name"], "devices": devs}

    def t_totp(self, uid):
        find_user(uid)
        live = [d for d in DEVICES.values() if d["user_id"] == uid and not d["removed"]]
        if not live:
            raise ApiError("NO_DEVICE")
        return 200, {"code": totp(live[-1]["secret"])}  # dicts keep insertion order: last = newest

    def t_create_request(self):
        b = self.body
        user = find_user(b.get("user_id"))
        action = str(b.get("action_type", "login")).lower()
        valid = b.get("valid_seconds", 300)
        if action not in ("login", "transaction") or not isinstance(valid, int) or isinstance(valid, bool):
            raise ApiError("BAD_REQUEST", "action_type must be login/transaction, valid_seconds an integer.")
        rid, now = str(uuid.uuid4()), time.time()
        REQUESTS[rid] = {"id": rid, "user_id": user["id"], "user_name": user["name"], "action_type": action,
                         **{k: str(b.get(k, "")) for k in ("title", "description", "browser", "ip_address", "note")},
                         "state": "pending", "created_at": now, "valid_to": now + valid, "seq": len(REQUESTS),
                         "resolved_by_qr": None, "resolved_by_device": None, "resolved_at": None}
        return 201, {"id": rid, "qr": f"postid://request?id={rid}"}

    def t_get_request(self, rid):
        r = find_request(rid)
        return 200, {**request_json(r), "resolved_by_qr": r["resolved_by_qr"]}

    def t_sms(self):
        act = ACTIVATIONS.get((self.query.get("code") or [""])[0])
        if act is None or act["sms"] is None:
            raise ApiError("SMS_NOT_FOUND")
        return 200, {"sms_code": act["sms"]}

    def t_settings(self):
        ttl = self.body.get("token_ttl_seconds", SETTINGS["token_ttl_seconds"])
        if not isinstance(ttl, int) or isinstance(ttl, bool) or ttl < 0:
            raise ApiError("BAD_REQUEST", "token_ttl_seconds must be a non-negative integer.")
        SETTINGS["token_ttl_seconds"] = ttl
        return 200, dict(SETTINGS)


ID = r"([0-9A-Za-z-]+)"
ROUTES = [
    ("POST", r"/api/v1/mobile/auth/register", Handler.register),
    ("POST", r"/api/v1/mobile/auth", Handler.verify),
    ("POST", r"/api/v1/mobile/auth/refresh_token", Handler.refresh),
    ("GET", r"/api/v1/mobile/requests/latest", Handler.latest),
    ("POST", r"/api/v1/mobile/requests/" + ID, Handler.resolve),
    ("POST", r"/api/v1/mobile/auth/add", Handler.add),
    ("DELETE", r"/api/v1/mobile/auth", Handler.delete),
    ("POST", r"/api/v1/mobile/devices", Handler.devices),
    ("POST", r"/test/users", Handler.t_create_user),
    ("GET", r"/test/users/" + ID, Handler.t_get_user),
    ("GET", r"/test/users/" + ID + r"/totp", Handler.t_totp),
    ("POST", r"/test/requests", Handler.t_create_request),
    ("GET", r"/test/requests/" + ID, Handler.t_get_request),
    ("GET", r"/test/sms", Handler.t_sms),
    ("POST", r"/test/settings", Handler.t_settings),
]


def main():
    parser = argparse.ArgumentParser(description="In-memory stand-in two-factor auth server.")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8090, help="0 picks a free port")
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    log(f"listening on http://{args.host}:{server.server_address[1]}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
