#!/bin/bash
# Unpacks target/deps: each jar's and AAR's classes into target/classes; each AAR's non-empty res
# folder into target/aar-res/NAME, and its package into target/aar-res/packages.txt (for aapt).
set -e
target=$1
rm -rf "$target/classes" "$target/aar-res" "$target/tmp"
mkdir -p "$target/classes" "$target/aar-res"
: > "$target/aar-res/packages.txt"
for f in "$target"/deps/*; do
  name=$(basename "$f"); name=${name%.*}
  case "$f" in
    *.jar) unzip -qo "$f" -x 'META-INF/*' -d "$target/classes" ;;
    *.aar)
      mkdir -p "$target/tmp/$name"; unzip -qo "$f" -d "$target/tmp/$name"
      [ -f "$target/tmp/$name/classes.jar" ] && unzip -qo "$target/tmp/$name/classes.jar" -x 'META-INF/*' -d "$target/classes"
      for j in "$target/tmp/$name"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$target/classes"; done
      if [ -n "$(ls -A "$target/tmp/$name/res" 2>/dev/null)" ]; then
        mv "$target/tmp/$name/res" "$target/aar-res/$name"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/tmp/$name/AndroidManifest.xml" | head -1)
        echo "$name $pkg" >> "$target/aar-res/packages.txt"
      fi ;;
  esac
done
rm -rf "$target/tmp"
