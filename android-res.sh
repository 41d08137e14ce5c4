#!/bin/bash
# Unpacks the aar libraries that Maven copied to target/aars (classes.jar into target/classes;
# those that only the tests use, from target/test-aars, into target/test-classes)
# and has aapt compile the app's and the libraries' resources into one table, writing R.java for
# the app and for each library package (target/generated-sources/r) and target/resources.ap_,
# which Robolectric loads through target/test-classes/com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$aar")" ] && [ ! -d "$T/test-aars/$(basename "$aar" .aar)" ]; then
        d=$T/test-aars/$(basename "$aar" .aar)
        mkdir -p "$d" $T/test-classes && unzip -q -o "$aar" classes.jar -d "$d"
        unzip -q -o "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=recharge.ag.online
P
