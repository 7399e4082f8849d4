#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res and packages for aapt)
# and makes R and the resources apk with Debian's aapt.  Called by the pom: aapt.sh <basedir> <target>
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpack() { # <aar folder> <classes folder>
  local from=$1 to=$2
  [ -d "$from" ] || return 0
  mkdir -p "$to"
  for aar in "$from"/*/*.aar; do
    local x="$target/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$to" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

args=(-S "$base/src/main/res")
packages=()
assets="$target/android/assets"
rm -rf "$assets" && mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
for aar in "$target"/aars/*/*.aar; do
  x="$target/aar-x/$(basename "$aar" .aar)"
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && args+=(-S "$x/res")
  [ -d "$x/assets" ] && cp -r "$x/assets/." "$assets/"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages+=("$p")
done
mkdir -p "$target/generated-sources/r" "$target/android"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$assets" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
