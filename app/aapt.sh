#!/bin/bash
# Links the app's manifest, res and assets with the support libraries' res (Debian's aapt): writes R.java
# for the app and those libraries, the resources apk, and the test_config.properties Robolectric reads.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/app/target
libres=$root/android-libs/target/aar-res
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=(); pkgs=()
while read -r name pkg; do
  case "$pkg" in android.support.*|com.jaredrummler.*|com.bumptech.*) args+=(-S "$libres/$name"); pkgs+=("$pkg") ;; esac
done < "$libres/packages.txt"
mkdir -p "$root/src/main/assets" "$root/src/main/res"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=jp.co.selsato.jrqapp
EOP
