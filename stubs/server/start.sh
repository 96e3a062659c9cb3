#!/bin/bash
# Builds and starts the stand-in web API server in the background, then waits until it answers.
# Usage: start.sh [port]   (port also from JALBEDOR_API_PORT; default 8080)
# Scratch dir JALBEDOR_API_STATE (default /tmp/jalbedor-api): classes/, images/, outbox.txt,
# pushes.txt, server.log, server.pid.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
PORT=${1:-${JALBEDOR_API_PORT:-8080}}
export JALBEDOR_API_STATE=${JALBEDOR_API_STATE:-/tmp/jalbedor-api}
export JALBEDOR_API_DATA=${JALBEDOR_API_DATA:-$HERE/data}
export JALBEDOR_XMPP_DATA=${JALBEDOR_XMPP_DATA:-${JALBEDOR_XMPP_DIR:-/tmp/jalbedor-prosody}/data}
STATE=$JALBEDOR_API_STATE
mkdir -p "$STATE"

"$HERE/stop.sh" >/dev/null 2>&1 || true

rm -rf "$STATE/classes"
javac -nowarn -d "$STATE/classes" "$HERE"/apiserver/*.java

java -cp "$STATE/classes" apiserver.ApiServer "$PORT" >"$STATE/server.log" 2>&1 &
PID=$!
echo "$PID" >"$STATE/server.pid"

for _ in $(seq 1 100); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "API server up: http://127.0.0.1:$PORT/ws/ (pid $PID, log $STATE/server.log)"
        exit 0
    fi
    if ! kill -0 "$PID" 2>/dev/null; then
        echo "API server exited; log:" >&2
        cat "$STATE/server.log" >&2
        exit 1
    fi
    sleep 0.2
done
echo "API server did not answer on port $PORT within 20 s" >&2
exit 1
