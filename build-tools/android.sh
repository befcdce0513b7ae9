#!/bin/bash
# Does for Maven what the Android Gradle plugin would: puts the AARs' classes into target/classes, and links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_ and an R class per package.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/aars target/classes
res=() pkgs=()
for aar in target/aar-files/*.aar; do
  d=target/aars/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d target/classes; done
    # aapt 1 does not know the <id name="x"/> shorthand.
    [ ! -d "$d/res" ] || find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    touch "$d/.done"
  fi
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -s "$d/R.txt" ] || pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# aapt warns "entry index ... beyond type entryCount" and "Package not found for resource #0101..." for the
# supplement's attributes; both are harmless.
s=build-tools/android-supplement
aapt package -f -x -M $s/AndroidManifest.xml -S $s/res -F target/android-supplement.apk
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I target/android-supplement.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -m -J target/generated-sources/r \
  -F target/resources.ap_
