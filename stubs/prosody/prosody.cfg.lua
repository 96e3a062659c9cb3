-- Prosody config for running the app locally: host "chat.example", c2s on 127.0.0.1:5222 offering
-- STARTTLS (the app requires it; other clients may stay unencrypted), no s2s. Accounts
-- "jalbedor<user_id>" / "123123" are written by the stand-in API server into data_path
-- (internal_plain account files). Started by stubs/prosody/start.sh.

run_as_root = true -- we run as root here and in CI; prosodyctl would otherwise switch user

data_path = "/tmp/jalbedor-prosody/data"
certificates = "/tmp/jalbedor-prosody/certs" -- start.sh puts a self-signed chat.example.crt/.key here
pidfile = "/tmp/jalbedor-prosody/prosody.pid"
log = {
	info = "/tmp/jalbedor-prosody/prosody.log";
	error = "/tmp/jalbedor-prosody/prosody.err";
}

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }

modules_enabled = {
	"roster"; -- contact lists and presence subscriptions
	"saslauth"; -- SASL login (SCRAM-SHA-1 / PLAIN)
	"tls"; -- STARTTLS for c2s
	"disco"; -- service discovery
	"ping"; -- XMPP ping, used by Smack's keep-alive
	"posix"; -- pid file
}
-- presence, message, iq, offline and c2s are loaded by Prosody anyway; no server-to-server.
modules_disabled = { "s2s"; "s2s_auth_certs" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
s2s_secure_auth = false

VirtualHost "chat.example"
