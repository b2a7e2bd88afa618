#!/usr/bin/env bash
# Compiles src/main/res with the resources of the unpacked AARs into target/resources.ap_
# and writes R.java (final ids) for the app and each library package that reads its R.
set -eu
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
out="$target/generated-sources/r"
stamp="$target/aapt.stamp"
inputs=("$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$base/src/main/assets" "$target/aars/main" "$0")
if [ -e "$stamp" ] && [ -e "$target/resources.ap_" ] && [ -z "$(find "${inputs[@]}" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
  fi
  [ -e "$dir/AndroidManifest.xml" ] && [ -e "$dir/classes.jar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  count=$(unzip -p "$dir/classes.jar" 2>/dev/null | grep -ac "${pkg//.//}/R\\$" || true)
  [ "${count:-0}" -gt 0 ] && packages+=("$pkg")
done
rm -rf "$out"
mkdir -p "$out"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$out" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
touch "$stamp"
