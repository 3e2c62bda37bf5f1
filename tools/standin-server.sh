#!/usr/bin/env bash
# Starts the server stand-in (stubs/server) on its own, as root for the low ports:
# HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80, HTTPS and the chat relay's WSS on 127.0.0.2:443.
# A JVM reaches it by the app's host names with the flags of Surefire's argLine:
#   -Djdk.net.hosts.file=target/standin/hosts -Djavax.net.ssl.trustStore=target/standin/trust.p12
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
# and tests use it instead of their own with -Dstandin.external=true.
# STORE_VERSION: the version that the store's details page shows (default 1.0).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -DincludeScope=test \
  -DincludeGroupIds=org.eclipse.jetty,org.eclipse.jetty.websocket,org.slf4j,com.google.code.gson \
  -Dmdep.outputFile=target/standin/classpath.txt
exec java -Dstandin.store.version="${STORE_VERSION:-1.0}" \
  -cp "target/test-classes:$(cat target/standin/classpath.txt)" melmemex.com.sym.standin.StandInServer target/standin
