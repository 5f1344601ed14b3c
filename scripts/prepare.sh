#!/usr/bin/env bash
# Makes what an Android build would: unpacks the AARs and the PullToRefresh apklib, builds R and
# the resource package with aapt, and tells Robolectric where they are.
# Run by Maven (generate-sources) from the project root; needs aapt, unzip and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/generated-sources/ptr"
mkdir -p "$T/aar-x" "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/generated-sources/ptr"

res_args=()
packages=()
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  dir="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  case "$aar" in
    "$T"/aar-test/*) dest="$T/aar-test-classes" ;;
    *) dest="$T/classes"
       if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
         res_args+=(-S "$dir/res")
         packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
       fi ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest"
  done
done

# PullToRefresh ships as an apklib: its sources are compiled with the app, all but the WebView
# lists, which the app does not use and which need a class that Android has since removed.
ptr="$T/aar-x/pulltorefresh"
unzip -q -o "$T"/aar/library-*.apklib -d "$ptr"
cp -r "$ptr/src/." "$T/generated-sources/ptr/"
rm -f "$T"/generated-sources/ptr/com/handmark/pulltorefresh/library/{PullToRefreshWebView.java,extras/PullToRefreshWebView2.java}
res_args+=(-S "$ptr/res")
packages+=(com.handmark.pulltorefresh.library)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.gl.mlsj
PROPS
