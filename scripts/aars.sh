#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path and
# runs aapt over the app's resources and theirs, giving R.java and target/resources.ap_.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
res_args=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    # androidx.test comes with Robolectric: its classes are for the tests only
    case "$name" in androidx.test*) out="$t/test-aar-classes" ;; *) out="$t/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
