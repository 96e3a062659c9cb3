#!/bin/bash
# Stops the Prosody started by start.sh (pid from $JALBEDOR_XMPP_DIR/prosody.pid).
PIDFILE=${JALBEDOR_XMPP_DIR:-/tmp/jalbedor-prosody}/prosody.pid
[ -f "$PIDFILE" ] || exit 0
PID=$(cat "$PIDFILE")
if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 50); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.1
    done
    kill -9 "$PID" 2>/dev/null || true
fi
rm -f "$PIDFILE"
