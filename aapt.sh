#!/bin/sh
# Run by Maven at generate-sources, after the AARs are copied to target/aars: puts each AAR's
# classes into target/classes, and has aapt make R (for the three apps and each AAR's own
# package) and the resource APK that Robolectric reads.
set -e
cd target
mkdir -p classes aar generated-sources/r
packages=com.ralrofen.bbmalayalam:com.ralrofen.biggboss2:com.ralrofen.biggbosstamil
res="-S ../src/main/res"
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    rm -rf "$dir"
    unzip -q "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J generated-sources/r -F resources.ap_
