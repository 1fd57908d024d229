#!/usr/bin/env bash
# Gives src/main/res and every unpacked AAR's res/ to Debian's aapt, which writes R.java for the
# app and each AAR package (target/generated-sources/r) and the resource APK that Robolectric reads
# (target/resources.ap_), and unpacks the AARs' classes into target/classes. Called by the Maven build in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-res
rm -rf "$out" target/r.new
mkdir -p "$out" target/r.new target/classes
res_args=() packages=()
for file in target/aar/*.aar; do
    name=$(basename "$file" .aar) aar=target/aar/$(basename "$file" .aar)
    if [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" && unzip -q -o "$file" -d "$aar"
        # The AAR's classes go where javac and the tests find them.
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d target/classes
        done
    fi
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
    cp -r "$aar/res" "$out/$name"
    # This aapt does not know <id name="x"/> in values files; it reads the older form.
    find "$out/$name" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$out/$name")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/r.new -F target/resources.ap_
rm -rf target/generated-sources/r && mkdir -p target/generated-sources && mv target/r.new target/generated-sources/r
