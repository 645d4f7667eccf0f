#!/usr/bin/env bash
# Run by Maven (phase generate-sources): lays out the sources that the build compiles.
#   tools/sources.sh <basedir> <builddir>
# Every file under src/main/java is linked into <builddir>/src (the build's sourceDirectory, read by
# kotlinc and javac alike), except those named in tools/excluded-sources.txt: a line is a path
# relative to src/main/java, or a folder ending in '/'; '#' starts a comment.
set -euo pipefail
BASE=$(cd "$1" && pwd)
T=$(mkdir -p "$2" && cd "$2" && pwd)
OUT=$T/src
LIST=$BASE/tools/excluded-sources.txt
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASE/src/main/java"
{ echo '#'; sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LIST" | { grep -v '^$' || true; } | sort -u; } >"$T/excluded.lst" 
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort | awk '
  FNR == NR { if ($0 ~ /\/$/) dirs[++n] = $0; else files[$0] = 1; next }
  { if ($0 in files) next
    for (i = 1; i <= n; i++) if (index($0, dirs[i]) == 1) next
    print }' "$T/excluded.lst" - >"$T/included.lst"
while read -r f; do
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$OUT/$f"
done <"$T/included.lst"
echo "sources: $(wc -l <"$T/included.lst") files in the build, $(find . -type f | wc -l) under src/main/java"
