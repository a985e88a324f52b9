#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to TARGET/aar-files: its classes go into TARGET/classes, so that
# they are on the compile and test class paths; its res/ and manifest stay under TARGET/aar/NAME.
# Then aapt links the app's resources with every library's: R.java for the app and for each library
# package, and the resource APK that Robolectric reads.
# Jars built against the old support library (TARGET/support-jars) are first rewritten to androidx by
# Jetifier (build/Jetify.java, run on JETIFIER_CLASSPATH), and their classes go into TARGET/classes too.
# Usage: build/android.sh FRAMEWORK_RES_APK TARGET_DIR JETIFIER_CLASSPATH
set -euo pipefail
framework=$1
target=$(cd "$2" && pwd)
jetifier_classpath=$3
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/jetified"
for jar in "$target"/support-jars/*.jar; do
    out="$target/jetified/$(basename "$jar")"
    if [ ! -f "$out" ] || [ "$jar" -nt "$out" ]; then
        java -cp "$jetifier_classpath" build/Jetify.java "$jar" "$out"
        (cd "$target/classes" && jar xf "$out" && rm -rf META-INF)
    fi
done
args=(-S src/main/res)
packages=()
for aar in "$target"/aar-files/*.aar; do
    lib="$target/aar/$(basename "$aar" .aar)"
    if [ ! -f "$lib/AndroidManifest.xml" ] || [ "$aar" -nt "$lib/AndroidManifest.xml" ]; then
        rm -rf "$lib" && mkdir -p "$lib"
        (cd "$lib" && jar xf "$aar")
        [ -f "$lib/classes.jar" ] && (cd "$target/classes" && jar xf "$lib/classes.jar" && rm -rf META-INF)
    fi
    [ -d "$lib/res" ] && args+=(-S "$lib/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ -s "$lib/R.txt" ] && packages+=("$pkg")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml "${args[@]}" \
    -I "$framework" ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
