#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar
# (classes.jar and libs/*.jar into target/classes, res/ and the manifest into target/aar-res/<name>),
# and Robolectric's own AARs from target/aar-test (classes into target/test-config, a test class path folder),
# makes the JVM hosts file and the chat server stand-in's key store, then Debian's aapt makes R
# for every package that reads one and the resources apk that Robolectric loads through target/test-config/com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"
res=(-S src/main/res)
pkgs=(com.c.g.l com.cw.sdk com.miraro.chatbot)
for aar in "$t"/aar/*.aar; do
  d=$t/aar-res/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/aar-test/*.aar; do  # Robolectric's own AARs: classes only, on the test class path
  unzip -p "$aar" classes.jar > "$t/aar-test/classes.jar"
  unzip -qo "$t/aar-test/classes.jar" -d "$t/test-config"
done
# the JVM hosts file of runs and tests: stubs/hosts and this machine's own name, which
# InetAddress.getLocalHost looks up (the MQTT client's transport does)
{ cat stubs/hosts; echo "127.0.0.1 $(hostname)"; } > "$t/hosts"
# the chat server stand-in's self-signed key store, which runs and tests also name as their trust store
# (javax.net.ssl.trustStore in pom.xml): one certificate for the host names stubs/hosts gives 127.0.0.1
san=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' stubs/hosts)
rm -f "$t/chat-server.p12"
"${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -genkeypair -keystore "$t/chat-server.p12" -storetype PKCS12 -storepass standin \
  -alias chat -keyalg RSA -keysize 2048 -validity 3650 -dname CN=chat.example -ext "san=ip:127.0.0.1$san" 2>/dev/null
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renmenex.yy.yj
PROPS
