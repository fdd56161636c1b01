#!/bin/bash
# android-res.sh TARGET_DIR FRAMEWORK_RES_APK
# Unpacks every AAR that maven-dependency-plugin copied to TARGET_DIR/aar-files, puts their classes into
# TARGET_DIR/classes (on javac's, kotlinc's and surefire's class path), links the app's res/ and assets/
# with the libraries' res/ using Debian's aapt, writes R.java for the app and every library package into
# TARGET_DIR/generated-sources/r, the resource APK to TARGET_DIR/android/resources.ap_, and Robolectric's
# test_config.properties into TARGET_DIR/test-classes.
set -euo pipefail
T=$1; FRAMEWORK=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
MAN=$BASE/src/main/AndroidManifest.xml; RES=$BASE/src/main/res; ASSETS=$BASE/src/main/assets
OUT=$T/android; GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN"
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
for f in "$T"/aar-files/*.aar; do n=$(basename "$f" .aar); unzip -qo "$f" -d "$T/aar/$n"; done
for j in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
done
# Overlay order, lowest priority first: the old support-library AARs (package android.support.*) that the
# pre-AndroidX libraries bring, then all others, so that AndroidX/material resources of the same name win.
ORDERED=$(for d in "$T"/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in android.support.*) echo "0 $d";; *) echo "1 $d";; esac
done | sort | cut -d' ' -f2-)
# androidx.cardview.R is first-commit source (src/main/java/androidx/cardview/R.java): no generated copy
PKGS=(com.android.engineerica.commons); LIBRES=()
for d in $ORDERED; do
  d=${d%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ] && PKGS+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && LIBRES+=("$d/res")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
for d in $ORDERED; do grep -q 'package="android.support' "$d/AndroidManifest.xml" || { [ -f "$d/R.txt" ] && awk '$2=="attr"{print $3}' "$d/R.txt"; }; done | sort -u > "$OUT/attrs-nonsupport.txt"
# aapt (v1) reads no aapt2-only syntax: each library res dir is rewritten by aapt1-fix-res.py first.
# The app's res comes first (highest priority), then the libraries in reverse overlay order.
SARGS=(-S "$RES")
for ((i=${#LIBRES[@]}-1; i>=0; i--)); do
  r=${LIBRES[$i]}; n=$(basename "$(dirname "$r")")
  if grep -q 'package="android.support' "$(dirname "$r")/AndroidManifest.xml"; then
    python3 "$BASE/tools/aapt1-fix-res.py" "$r" "$OUT/res1/$n" "$OUT/attrs-nonsupport.txt"
  else
    python3 "$BASE/tools/aapt1-fix-res.py" "$r" "$OUT/res1/$n"
  fi
  SARGS+=(-S "$OUT/res1/$n")
done
AARGS=(); [ -d "$ASSETS" ] && AARGS=(-A "$ASSETS")
aapt package -f -m -J "$GEN" -M "$MAN" "${SARGS[@]}" "${AARGS[@]}" -I "$FRAMEWORK" \
   --auto-add-overlay --extra-packages "$EXTRA" -F "$OUT/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAN" | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MAN
android_custom_package=$pkg
PROPS
echo "android-res: linked $(( ${#LIBRES[@]} + 1 )) res dirs; R for $pkg + ${#PKGS[@]} library packages"
