#!/usr/bin/env bash
# Installs the Debian packages the build and the app need when they are missing: aapt and the
# framework resources it links against, unzip for the AARs, and aria2 (the download daemon).
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v aria2c >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res aria2 unzip >/dev/null
fi
