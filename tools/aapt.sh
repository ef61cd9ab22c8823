#!/usr/bin/env bash
# Compiles src/main/res with the resources of each unpacked AAR into the R classes (the app's and
# each library's) and the resource APK that Robolectric loads.
set -euo pipefail
base=$1; framework=$2
target=$base/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
args=(); packages=()
for aar in "$target"/aars/*/; do
  name=$(basename "$aar")
  # lifecycle-runtime, lifecycle-viewmodel and savedstate declare ids that aapt v1 rejects;
  # the app's res declares those ids instead
  case "$name" in lifecycle-runtime|lifecycle-viewmodel|savedstate) ;; *)
    [ -d "$aar/res" ] && args+=(-S "$aar/res") ;;
  esac
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${args[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=ccc71.bw
PROPS
