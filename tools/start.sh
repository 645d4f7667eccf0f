#!/usr/bin/env bash
# The app's start: runs the launcher activity (and the screens it opens) under Robolectric, with the
# stand-in back-end server (stubs/java/stubs/server/LogCheckerServer) running on a free localhost port
# (the runner points the app's settings, localhost:8787, at it).
# Prints which screen is shown and saves a screenshot of each under target/start/.
#   tools/start.sh            (maven flags may be added, e.g. tools/start.sh -o)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B "$@" test-compile
mvn -q -B "$@" dependency:build-classpath -Dmdep.outputFile=target/start-cp.txt >/dev/null
mkdir -p target/start
java -cp "target/classes:$(cat target/start-cp.txt)" stubs.server.LogCheckerServer 0 stubs/server-data.json \
    >target/start/server.log 2>&1 &
SERVER=$!
trap 'kill "$SERVER" 2>/dev/null || true' EXIT
for _ in $(seq 1 50); do
    grep -q listening target/start/server.log 2>/dev/null && break
    kill -0 "$SERVER" 2>/dev/null || { cat target/start/server.log; exit 1; }
    sleep 0.2
done
cat target/start/server.log
PORT=$(sed -n 's#.*localhost:\([0-9]*\)/.*#\1#p' target/start/server.log | head -1)
REPORT=target/surefire-reports/com.milafen.kmb.StartCommand.txt
rm -f "$REPORT"
mvn -q -B "$@" surefire:test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false -Dkmb.server.port="$PORT" \
    >target/start/run.log 2>&1 || true
grep '^start:' target/start/run.log || true
grep -q 'Errors: 0, Skipped: 0' "$REPORT" 2>/dev/null || { echo "start: failed, see $REPORT"; exit 1; }
