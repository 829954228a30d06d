#!/usr/bin/env bash
# Build step (generate-sources): puts the unpacked AARs' classes where javac and Robolectric find them,
# runs Debian's aapt over src/main/res and every AAR's res/ to write R.java and the .ap_ resource package,
# and writes Robolectric's test_config.properties.
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(dirname "$target")
gen="$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res_args=(-S "$root/src/main/res")
packages=(com.zenvitor.android.common)
for file in "$target"/aar-deps/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" || [ $? -eq 1 ]
  for jar in "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" || [ $? -eq 1 ]
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    # androidx AARs (pulled in by play-services) repeat the support library's res, which aapt rejects twice: R only
    [[ ${packages[-1]} == androidx.* ]] || res_args+=(-S "$aar/res")
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenvitor.travel.android
PROPS
