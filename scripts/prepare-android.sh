#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin would.
#   libs (run in androidx/): unpacks the AARs that Maven copied to target/aar: their classes into
#        this module's output (test-only ones into its test output), their resources beside them.
#   app  (run in app/): the sources that kapt reads, the R classes and resource package made by
#        aapt from the app's and the libraries' resources, and Robolectric's test_config.
set -euo pipefail
T=target
LIBS=../androidx/$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ "$1" = libs ]; then
  mkdir -p "$T/classes" "$T/test-classes" "$T/aar/x"
  : > "$T/aar/main-libs.txt"
  for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/x/$name"
    out="$T/test-classes"
    if [ -f "$T/aar/main/$name.aar" ]; then
      out="$T/classes"
      echo "$name" >> "$T/aar/main-libs.txt"
    fi
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 (API 29) can't read these: <id name=..>, android:lStar, Glance's API 31 folders.
      find "$dir/res" -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      rm -rf "$dir"/res/*-v31
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    touch "$dir/.done"
  done
  exit 0
fi

# Room's processor writes RecurrenceSeriesDao_Impl itself, so the sources it reads leave out the
# checked-in one, which the build copies over the generated one afterwards.
rm -rf "$T/main-src"
mkdir -p "$T/main-src"
cp -r ../src/main/java/. "$T/main-src/"
rm "$T/main-src/com/dalvotec/app/data/local/dao/RecurrenceSeriesDao_Impl.java"

res_args=()
packages=()
while read -r name; do
  dir="$LIBS/x/$name"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done < "$LIBS/main-libs.txt"

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -F "$T/resources.ap_"

root=$(cd .. && pwd)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/app/$T/resources.ap_
android_custom_package=com.dalvotec.app
EOF
