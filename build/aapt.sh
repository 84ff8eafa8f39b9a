#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and
# makes R for the app, com.easemob.redpacketui and each AAR's own package with aapt.
set -e
cd "$(dirname "$0")/.."
build_dir=${1:-target}
mkdir -p $build_dir/aar-x $build_dir/classes $build_dir/test-aar-classes $build_dir/generated-sources/r
res_args=()
pkgs="com.easemob.redpacketui"
for aar in $build_dir/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$build_dir/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        out=$build_dir/classes
        case "$name" in androidx.test*) out=$build_dir/test-aar-classes ;; esac
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1 || true
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $build_dir/generated-sources/r -F $build_dir/resources.ap_
