#!/usr/bin/env bash
# Unpacks (once) the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
# on the class path (target/classes for the app's AARs, target/aar/test-classes for the test ones),
# then links src/main/res with every AAR's res through Debian's aapt, writing R for the app and for
# each AAR's package to target/generated-sources/r and the resource APK to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r"

unpack() { # $1: folder of .aar files, $2: where classes go; prints res dirs and packages
    local aar dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="${aar%.aar}"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
            done
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then echo "res $dir/res"; fi
        sed -n 's/.*package="\([^"]*\)".*/pkg \1/p' "$dir/AndroidManifest.xml" | head -n 1
    done
}

unpack "$target/aar/test" "$target/aar/test-classes" > /dev/null
args=()
packages=()
while read -r kind value; do
    if [ "$kind" = res ]; then args+=(-S "$value"); else packages+=("$value"); fi
done < <(unpack "$target/aar/main" "$target/classes")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${args[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
