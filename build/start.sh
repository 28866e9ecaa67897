#!/usr/bin/env bash
# Starts the local backend replacement (stubs/server), runs the app in Robolectric from its start
# pointed at it (AppLauncher prints the main screen), then stops the backend.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8765}
java stubs/server/BackendServer.java "$port" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do
    (echo > /dev/tcp/127.0.0.1/"$port") 2>/dev/null && break
    sleep 0.2
done
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Duniverse.api.base="http://127.0.0.1:$port/"
