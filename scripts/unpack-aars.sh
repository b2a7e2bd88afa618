#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}:
# each into target/aars/<scope>/<name>/, then its classes.jar (and libs/*.jar) into
# target/classes (main) or target/test-classes (test).
set -eu
target=$1
extract() { # $1 = archive, $2 = folder
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
for scope in main test; do
  [ -d "$target/aar-files/$scope" ] || continue
  if [ "$scope" = main ]; then classes="$target/classes"; else classes="$target/test-classes"; fi
  mkdir -p "$classes"
  for aar in "$target/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/$scope/$(basename "$aar" .aar)"
    stamp="$dir/.unpacked"
    if [ -e "$stamp" ] && [ "$stamp" -nt "$aar" ] && [ -e "$classes/.aars-$(basename "$dir")" ]; then continue; fi
    rm -rf "$dir"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && extract "$jar" "$classes"
    done
    rm -rf "$classes/META-INF"
    touch "$stamp" "$classes/.aars-$(basename "$dir")"
  done
done
