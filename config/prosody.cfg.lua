-- Prosody for development runs: plain c2s on 127.0.0.1:5222, no TLS, in-band registration.
-- Start: mkdir -p /tmp/jimm-prosody/data && prosody --config config/prosody.cfg.lua -D
-- Stop:  kill $(cat /tmp/jimm-prosody/prosody.pid)

run_as_root = true
data_path = "/tmp/jimm-prosody/data"
pidfile = "/tmp/jimm-prosody/prosody.pid"
log = { info = "/tmp/jimm-prosody/prosody.log" }
certificates = "/tmp/jimm-prosody"

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
c2s_direct_tls_ports = { }
s2s_ports = { }

modules_enabled = { "roster"; "saslauth"; "disco"; "private"; "register"; "ping"; "version"; }
modules_disabled = { "s2s", "s2s_auth_certs" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
	restrict_room_creation = false
