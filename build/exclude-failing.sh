#!/bin/bash
# Compiles, and adds each file of src/main/java that fails to build/excluded.txt, until the build
# compiles. To try files back in, delete their lines from build/excluded.txt first.
cd "$(dirname "$0")/.."
for i in $(seq 1 20); do
  mvn -B -o -q compile > target/exclude-failing.log 2>&1 && { echo "compiles (pass $i)"; exit 0; }
  grep -oE '/target/staged/java/[^ :]+\.(kt|java)' target/exclude-failing.log \
    | sed -E 's#.*/target/staged/java/#src/main/java/#' | sort -u > target/failing.txt
  [ -s target/failing.txt ] || { grep ERROR target/exclude-failing.log | head; exit 1; }
  echo "pass $i: $(wc -l < target/failing.txt) files left out"
  sort -u build/excluded.txt target/failing.txt -o build/excluded.txt
done
