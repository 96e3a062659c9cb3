#!/bin/bash
# Stops the stand-in web API server and Prosody started by start-servers.sh.
HERE=$(cd "$(dirname "$0")" && pwd)
"$HERE/server/stop.sh"
"$HERE/prosody/stop.sh"
