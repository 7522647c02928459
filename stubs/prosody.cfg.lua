-- Config of the chat server the app talks to: Debian's prosody, used for real.
-- servers.sh copies it into the work folder; WORK is replaced by that folder.
pidfile = "WORK/prosody.pid"
data_path = "WORK/data"
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "posix" }
modules_disabled = { "s2s" }
allow_registration = false
authentication = "internal_plain"
c2s_require_encryption = false
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
log = { info = "WORK/prosody.log"; error = "WORK/prosody.err" }
VirtualHost "chat.example"
