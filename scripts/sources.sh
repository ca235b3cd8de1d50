#!/usr/bin/env bash
# Copies the app's sources into the folder kotlinc and javac compile, less the files that the pom
# leaves out of the build (property build.leftOut: globs relative to src/main/java).
# usage: sources.sh <src/main/java> <target/src-main> "<globs>"
set -euo pipefail
src=$1 dst=$2 left=${3:-}
case "$left" in *'${'*) left="" ;; esac
rm -rf "$dst"; mkdir -p "$dst"; cp -r "$src"/. "$dst"/
shopt -s globstar nullglob
for g in $left; do rm -rf "$dst"/$g; done
echo "sources.sh: $(find "$dst" -name '*.java' -o -name '*.kt' | wc -l) source files; $(wc -w <<< "$left") left out"
