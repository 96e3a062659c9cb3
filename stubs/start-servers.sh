#!/bin/bash
# Starts the chat server (Prosody, 127.0.0.1:5222) and then the stand-in web API server
# (127.0.0.1:${1:-8080}). Stop both with stop-servers.sh.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
"$HERE/prosody/start.sh"
"$HERE/server/start.sh" "$@"
