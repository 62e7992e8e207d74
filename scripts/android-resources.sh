#!/bin/sh
# Run by Maven (generate-sources) with the project's root as $1.
# Unpacks the AARs that copy-dependencies put in target/aar, has Debian's aapt v1 compile
# src/main/res together with the AARs' res (and src/main/assets) into target/resources.ap_ and the R classes into
# target/generated-sources/r, and unzips the AARs' classes into target/classes so that they
# are on the compilers' and the tests' classpath.
set -e
cd "$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R classes that the app's own packages import or use bare (besides com.aldenor.orpheodroidui's)
PACKAGES=com.aldenor.orpheodroidcontroller:com.aldenor.orpheodroidutils:fr.brateria.uartreceiver:fr.brateria.frameworks.maplibrary

RES=""
mkdir -p $T/classes $T/generated-sources/r
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d"
        if [ "$d" = "$T/aar/library" ]; then
            # SlidingUpPanel 3.4.0 still names android.support classes: remap them to androidx
            printf 'rule android.support.v4.view.** androidx.core.view.@1\nrule android.support.v4.widget.** androidx.core.widget.@1\n' > $T/jetify-rules.txt
            java -jar $T/tools/jarjar.jar process $T/jetify-rules.txt "$d/classes.jar" "$d/classes-androidx.jar"
            mv "$d/classes-androidx.jar" "$d/classes.jar"
        fi
        if [ -d "$d/res" ]; then
            # AAR resources are written for aapt2: three rewrites make aapt v1 take them
            find "$d/res" -path '*/values*/*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
            # inline <aapt:attr> drawables (material's password toggle) are aapt2-only: keep the plain icon
            for f in $(grep -l 'aapt:attr' -r "$d/res" || true); do
                printf '<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android"/>\n' > "$f"
            done
        fi
    fi
    if [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
        PACKAGES="$PACKAGES:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)"
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes -x 'META-INF/MANIFEST.MF'; fi
    done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S src/test/res $RES -A src/main/assets \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"
