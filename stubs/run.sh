#!/bin/bash
# Runs a command against the league server stand-in (stubs/LeagueServer.java): makes a fresh key
# pair, trust store and hosts file under target/stubcerts (surefire's argLine points the app's JVM
# at them), starts the server, runs the command, stops the server by its PID.
# Usage: bash stubs/run.sh COMMAND [ARGS...]
set -e
cd "$(dirname "$0")/.."
OUT=target/stubcerts
PASS=changeit
SAN="dns:league.example,dns:api.example,dns:app.league.example,dns:portal.example,dns:api.app.example,dns:localhost,ip:127.0.0.1"
rm -rf "$OUT"; mkdir -p "$OUT"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=league.example, O=Stub" -ext "SAN=$SAN" \
  -keystore "$OUT/stub-server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -rfc -alias stub -keystore "$OUT/stub-server.p12" -storetype PKCS12 \
  -storepass "$PASS" -file "$OUT/stub-server.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$OUT/stub-server.crt" \
  -keystore "$OUT/stub-truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>/dev/null
cat > "$OUT/hosts" <<HOSTS
127.0.0.1 localhost $(hostname 2>/dev/null || cat /proc/sys/kernel/hostname)
127.0.0.1 league.example api.example app.league.example portal.example api.app.example
HOSTS

java stubs/LeagueServer.java stubs/league.tsv "$OUT/stub-server.p12" "$PASS" > target/stub-server.log 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null || true' EXIT
for i in $(seq 1 300); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $PID 2>/dev/null || { cat target/stub-server.log; exit 1; }
  sleep 0.1
done
set +e
"$@"
rc=$?
kill $PID 2>/dev/null
exit $rc
