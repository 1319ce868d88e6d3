#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library's AARs, puts their classes on
# the class path (target/classes) and runs aapt over the app's and the AARs' resources, which writes R and
# the resource table (target/amedes.ap_) that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")"); fi
  if [ -f "$dir/classes.jar" ]; then (cd classes && jar xf "../$dir/classes.jar") && rm -rf classes/META-INF; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$extra" -I "$framework" -J generated-sources/r -F amedes.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/amedes.ap_
android_merged_manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
android_custom_package=info.evravo.android.amedes
PROPS
