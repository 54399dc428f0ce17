#!/usr/bin/env bash
# Android resource step for a Maven build (no Android SDK): called by exec-maven-plugin
# in generate-sources. Usage: android-res.sh <basedir> <build-dir> <framework-res.apk> <max-api> [aapt2|aapt]
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3; MAXAPI=$4
TOOL=${5:-aapt2}                    # aapt2 (default) or aapt (aapt 1)
AAPT=${AAPT:-aapt}; AAPT2=${AAPT2:-aapt2}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
A=$OUT/android                      # work dir
AARS=$A/aar-files                   # filled by maven-dependency-plugin:copy-dependencies
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
rm -rf "$A/aar" "$GEN"; mkdir -p "$A/aar" "$GEN" "$CLASSES" "$OUT/test-classes/com/android/tools"

# 1. unpack every AAR; put classes.jar and libs/*.jar into target/classes (javac + surefire see them)
RES_DIRS=(); PKGS=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar); d=$A/aar/$name
  mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLASSES" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS+=("$pkg")
    [ -d "$d/res" ] && RES_DIRS+=("$d/res")        # listed lowest priority first
  fi
done

# 2. make the library resources digestible for the Android-10 aapt/aapt2 and API-29 framework
perl "$BASE/build/sanitize-res.pl" "$MAXAPI" "$A"/aar/*/res

# 3. compile app + library resources into one table; R for the app package and every library
#    package (same ids). App resources override library ones.
ASSET_ARGS=(); [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
cp "$BASE/src/main/AndroidManifest.xml" "$A/AndroidManifest.xml"
if [ "$TOOL" = aapt2 ]; then
  # aapt2 (shipped in Debian's aapt package): compile each res dir, link lowest priority first
  rm -rf "$A/flat"; mkdir -p "$A/flat"
  LINK_ARGS=(); i=0
  for r in "${RES_DIRS[@]}" "$BASE/src/main/res"; do
    i=$((i+1)); z=$A/flat/$(printf %03d $i).zip
    "$AAPT2" compile --dir "$r" -o "$z"
    if [ $i = 1 ]; then LINK_ARGS+=("$z"); else LINK_ARGS+=(-R "$z"); fi
  done
  "$AAPT2" link -o "$A/resources.ap_" -I "$FRAMEWORK" --manifest "$A/AndroidManifest.xml" \
    --auto-add-overlay --no-version-vectors --java "$GEN" --extra-packages "$EXTRA" \
    "${ASSET_ARGS[@]}" "${LINK_ARGS[@]}" 2> >(grep -v "warn: generated id 'android:id/" >&2)
else
  # aapt 1: one call, first -S wins
  RES_ARGS=(); for r in "${RES_DIRS[@]}"; do RES_ARGS=(-S "$r" "${RES_ARGS[@]}"); done
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$A/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" -F "$A/resources.ap_"
fi

# 4. androidx.core reads R.styleable.ColorStateListItem_android_lStar on API >= 31; the attr
#    was removed above, so alias it to the library's own app:lStar index.
find "$GEN" -name R.java -exec sed -i -E \
  's/^(\s*)public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' {} +

# 5. tell Robolectric where the binary resources and the manifest are
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
echo "android-res: ${#PKGS[@]} library packages, $(ls "$AARS"/*.aar | wc -l) AARs -> $A/resources.ap_"
