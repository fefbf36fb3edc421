#!/usr/bin/env bash
# Starts the backend stand-in on this machine, then the app from its launcher under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime
java -cp "target/classes:$(cat target/cp.txt)" backend.BackendServer 8086 &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B surefire:test -Dtest=AppStartTest#launcherReachesMainActivityThroughVersionCheckAndSplashAd -Dbackend=external \
  | grep -E "Screen reached|Tests run:|FAIL"
