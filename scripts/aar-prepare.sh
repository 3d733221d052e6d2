#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin), never by hand.
#
#   aar-prepare.sh classes AAR_DIR WORK_DIR CLASSES_DIR
#       Unzips every *.aar in AAR_DIR (copied there by dependency:copy-dependencies)
#       into WORK_DIR/<aar name>/ and extracts its classes.jar and libs/*.jar
#       into CLASSES_DIR (target/classes or target/test-classes), which Maven
#       always puts on the compile / test class path.
#
#   aar-prepare.sh aapt AAR_WORK_DIR MANIFEST RES_DIR ASSETS_DIR GEN_DIR APK_OUT FRAMEWORK_RES
#       Runs Debian's aapt over the app's res/ plus every unpacked AAR's res/:
#       R.java for the app package and for every AAR package (--extra-packages)
#       goes to GEN_DIR, the compiled resources (resources.arsc, binary XML,
#       assets) to APK_OUT, which Robolectric reads as android_resource_apk.
set -euo pipefail

die() { echo "aar-prepare: $*" >&2; exit 1; }

mode=${1:-}; shift || true

case "$mode" in
classes)
  aar_dir=$1 work_dir=$2 classes_dir=$3
  mkdir -p "$work_dir" "$classes_dir"
  shopt -s nullglob
  aars=("$aar_dir"/*.aar)
  [ ${#aars[@]} -gt 0 ] || { echo "aar-prepare: no AAR in $aar_dir"; exit 0; }
  for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    dest="$work_dir/$name"
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # each jar's META-INF/MANIFEST.MF overwrites the previous one: harmless here
      unzip -q -o "$jar" -d "$classes_dir"
    done
  done
  echo "aar-prepare: ${#aars[@]} AAR(s) from $aar_dir -> classes in $classes_dir"
  ;;
aapt)
  work_dir=$1 manifest=$2 res_dir=$3 assets_dir=$4 gen_dir=$5 apk_out=$6 framework_res=$7
  command -v aapt >/dev/null || die "aapt not found: apt-get install aapt android-framework-res (see .ci/run)"
  [ -f "$framework_res" ] || die "$framework_res not found: apt-get install android-framework-res"
  args=(package -f -m --auto-add-overlay --no-version-vectors
        -M "$manifest" -I "$framework_res" -J "$gen_dir" -F "$apk_out")
  [ -d "$res_dir" ] && args+=(-S "$res_dir")       # app resources first: they win
  [ -d "$assets_dir" ] && args+=(-A "$assets_dir")
  nonempty() { [ -d "$1" ] && [ -n "$(ls -A "$1")" ]; }
  pkgs=()
  shopt -s nullglob
  for dir in "$work_dir"/*/; do
    dir=${dir%/}
    # library resources after the app's: --auto-add-overlay adds what the app lacks
    nonempty "$dir/res" && args+=(-S "$dir/res")
    nonempty "$dir/assets" && args+=(-A "$dir/assets")
    if [ -f "$dir/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
  npkg=0
  if [ ${#pkgs[@]} -gt 0 ]; then
    # one R class per library package, same ids as the app's R: library code reads them at run time
    extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
    npkg=$(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l)
    args+=(--extra-packages "$extra")
  fi
  mkdir -p "$gen_dir" "$(dirname "$apk_out")"
  echo "aapt ${args[*]}" > "$(dirname "$apk_out")/aapt-command.txt"
  aapt "${args[@]}"
  echo "aar-prepare: aapt -> $apk_out, R.java for $npkg library package(s) + app in $gen_dir"
  ;;
*)
  die "usage: $0 classes|aapt ..."
  ;;
esac
