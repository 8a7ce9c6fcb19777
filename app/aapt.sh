#!/bin/bash
# Compiles the app's resources with those of every unpacked AAR (Debian's aapt against Debian's
# framework-res.apk): R classes for the app, com.EvmeBex.WAMLibrary and each library package, the
# resource APK, and the test_config.properties through which Robolectric finds them.
set -e
main="$1"; aars="$2"; target="$3"
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S "$main/res")
packages=com.EvmeBex.WAMLibrary:com.google.android.gms:com.facebook
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages="$packages:$package"
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
mkdir -p "$target/generated-sources/r" "$target/robolectric/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_resources=$main/res
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=app.EvmeBex.WorldAroundMe
PROPS
