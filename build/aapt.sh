#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (and to
# target/aar-classes for Kotlin), and aapt makes com.ixtetec.device.R (with each AAR's own R) and
# the resource APK target/resources.ap_.
set -e
src=$1 target=$2
cd "$target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=() pkgs=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -d classes -x 'META-INF/*'; unzip -qqo "$jar" -d aar-classes -x 'META-INF/*'; } 2>/dev/null || true
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
