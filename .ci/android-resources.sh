#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries, puts their
# classes on the class path and runs aapt to make R and the resource APK Robolectric reads.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

unpack() { # folder of aars, class output folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$t/aar/$(basename "$a" .aar)"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; unzip -q -o "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2"; done
      touch "$d"
    fi
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

res=(-S src/main/res)
pkgs=com.rallavik.android.library
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" \
  -J "$t/generated-sources/r" "${assets[@]}" -F "$t/resources.ap_" --extra-packages "$pkgs"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$t/resources.ap_
android_custom_package=com.rallavik.android
PROPS
