#!/usr/bin/env bash
# What Maven can't do for an Android app, run by the pom before compiling:
#  1. puts the classes.jar of every AAR dependency (copied to $out/aar) on the class path ($out/classes);
#  2. has Debian's aapt make R (for the app and the other R packages the code imports) and pack the
#     resources with the manifest into $out/resources.ap_;
#  3. tells Robolectric where they are (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/aar-x" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

for aar in "$out"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dest=$out/aar-x/$(basename "$aar" .aar)
  [ -f "$dest/.done" ] && continue
  rm -rf "$dest" && mkdir -p "$dest"
  (cd "$dest" && jar xf "$aar")
  if [ -f "$dest/classes.jar" ]; then (cd "$out/classes" && jar xf "$dest/classes.jar"); fi
  touch "$dest/.done"
done

# The AARs' resources go in beside the app's, and each AAR that has resources gets its R. aapt v1 reads
# no <id> tag (made <item type="id">), and refuses constraintlayout's styleables, which repeat
# android attributes: its resources stay out.
packages=com.huawei.android.launcher.castworkspace:com.huawei.android.launcher.common:com.huawei.ohos.localability:com.huawei.uikit.hwexpandablerecyclerview
libres=()
for dir in "$out"/aar-x/*/; do
  name=$(basename "$dir")
  [ -s "$dir/R.txt" ] || continue
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case $name in constraintlayout-*) continue ;; esac
  [ -d "$dir/res" ] || continue
  if [ ! -d "$out/aar-res/$name" ]; then
    mkdir -p "$out/aar-res/$name" && cp -r "$dir/res" "$out/aar-res/$name/"
    find "$out/aar-res/$name" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  libres+=(-S "$out/aar-res/$name/res")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${libres[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.huawei.android.launcher
PROPS
