#!/bin/bash
# Unpacks the AARs that Maven lists in target/aars.txt: their classes go to target/classes (androidx.test's
# to target/test-classes), and their res is linked with the app's by Debian's aapt into the R sources
# and target/resources.ap_, which Robolectric loads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes
res=()
packages=()
for aar in $(tr ':' ' ' < aars.txt); do
    dir=aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in
        */androidx/test/*) out=test-classes ;;
        *) out=classes ;;
    esac
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no android:lStar (API 31) and reads <id name="x"/> only as <item type="id" name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' \
            -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
