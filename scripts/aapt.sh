#!/usr/bin/env bash
# Makes R and target/resources.ap_ with Debian's aapt (v1) from src/main/res and every AAR's res/.
# Called by the pom in generate-sources; $1 is the framework-res.apk to link against.
set -euo pipefail
framework=$1
target=$(pwd)/target
mkdir -p "$target/generated-sources/r"

# Unpack each AAR next to itself, once, and patch the two aapt2-only forms in its values.
for aar in $(find "$target/aars" -name '*.aar' 2>/dev/null); do
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    (cd "$dir" && "${JAVA_HOME:-/usr}/bin/jar" xf "$aar")
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
    fi
done

# Skip aapt when nothing changed, so javac does not recompile every run.
stamp=$target/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets "$target/aars" \
        -newer "$stamp" 2>/dev/null | head -1)" ]; then
    exit 0
fi

args=()
packages=()
for res in $(find "$target/aars/main" -mindepth 1 -type d -name res | sort); do
    lib=$(dirname "$res")
    args+=(-S "$res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${args[@]}" "${assets[@]}" --custom-package com.belbelor.faslinkX2 \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$stamp"
