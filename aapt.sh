#!/bin/bash
# Unpacks the AARs into target/classes; links all resources with aapt into R and target/app.ap_.
set -e
t=$1
cd "$(dirname "$0")"
mkdir -p "$t/aar" "$t/r" "$t/classes"
res=()
pkgs=()
for f in $(grep -v '^#' "$t/aars.properties" | cut -d= -f2-); do
  d="$t/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d" -x 'res/*-v3[0-9]/*'
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    # aapt1 can't read some aapt2-era library XML
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/="@id\//="@+id\//g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/r" -F "$t/app.ap_"
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$t/r" -name R.java)
