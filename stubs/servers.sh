#!/usr/bin/env bash
# Starts or stops the servers the app talks to, on this machine:
#  - the chat server: Debian's prosody (installed when missing) with prosody.cfg.lua and the
#    accounts in webapi-data.json, each with its password there or else "<name>pw";
#  - the ccd web API stand-in, webapi.py, on a working copy of webapi-data.json.
# Usage: stubs/servers.sh start|stop    Work folder: $CCD_STUBS (default /tmp/ccd-stubs).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work=${CCD_STUBS:-/tmp/ccd-stubs}

stop() {
  [ -f "$work/prosody.pid" ] && kill "$(cat "$work/prosody.pid")" 2>/dev/null || true
  [ -f "$work/webapi.pid" ] && kill "$(cat "$work/webapi.pid")" 2>/dev/null || true
  rm -f "$work/prosody.pid" "$work/webapi.pid"
}

wait_port() {
  for _ in $(seq 50); do (echo >"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0; sleep 0.2; done
  echo "port $1 did not open" >&2; return 1
}

start() {
  stop
  command -v prosody >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody; }
  mkdir -p "$work/data" "$work/certs"
  sed "s#WORK#$work#g" "$here/prosody.cfg.lua" > "$work/prosody.cfg.lua"
  cp "$here/webapi-data.json" "$work/webapi.json"
  chown -R prosody:prosody "$work"
  python3 -c 'import json,sys; d = json.load(open(sys.argv[1]))
for u in d["users"]: print(u, d.get("passwords", {}).get(u, u + "pw"))' "$work/webapi.json" |
  while read -r user password; do
    prosodyctl --config "$work/prosody.cfg.lua" register "$user" chat.example "$password" >/dev/null
  done
  runuser -u prosody -- prosody -F --config "$work/prosody.cfg.lua" >/dev/null 2>&1 &
  python3 "$here/webapi.py" "$work/webapi.json" "$work" >"$work/webapi.log" 2>&1 &
  echo $! > "$work/webapi.pid"
  wait_port 5222
  wait_port 443
  wait_port 7827
}

"${1:-start}"
