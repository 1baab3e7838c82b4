#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aars, puts their classes into <build dir>/classes and makes R
# (<build dir>/generated-sources/r) and <build dir>/resources.ap_ with Debian's aapt over src/main/res and every
# AAR's res/. The build dir is the first argument (Maven's, default target).
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
packages=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# the app's Manifest class is kept in src/main/java, so aapt's copy of it goes
rm -f "$t/generated-sources/r/com/cyvirix/android/Manifest.java"
echo "android_resource_apk=$(cd "$t" && pwd)/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
# the manifest too, so Robolectric registers the manifest's broadcast receivers (it reads none from the APK alone)
echo "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml" >> "$t/test-classes/com/android/tools/test_config.properties"
