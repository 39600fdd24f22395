#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources), run as: android.sh TARGET FRAMEWORK_RES_APK
# 1. Unpacks each AAR that maven-dependency-plugin copied under TARGET/aar/{main,test}: its
#    classes go to TARGET/classes (test-only AARs: TARGET/test-classes), so they are on the class
#    path of javac and of the tests.
# 2. Runs Debian's aapt over src/main/res and every AAR's res: R classes for the app and the AAR
#    packages into TARGET/generated-sources/r, the resource apk into TARGET/resources.ap_.
# 3. Writes the test_config.properties that points Robolectric at that apk and the manifest.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar/unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resources=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target"/aar/$scope/*/*.aar; do
        name=$(basename "$aar" .aar)
        [ -d "$unpacked/$name" ] && continue
        unzip -q -o "$aar" -d "$unpacked/$name"
        for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$unpacked/$name/res" ] && [ -n "$(ls -A "$unpacked/$name/res")" ]; then
            # aapt v1 knows no short <id name="x"/> form.
            find "$unpacked/$name/res" -name '*.xml' -path '*values*' \
                -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            resources+=(-S "$unpacked/$name/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -n 1)
            # src/main/java/androidx/cardview/R.java is kept as it is.
            [ "$package" != androidx.cardview ] && packages+=("$package")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resources[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valralia.onlineclassmanager
EOF
