#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that pom.xml copied to target/aar, puts their
# classes where compile and test see them, makes R and a resource apk with Debian's aapt, and
# points Robolectric at that apk, the manifest and the assets.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
out=$base/target
res=(-S src/main/res)
packages=()
for aar in $(find "$out/aar" -name '*.aar' | sort); do
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Robolectric's androidx.test AARs are for the tests alone.
    case "$aar" in */androidx/test/*) classes=$out/test-classes ;; *) classes=$out/classes ;; esac
    mkdir -p "$classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" \
    --custom-package ru.lorvelia.shurikus.pomodorotimer \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"

config=$out/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=ru.lorvelia.shurikus.pomodorotimer
EOF
