#!/bin/sh
# Builds the applet jar, signs it with a self-signed key made here, serves the
# example deployment on http://localhost:8000/ and starts the applet in
# IcedTea-Web. Extra arguments go to javaws, e.g.
#   example/start.sh -property "java.vendor=Sun Microsystems Inc."
#   example/start.sh -param ImmediateInstall=true
set -e
cd "$(dirname "$0")/.."

mvn -B -q -DskipTests package
keystore=target/example.keystore
if [ ! -f "$keystore" ]; then
    keytool -genkeypair -keystore "$keystore" -storepass example -keypass example -alias example \
        -dname "CN=Example Vendor" -keyalg RSA -validity 365
fi
cp target/WebInstallerApplet.jar example/InstData/WebInstallerApplet.jar
jarsigner -keystore "$keystore" -storepass example example/InstData/WebInstallerApplet.jar example > /dev/null

python3 -m http.server 8000 --bind 127.0.0.1 --directory example > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
javaws -Xnofork -Xtrustall "$@" -jnlp http://localhost:8000/InstData/applet.jnlp
