#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes in target/classes,
# and links the app's resources with theirs (Debian's aapt) into target/resources.apk for
# Robolectric's binary resource mode, writing the libraries' R classes. The app's own R is the
# committed one, so the R that aapt writes for it is dropped.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aars target/generated-sources/r && mkdir -p target/aars target/classes target/generated-sources/r
res=(-S src/main/res); pkgs=()
for f in target/aar-files/*.aar; do
    d=target/aars/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
    # This aapt reads <item type="id"> only, not the newer <id> tag.
    [ -d "$d/res" ] && sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.apk
rm target/generated-sources/r/com/dratelin/tutor/R.java
