#!/usr/bin/env bash
# Unpacks each AAR copied into $1 to a folder of its name, and its classes into $2.
set -euo pipefail
mkdir -p "$2"
for aar in "$1"/*.aar; do
  dir=${aar%.aar}
  if [ -d "$dir" ]; then continue; fi
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
  done
done
