#!/usr/bin/env bash
# Unpacks the AAR libraries' classes and compiles the Android resources with aapt, making R.
set -euo pipefail
target=target
mkdir -p $target/classes $target/generated-sources/r
res=(); pkgs=()
for aar in $target/aar/*.aar; do
  lib=${aar%.aar}
  rm -rf $lib; mkdir -p $lib; unzip -qo $aar -d $lib
  [ -f $lib/classes.jar ] && unzip -qo $lib/classes.jar -d $target/classes
  if [ -d $lib/res ] && [ -n "$(ls $lib/res)" ]; then
    # aapt predates the <id> tag that newer libraries use in their values
    find $lib/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' {} +
    # nor does it know attributes newer than its framework, such as android:lStar
    find $lib/res -name '*.xml' -path '*values*' -exec sed -i '/<attr name="android:lStar"/d' {} +
    res+=(-S $lib/res)
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $lib/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
# Debian's framework-res (API 29) predates the camera and microphone service types: aapt gets a copy without them
sed 's# android:foregroundServiceType="[^"]*"##' src/main/AndroidManifest.xml > $target/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -J $target/generated-sources/r \
  -M $target/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $target/resources.ap_
mkdir -p $target/test-classes/com/android/tools
echo "android_resource_apk=$PWD/$target/resources.ap_" > $target/test-classes/com/android/tools/test_config.properties
