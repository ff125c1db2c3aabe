#!/usr/bin/env bash
# The Android part of the Maven build (pom.xml runs it at generate-sources):
# unpacks the AARs that target/aars* hold (their classes into target/classes, test-only ones into
# target/test-classes), runs Debian's aapt 1 over src/main/res and the AARs' resources, and writes
# the R sources, the resource APK and the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
# Nothing to do when the last run's outputs are newer than every input.
if [ -f "$t/resources.ap_" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$0" \
    "$t/aars-test" $(ls -d "$base/src/main/assets" 2>/dev/null) -newer "$t/resources.ap_" | head -1)" ]; then
  exit 0
fi
ex=$t/aar-exploded
gen=$t/generated-sources/r
rm -rf "$ex" "$gen" "$t/public-res"
mkdir -p "$ex" "$gen" "$t/classes" "$t/test-classes/com/android/tools" "$t/public-res/values"

res_dirs=()
packages=()
for aar in "$t"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/classes
  [ -e "$t/aars/$name.aar" ] || dest=$t/test-classes
  d=$ex/$name
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
  [ "$dest" = "$t/classes" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_dirs+=(-S "$d/res")
    # aapt 1 rejects some forms that newer tools accept: rewrite the unpacked copies.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  # androidx.cardview.R is the first commit's own, with fixed ids (pinned below).
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

run_aapt() {
  aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
    -M "$base/src/main/AndroidManifest.xml" -I "$fw" "$@" -S "$base/src/main/res" "${res_dirs[@]}" \
    "${assets[@]}" -J "$gen" --custom-package com.jalrera.kiss.view10 --extra-packages "$extra" \
    -F "$t/resources.ap_" --output-text-symbols "$t"
}

# First pass: learn the resource types. Second pass: public.xml gives the CardView resources the ids
# of src/main/java/androidx/cardview/R.java. aapt 1 gives unpinned types the free type slots from
# 0x01, where only attr may stand, so every other type gets one pinned entry in a slot from 0x05.
run_aapt
cardview=$base/src/main/java/androidx/cardview/R.java
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/ class /{type=$5} type ~ /^(attr|color|dimen|style)$/ && /public static final int [A-Za-z_]+ = [0-9]+;/{
         name=$5; if (type=="style") gsub("_", ".", name); printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, $7+0 }' "$cardview"
  slot=5
  for type in $(awk '$2!="styleable"{print $2}' "$t/R.txt" | awk '!seen[$0]++'); do
    case $type in attr|color|dimen|style) continue;; esac
    while [ $slot = 6 ] || [ $slot = 7 ] || [ $slot = 18 ]; do slot=$((slot + 1)); done
    name=$(awk -v ty="$type" '$2==ty{print $3; exit}' "$t/R.txt")
    printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$type" "$name" $slot
    slot=$((slot + 1))
  done
  echo '</resources>'
} > "$t/public-res/values/public.xml"
rm -rf "$gen"; mkdir -p "$gen"
run_aapt -S "$t/public-res"
rm -f "$gen/androidx/cardview/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalrera.kiss.view10
PROPS
