#!/usr/bin/env bash
# The start: builds, starts the server stand-in and launches the app under Robolectric
# (src/test/java/melmemex/com/sym/Launch.java). Prints each screen reached; the last one is saved
# to target/screenshots/launch.png. As root (the stand-in listens on ports 443 and 80).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false | grep -E 'REACHED|SCREENSHOT|Tests run:|BUILD|ERROR'
