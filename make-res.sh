#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar:
# puts each AAR's classes on the class path (target/classes), makes R and the resource apk with
# Debian's aapt from the app's res and each AAR's res, and tells Robolectric where they are.
set -e
t=target
res=
packages=
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "${packages#:}" -J $t/generated-sources/r -F $t/resources.ap_
# the app keeps its own Manifest.java; aapt writes one beside each R
find $t/generated-sources/r -name Manifest.java -delete
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
