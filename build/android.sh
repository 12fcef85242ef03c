#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths, res to aapt), then runs Debian's aapt:
# it makes com.uc.vmlite.R (and each library's R) and packs the resource apk that Robolectric loads.
# Use: build/android.sh TARGET_DIR   (run by Maven in generate-sources)
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "android.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

unpack() { # unpack AARS_DIR CLASSES_DIR
  local aar name dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
      done
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

main_dirs=$(unpack "$target/aars/main" "$target/classes")
unpack "$target/aars/test" "$target/test-classes" >/dev/null

res_args=(-S "$top/src/main/res")
packages=cn.uc.acs
for dir in $main_dirs; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AndroidX (which Firebase brings) redefines the support library's attributes:
    # its R classes are made from the support library's resources of the same names.
    case $(basename "$dir") in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
gen="$target/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" ${assets[@]+"${assets[@]}"} \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<CONF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.uc.vmlite
CONF
