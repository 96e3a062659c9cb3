#!/bin/bash
# Starts Prosody with stubs/prosody/prosody.cfg.lua in the background (foreground process, pid file
# $DIR/prosody.pid) and waits until c2s answers on 127.0.0.1:$PORT.
# JALBEDOR_XMPP_DIR (default /tmp/jalbedor-prosody) and JALBEDOR_XMPP_PORT (default 5222) let a
# second instance run beside the first.
# Each start makes a new self-signed certificate for chat.example in $DIR/certs (Prosody offers
# STARTTLS with it) and a trust store holding it, $DIR/certs/truststore.p12, which the tests'
# JVM trusts (pom.xml: xmpp.dir).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${JALBEDOR_XMPP_DIR:-/tmp/jalbedor-prosody}
PORT=${JALBEDOR_XMPP_PORT:-5222}
mkdir -p "$DIR/data" "$DIR/certs"
rm -f "$DIR/certs/chat.example.crt" "$DIR/certs/chat.example.key" "$DIR/certs/truststore.p12"
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=chat.example" \
    -addext "subjectAltName=DNS:chat.example" -keyout "$DIR/certs/chat.example.key" \
    -out "$DIR/certs/chat.example.crt" 2>/dev/null
keytool -importcert -noprompt -alias chat.example -file "$DIR/certs/chat.example.crt" \
    -keystore "$DIR/certs/truststore.p12" -storetype PKCS12 -storepass jalbedor >/dev/null 2>&1

"$HERE/stop.sh" >/dev/null 2>&1 || true

sed "s|/tmp/jalbedor-prosody|$DIR|g; s|c2s_ports = { 5222 }|c2s_ports = { $PORT }|" "$HERE/prosody.cfg.lua" >"$DIR/prosody.cfg.lua"
prosody -F --config "$DIR/prosody.cfg.lua" >>"$DIR/console.log" 2>&1 &
PID=$!

for _ in $(seq 1 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
        [ -f "$DIR/prosody.pid" ] || echo "$PID" >"$DIR/prosody.pid"
        echo "Prosody up: chat.example on 127.0.0.1:$PORT (pid $PID, log $DIR/prosody.log)"
        exit 0
    fi
    if ! kill -0 "$PID" 2>/dev/null; then
        echo "Prosody exited; see $DIR/console.log and $DIR/prosody.err" >&2
        tail -n 20 "$DIR/console.log" "$DIR/prosody.err" >&2 2>/dev/null || true
        exit 1
    fi
    sleep 0.2
done
echo "Prosody did not answer on 127.0.0.1:$PORT within 20 s" >&2
exit 1
