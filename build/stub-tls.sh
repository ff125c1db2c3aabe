#!/usr/bin/env bash
# Makes the self-signed certificate of the server stand-in (stubs/server), a trust store holding it for the
# app's JVM, and the hosts file that maps the host names the app's code fixes to this machine.
set -euo pipefail
d=$1/stub-tls
[ -f "$d/trust.p12" ] && exit 0
mkdir -p "$d"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,dns:www.vendor-portal.example,dns:www.kiss-server.example,ip:127.0.0.1 \
  -keystore "$d/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$d/server.p12" -storepass changeit -file "$d/stub.cer"
keytool -importcert -noprompt -alias stub -file "$d/stub.cer" -keystore "$d/trust.p12" -storetype PKCS12 -storepass changeit
printf '127.0.0.1 localhost www.vendor-portal.example www.kiss-server.example\n' > "$d/hosts"
