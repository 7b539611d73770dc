#!/usr/bin/env bash
# Unpacks each .aar that maven-dependency-plugin copied to <target>/aars: its classes.jar into
# <target>/classes, its res into <target>/aar (the classes of <target>/test-aars go to
# <target>/test-classes); then aapt makes R for the app and every .aar, and
# the resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/test-aars/*.aar; do
  unzip -q -o "$aar" classes.jar -d "$target/aar/test" && unzip -q -o "$target/aar/test/classes.jar" -d "$target/test-classes"
done
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
apk=$(cd "$target/classes" && pwd)/resources.ap_
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets -I "$framework" -F "$apk"
echo "android_resource_apk=$apk" > "$target/classes/com/android/tools/test_config.properties"
