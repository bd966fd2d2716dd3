#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin:copy-dependencies copied the resolved AARs to
# target/aars/{main,test}/*.aar.
#  1. unpacks every AAR; puts its classes.jar (+ libs/*.jar) contents into
#     target/classes (main AARs) or target/test-classes (test-only AARs), so
#     kotlinc, javac and surefire see them (both dirs are on Maven's class paths);
#  2. links app res + all main AARs' res with aapt v1 against the API 29
#     framework-res.apk into target/resources.ap_ (Robolectric BINARY mode);
#  3. generates R.java for every library package (--extra-packages) into
#     target/generated-sources/aapt and discards aapt's R for the app package
#     (the app's R.java is committed, its ids pinned by res/values/public.xml).
# usage: android-prep.sh <basedir> <builddir>
set -euo pipefail
base=$1; build=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$build/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() {  # $1 = main|test, $2 = class output dir
  local aar d
  mkdir -p "$2"
  for aar in "$build/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # aapt2-only shorthand <id name="x"/> -> aapt v1's <item type="id" name="x"/> (same meaning)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack main "$build/classes"
unpack test "$build/test-classes"
rm -f "$build/classes/META-INF/MANIFEST.MF" "$build/test-classes/META-INF/MANIFEST.MF"

# -S order: app res first, then the libraries (aapt v1 makes every further -S an overlay)
res_args=(-S "$base/src/main/res")
pkgs=()
for aar in "$build"/aars/main/*.aar; do
  d=${aar%.aar}
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  # a library needs its own R class only if it has symbols (R.txt not empty)
  if [ -n "$p" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
done
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)

# framework attrs newer than API 29 (android:lStar, ...) as a second -I package
supp=$base/tools/framework-supplement
aapt package -f -x -M "$supp/AndroidManifest.xml" -S "$supp/res" -F "$build/framework-supplement.apk"

rm -rf "$gen"; mkdir -p "$gen" "$build/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$build/assets/"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$FRAMEWORK_RES" -I "$build/framework-supplement.apk" \
  "${res_args[@]}" \
  -A "$build/assets" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$build/resources.ap_" \
  2> >(grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' -e 'is larger than entry count' -e 'Package not found for resource' >&2)
# the app's R.java is committed with pinned ids: drop aapt's copy
rm -f "$gen/${app_pkg//.//}/R.java"
