#!/usr/bin/env bash
# Builds the stand-in native audio engine (stubs/native/audioEngine.c) into <outdir>/libaudioEngine.so.
# Usage: tools/build-native.sh <outdir>
set -euo pipefail

if [ $# -ne 1 ]; then
    echo "usage: $0 <outdir>" >&2
    exit 2
fi
outdir="$1"
src="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)/stubs/native/audioEngine.c"

if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
fi

mkdir -p "$outdir"
gcc -shared -fPIC -O2 -pthread \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$outdir/libaudioEngine.so" "$src"
