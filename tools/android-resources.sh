#!/usr/bin/env bash
# The Android build steps Maven has no plugin for, run by exec-maven-plugin in generate-sources:
#  1. the classes of every AAR (classes.jar + libs/*.jar) go into target/classes
#     (test-scoped AARs into target/test-classes), so they are on the compile and test class paths;
#  2. Debian's aapt links the app's res/ with every AAR's res/ into ONE resource table
#     (target/android/resources.ap_) and writes R.java for the app package AND, with the
#     same ids, for every library package whose AAR has resources (--extra-packages);
#  3. com/android/tools/test_config.properties tells Robolectric where that table is.
# Usage: android-resources.sh BASEDIR BUILD_DIR APP_PACKAGE
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }

write_test_config() {
  mkdir -p "$OUT/test-classes/com/android/tools"
  {
    echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
    echo "android_merged_assets=$OUT/android/assets"
    echo "android_resource_apk=$OUT/android/resources.ap_"
    echo "android_custom_package=$APP_PKG"
  } > "$OUT/test-classes/com/android/tools/test_config.properties"
}

# Up to date?  (the AAR set by name and size; the app's res, manifest and these tools by mtime)
stamp=$( { (cd "$OUT/aars" && find . -name '*.aar' -printf '%p %s\n' | sort)
           find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/tools" -type f -printf '%p %s %T@\n' | sort
           echo "$APP_PKG $FRAMEWORK"; } | sha1sum | cut -d' ' -f1)
if [ "$(cat "$OUT/android/.stamp" 2>/dev/null)" = "$stamp" ] && [ -f "$OUT/android/resources.ap_" ] \
   && [ -f "$OUT/classes/androidx/activity/ComponentActivity.class" ] && [ -d "$OUT/generated-sources/r" ]; then
  write_test_config
  echo "android-resources: up to date"
  exit 0
fi

EX=$OUT/aar-exploded
RES=$OUT/android/lib-res
rm -rf "$EX" "$OUT/generated-sources/r" "$OUT/android"
mkdir -p "$EX" "$RES" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r" "$OUT/android/assets"

pkgs=()
resdirs=()
for scope in compile test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  for aar in "$OUT/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$EX/$name
    mkdir -p "$d"
    # exit code 11 = "no file matched" (e.g. a Kotlin-multiplatform root AAR has only a manifest)
    unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'R.txt' 'res/*' 2>/dev/null || [ $? -eq 11 ]
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 1 (Android 10) with API 29's framework-res cannot compile some newer library
      # resources; android-res-fixup.py rewrites those (see there) into a copy.
      python3 "$BASE/tools/android-res-fixup.py" "$d/res" "$RES/$name"
      resdirs+=("$RES/$name")
    fi
    if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  done
done

# com.naver.maps.map: the map SDK stand-in's R (OutlinedTextView's styleable lives in the app's res/)
extra=$(printf '%s\n' "${pkgs[@]}" com.naver.maps.map | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
sargs=()
for r in "${resdirs[@]}"; do sargs+=(-S "$r"); done

# The app's res/ first: with --auto-add-overlay the first -S wins on a clash.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${sargs[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/android/resources.ap_"

# R of the library packages: the field names the library bytecode reads must exist even
# where the fix-up renamed an attribute (see android-res-fixup.py)
python3 "$BASE/tools/android-res-fixup.py" --patch-r "$OUT/generated-sources/r"

write_test_config
echo "$stamp" > "$OUT/android/.stamp"
echo "android-resources: ${#resdirs[@]} AAR res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) library R packages"
