#!/bin/bash
# Makes the TLS key and self-signed certificate of the app's server stand-in (stubs/server) for every name
# in stubs/data/hosts, into $1/server.p12 (password changeit); the tests use it as key and trust store.
set -e
hosts=$(dirname "$0")/data/hosts ks=$1/server.p12
[ "$ks" -nt "$hosts" ] && exit 0
mkdir -p "$1" && rm -f "$ks"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
keytool -genkeypair -keystore "$ks" -storetype PKCS12 -storepass changeit -alias server -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=app.rail.example -ext "SAN=$san" -noprompt
