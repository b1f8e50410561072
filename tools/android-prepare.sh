#!/usr/bin/env bash
# What Maven can't do for an Android app, run by the pom before compiling:
#  1. puts the classes.jar of every AAR dependency (copied to $out/aar) on the class path ($out/classes);
#  2. has Debian's aapt2 make R (for the app and the other R packages the code imports) and pack the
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

# Debian's aapt2 compiles the app's and the AARs' resources and links them with the manifest;
# each AAR that has resources gets its R too, with the ids of the linked table. Ids that first-commit
# files hold as numbers are pinned: in res/values/public_*.xml, and attrs in src/main/res-ids.txt (an attr
# made public would move the others to a private type, which Robolectric can't read).
packages=com.huawei.android.launcher.castworkspace:com.huawei.android.launcher.common:com.huawei.ohos.localability:com.huawei.uikit.hwexpandablerecyclerview
overlays=()
mkdir -p "$out/flat"
for dir in "$out"/aar-x/*/; do
  name=$(basename "$dir")
  [ -s "$dir/R.txt" ] || continue
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] || continue
  [ -f "$out/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
  overlays+=(-R "$out/flat/$name.zip")
done
rm -f "$out/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt2 link -o "$out/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$base/src/main/res-ids.txt" \
  --auto-add-overlay "${overlays[@]}" -R "$out/flat/app.zip" "${assets[@]}" \
  --java "$out/generated-sources/r" --extra-packages "$packages"

# The PC desktop's resources, which productive/* holds by number in package 0x80 (the id a feature
# split gets): src/main/res-productive, linked against the app into the split "productive"
# ($out/productive.ap_; R in com.huawei.android.launcher.productive). Its values/public.xml pins every
# type (an unpinned type takes id 0x01, the code's colours). Its layouts name ids with @id, declared in
# values (Debian's aapt2 gives an inline @+id a wrong package). aapt2 lists the split's own package in a
# library chunk, which Robolectric's table reader indexes by a signed byte (0x80 fails); SplitTable.java
# drops that chunk (Android needs it only for shared libraries). Tests install it (productive.PcHost).
rm -f "$out/flat/productive.zip"
aapt2 compile --dir "$base/src/main/res-productive" -o "$out/flat/productive.zip"
aapt2 link -o "$out/productive.ap_" -I "$framework" -I "$out/resources.ap_" \
  --manifest "$base/src/main/AndroidManifest-productive.xml" --package-id 0x80 --allow-reserved-package-id \
  --min-sdk-version 29 "$out/flat/productive.zip" \
  --java "$out/generated-sources/r" --custom-package com.huawei.android.launcher.productive
java "$base/tools/SplitTable.java" "$out/productive.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.huawei.android.launcher
android_split_productive=$out/productive.ap_
PROPS
