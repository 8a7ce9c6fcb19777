#!/bin/bash
# Makes what the local stand-in server (localserver.LocalServer) needs, in the given folder: a hosts
# file pointing every host name the app calls at this machine, a self-signed certificate (keytool)
# that names each of them, the server's key store and a trust store holding the certificate.
# The Parse server's host is read from the string resource parse_server_url in the given res/values.
set -e
out="$1"; values="$2"; address="${3:-127.0.0.1}"
parse_host=$(sed -n 's|.*name="parse_server_url"[^>]*>https\?://\([^/:<]*\).*|\1|p' "$values"/*.xml | head -1)
hosts=(localhost maps.googleapis.com api.foursquare.com www.hotelscombined.com token-service.example graph.facebook.com
  files.parsetfss.com firebasestorage.googleapis.com $parse_host)
mkdir -p "$out"
printf "$address %s\n" "${hosts[@]}" > "$out/hosts"
san=$(printf 'dns:%s,' "${hosts[@]}"); san="SAN=${san%,}"
# A new certificate only when the host list changed, so a running server keeps matching it.
if [ -f "$out/keystore.p12" ] && [ "$(cat "$out/san" 2>/dev/null)" = "$san" ]; then exit 0; fi
rm -f "$out/keystore.p12" "$out/truststore.p12"
keytool -genkeypair -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Local stand-in server" -ext "$san"
keytool -exportcert -keystore "$out/keystore.p12" -storepass changeit -alias server -rfc -file "$out/server.crt"
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit \
  -alias server -file "$out/server.crt"
echo "$san" > "$out/san"
