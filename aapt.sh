#!/bin/bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
# 1. Unzips each AAR; its classes.jar (and libs/*.jar) go to target/classes, the class path.
# 2. aapt writes R.java for the app and for every AAR package with resources (final ids), and the
#    binary resource apk that Robolectric loads.
set -euo pipefail
T=target; S=(); P=()
mkdir -p $T/classes $T/generated-sources/r
for f in $T/aar/*.aar; do
  a=${f%.aar}; rm -rf "$a"; unzip -qo "$f" -d "$a"
  for j in "$a"/classes.jar "$a"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$a"/res ] && S+=(-S "$a"/res)
  [ -s "$a"/R.txt ] && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a"/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
