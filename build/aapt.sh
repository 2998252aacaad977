#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, compiles the app's resources with theirs
# through Debian's aapt (R.java for every package with resources, and a resource apk with the
# assets), and writes the file through which Robolectric finds the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/unpacked"

res_dirs=() packages=()
for kind in main test; do
  dest="$t/classes"; [ "$kind" = test ] && dest="$t/test-classes"
  for aar in "$t/aar/$kind"/*.aar; do
    dir="$t/aar/unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$kind" = main ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
      res_dirs+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done

manifest=src/main/AndroidManifest.xml
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=me.drarevia.girly.theme.wallpaper
EOF
