#!/usr/bin/env bash
# Android steps that Maven has no plugin for, run by maven-antrun from the project folder:
#   unpack       explode each AAR (res for aapt, classes into target/classes or target/test-classes)
#   aapt <fw>    make R (app and library packages) and the resource apk that Robolectric loads
set -euo pipefail
t=target

explode() { # aar folder -> class folder, without the library's R classes
    local d=$1 out=$2
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 'R.class' 'R$*.class' '*/R.class' '*/R$*.class'
    done
    return 0
}

case "$1" in
unpack)
    mkdir -p "$t/classes" "$t/test-classes" "$t/arch-jars"
    for a in "$t"/aars/*.aar "$t"/test-aars/*.aar "$t"/arch/*.aar; do
        d="$t/aar/$(basename "$a" .aar)"
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    done
    for a in "$t"/aars/*.aar; do explode "$t/aar/$(basename "$a" .aar)" "$t/classes"; done
    for a in "$t"/test-aars/*.aar; do explode "$t/aar/$(basename "$a" .aar)" "$t/test-classes"; done
    # androidx.lifecycle / androidx.arch.core go through jarjar (renamed to android.arch.*)
    for a in "$t"/arch/*.aar; do cp "$t/aar/$(basename "$a" .aar)/classes.jar" "$t/arch-jars/$(basename "$a" .aar).jar"; done
    cp "$t"/arch/*.jar "$t/arch-jars/"
    ;;
aapt)
    fw=$2
    res=(-S src/main/res) packages=()
    for a in "$t"/aars/*.aar; do
        d="$t/aar/$(basename "$a" .aar)"
        [ -d "$d/res" ] && res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
    mkdir -p "$t/generated-sources/r"
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
        "${res[@]}" -A src/main/assets --extra-packages "$extra" \
        -J "$t/generated-sources/r" -F "$t/app.ap_"
    ;;
esac
