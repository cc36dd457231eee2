#!/usr/bin/env bash
# Android build step for a plain Maven project (run by exec-maven-plugin in generate-sources).
#   $1 = project basedir, $2 = build directory (target)
# Input : $2/aar/main/*.aar  (compile/provided-scope AARs, copied by maven-dependency-plugin)
#         $2/aar/test/*.aar  (all AARs incl. test scope, e.g. androidx.test:monitor)
# Output: AAR classes.jar + libs/*.jar unpacked into $2/classes (main) or $2/test-classes (test-only)
#         $2/generated-sources/aapt/**/R.java  (app package + every library package with resources)
#         $2/resources.ap_                     (compiled resources, for Robolectric binary resources)
#         $2/generated-test-resources/android/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$(mkdir -p "${2:-$BASE/target}" && cd "${2:-$BASE/target}" && pwd)
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-prep: $FW not found (apt-get install -y android-framework-res)" >&2; exit 1; }

X=$T/aar-x
rm -rf "$X" "$T/generated-sources/aapt"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" \
         "$T/generated-test-resources/android/com/android/tools"

RESARGS=()
PKGS=()
# unpack one AAR; copy its classes into $2; remember its res dir and package
unpack() {
  local aar=$1 dest=$2 name d j pkg
  name=$(basename "$aar" .aar)
  d=$X/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$dest"
  done
  if [ "$3" = main ]; then
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RESARGS+=(-S "$d/res"); fi
    # library R class is not in classes.jar: generate it when the library declares resources
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PKGS+=("$pkg")
    fi
  fi
}

shopt -s nullglob
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes" main; done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" test
done

APP_RES=()
[ -d "$RES" ] && APP_RES=(-S "$RES")
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi

# App res first: with several -S the leftmost wins; libraries come in as overlays.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${APP_RES[@]}" "${RESARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/aapt" \
  -F "$T/resources.ap_" \
  "${EXTRA[@]}"

PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$T/resources.ap_"
  [ -d "$ASSETS" ] && echo "android_merged_assets=$ASSETS"
  echo "android_custom_package=$PKG"
} > "$T/generated-test-resources/android/com/android/tools/test_config.properties"

echo "android-prep: $(ls "$T"/aar/main/*.aar | wc -l) main AARs, ${#PKGS[@]} R packages, resources.ap_ $(stat -c %s "$T/resources.ap_") bytes"
