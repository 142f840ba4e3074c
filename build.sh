#!/bin/sh
# One command: installs the Debian tools where missing, then builds and runs the Robolectric tests.
set -e
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res unzip
fi
cd "$(dirname "$0")"
exec mvn -B test "$@"
