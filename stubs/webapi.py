#!/usr/bin/env python3
"""Stand-in for the ccd web API server, which can't be had here.

It keeps its own users, groups and news in a JSON data file (a working copy of
stubs/webapi-data.json, which tests and runs may rewrite; it is read on every request) and serves
https on 443 with a self-signed certificate made at start, and http on 7827:
  /API/authentication.php?username=U&imei=I   "Success" when U is a user, else a refusal text
  /API/group_list.php?username=U              the groups U belongs to, as group_details XML
  /API/get_news.php?orgnization=O             O's news as news XML
  /plugins/userService/userservice?type=update_users&secret=S&username=a,b&groups=G
                                              adds the users to group G: "<result>ok</result>"
  /news/images/NAME.png                       the news images, plain PNGs made here
Usage: webapi.py DATA_FILE WORK_DIR
"""
import json, os, ssl, struct, subprocess, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

DATA, WORK = sys.argv[1], sys.argv[2]
lock = threading.Lock()


def load():
    with open(DATA) as f:
        return json.load(f)


def user_name(name):
    return name.split("@")[0].strip().lower()


def png(seed):
    rgb = bytes((zlib.crc32(seed.encode()) >> s) & 0xFF for s in (0, 8, 16))
    raw = b"".join(b"\0" + rgb * 16 for _ in range(16))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def authentication(q):
    return "Success" if user_name(q.get("username", "")) in load()["users"] else "Invalid User ID"


def group_list(q):
    user = user_name(q.get("username", ""))
    out = ["<groups>"]
    for gid, g in load()["groups"].items():
        if user in g["members"]:
            members = ",".join(m + "@chat.example" for m in g["members"])
            out.append("<group_details><group_id>%s</group_id><group_admin>%s</group_admin>"
                       "<group_display_name>%s</group_display_name><group_members>%s</group_members>"
                       "<creation_date>%s</creation_date></group_details>"
                       % tuple(escape(v) for v in (gid, g["admin"], g["display_name"], members, g["created"])))
    return "".join(out + ["</groups>"])


def get_news(q):
    out = ["<rss>"]
    for n in load()["news"].get(q.get("orgnization", ""), []):
        out.append("<news><title>%s</title><url>%s</url><description>%s</description><image>%s</image></news>"
                   % tuple(escape(n[k]) for k in ("title", "url", "description", "image")))
    return "".join(out + ["</rss>"])


def user_service(q):
    with lock:
        data = load()
        if q.get("secret") != data["secret"]:
            return "<error>RequestNotAuthorised</error>"
        if q.get("type") != "update_users" or not q.get("groups"):
            return "<error>IllegalArgumentException</error>"
        users = [user_name(u) for u in q.get("username", "").split(",") if u.strip()]
        group = data["groups"].setdefault(q["groups"], {"admin": users[-1] + "@chat.example" if users else "",
                                                        "display_name": "", "members": [], "created": ""})
        group["members"] += [u for u in users if u not in group["members"]]
        with open(DATA, "w") as f:
            json.dump(data, f, indent=1)
    return "<result>ok</result>"


ROUTES = {"/API/authentication.php": authentication, "/API/group_list.php": group_list,
          "/API/get_news.php": get_news, "/plugins/userService/userservice": user_service}


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path in ROUTES:
            body, kind = ROUTES[url.path](q).encode(), "text/xml"
        elif url.path.startswith("/news/images/") and url.path.endswith(".png"):
            body, kind = png(url.path), "image/png"
        else:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = answer


def main():
    cert, key = os.path.join(WORK, "cert.pem"), os.path.join(WORK, "key.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-subj", "/CN=messenger.example", "-keyout", key, "-out", cert],
                   check=True, capture_output=True)
    https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    http = ThreadingHTTPServer(("127.0.0.1", 7827), Handler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    https.serve_forever()


if __name__ == "__main__":
    main()
