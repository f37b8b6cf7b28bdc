#!/bin/bash
# Build step run by Maven (antrun, generate-sources): explodes each AAR that the dependency plugin
# copied to target/aars, puts its classes on the class path and links every resource with aapt.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
packages=com.dt.app.ys
res=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../aars/$(basename "$aar")")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd $T/classes && jar xf "../../$jar")
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=…/>, nor a format on a platform attr, nor API 31's lStar.
        sed -i -E -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' "$dir"/res/values*/*.xml 2>/dev/null || true
        res+=(-S "$dir/res")
    fi
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
rm -rf $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_
