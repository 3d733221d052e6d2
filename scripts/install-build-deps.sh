#!/usr/bin/env bash
# Debian packages the Maven build calls: aapt (resources -> R.java + resources.ap_),
# android-framework-res (framework-res.apk for aapt -I), unzip (AARs).
# Idempotent and quiet when all is there already.
set -euo pipefail
pkgs=(aapt android-framework-res unzip)
missing=()
for p in "${pkgs[@]}"; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'install ok installed' || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends "${missing[@]}" >/dev/null
fi
aapt version >/dev/null
test -f /usr/share/android-framework-res/framework-res.apk
