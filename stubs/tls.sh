#!/bin/sh
# For the stand-in server: a JDK hosts file that sends every host named in the code's URLs to this
# machine, and a self-signed certificate for those names with a truststore that holds it.
set -e
src="$1"; out="$2"
mkdir -p "$out"
hosts=$(grep -rhoE 'https?://[a-z0-9.-]+' "$src" | sed -E 's#https?://##' | sort -u)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$out/hosts"
san="dns:localhost"; for h in $hosts; do san="$san,dns:$h"; done
rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.p12"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias server -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias server -file "$out/server.crt" \
  -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
