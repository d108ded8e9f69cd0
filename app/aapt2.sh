#!/usr/bin/env bash
# Resource step: compiles each AAR's res (once) and the app's src/main/res with Debian's aapt2, links them against
# android-all 14's resource table, and generates R for panama.android.notes and every library package (but
# androidx.viewpager, whose R.java is in the sources). Writes Robolectric's test_config.properties.
set -euo pipefail
libs=$1
target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aapt
mkdir -p "$out/libs" "$target/generated-sources/r" "$target/assets" "$target/test-config/com/android/tools"
overlays=()
packages=()
for dir in "$libs"/aars/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ "$pkg" = androidx.viewpager ] || packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$out/libs/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$out/libs/$name.zip"
    overlays+=(-R "$out/libs/$name.zip")
  fi
done
rm -f "$out/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$out/app.zip"
rm -rf "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" -I "$libs/android-14-res.zip" --manifest "$root/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${overlays[@]}" -R "$out/app.zip" \
  --custom-package panama.android.notes --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --java "$target/generated-sources/r"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=panama.android.notes
PROPS
