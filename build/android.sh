#!/usr/bin/env bash
# Android part of the build, run by Maven before compiling (pom.xml, generate-sources):
# unpacks each AAR of the support library's tree and puts its classes.jar into the class
# output folder, then has Debian's aapt compile src/main/res with the res/ of the AARs whose
# resources the app uses, writing R.java for the app and for each of those AARs and the
# resource package that Robolectric loads (src/test/resources/com/android/tools).
set -euo pipefail
aars=$(cd "$1" && pwd)
target=$(cd "$2" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$dir/classes.jar")
  fi
done
rm -rf "$target/classes/META-INF"

resources=(-S src/main/res)
packages=()
for lib in appcompat-v7 support-compat support-media-compat coordinatorlayout; do
  dir="$aars/com.android.support.$lib"
  resources+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=()
if [ -d src/main/assets ]; then
  assets=(-A src/main/assets)
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
