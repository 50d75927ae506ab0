#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes for javac and the tests, res for aapt), then generates R with
# Debian's aapt and writes the test_config.properties that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res_args=()
packages="com.pelvadex.tv:com.talrizo.core:app.yoga.tv:lib.tv.common:lib.tv.res:shared.res.main:com.obrilor.sdk.account"
for scope in main test; do
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
      # aapt v1 rejects <id name="x"/> in values: the same declaration as an item.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
    [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages="$packages:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pelvadex.tv.common
PROPS
