#!/bin/sh
# Puts each AAR's classes.jar on the class path (main AARs into target/classes, test-scope ones into
# target/test-classes) and links the app's and the AARs' resources with Debian's aapt into
# target/callscreening.ap_, writing R for the app and for each library package.
set -e
target=$1; gen=$2; base=$(cd "$(dirname "$0")" && pwd)
res=""; packages=""
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  dir="$target/aars/x/$(basename "$aar" .aar)"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  case "$aar" in
    */aars/main/*) out="$target/classes"
      if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
      fi ;;
    *) out="$target/test-classes" ;;
  esac
  mkdir -p "$out"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'; fi
done
mkdir -p "$gen"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -F "$target/callscreening.ap_"
