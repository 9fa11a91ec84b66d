#!/usr/bin/env bash
# Starts the server stand-in from stubs/ on localhost:8443, then the program, whose JVM trusts
# the stand-in's self-signed certificate; arguments are JVM options for the program (such as
# -Duser.home=...); STUB_PORT sets the stand-in's port. Builds first when the jar is missing.
set -e
cd "$(dirname "$0")"
[ -f target/desktopkassa.jar ] || mvn -q -B package -DskipTests
java -cp target/desktopkassa.jar:target/test-classes at.whenever.desktopkassa.stubs.ServerStub ${STUB_PORT:-8443} &
stub=$!
trap 'kill $stub' EXIT
sleep 2
java "$@" -Djavax.net.ssl.trustStore=stubs/localhost.p12 -Djavax.net.ssl.trustStorePassword=changeit -jar target/desktopkassa.jar
