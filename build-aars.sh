#!/usr/bin/env bash
# Run by mvn in generate-sources: unpacks the AARs that dependency:copy-dependencies left in
# target/aars onto the class paths, and links src/main/res with their resources through Debian's
# aapt into R and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() packages=()
for aar in $t/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  # Robolectric's own androidx.test AARs are for its runner: test class path only.
  case $(basename "$aar") in
    androidx.*) out=$t/test-classes ;;
    *) out=$t/classes
       if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
         res+=(-S "$dir/res")
         packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.albebex.om
PROPS
