#!/usr/bin/env bash
# Android build step for a plain-Maven app module (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources:
#   bash tools/android-res.sh <project.basedir> <project.build.directory> <app package> <local repo>
# Input : target/aar/main.list and target/aar/test.list, the AAR files Maven resolved
#         (written by maven-dependency-plugin:build-classpath with includeTypes=aar).
# Output: every AAR's classes.jar + libs/*.jar extracted into target/classes (test-scope AARs:
#         target/test-classes), i.e. onto Maven's compile and test class paths;
#         R.java for the app package and for every AAR package that has an R.txt
#         -> target/generated-sources/aapt;
#         compiled resources -> target/robolectric/resources.ap_;
#         com/android/tools/test_config.properties -> target/test-classes (Robolectric).
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
mkdir -p "$2"
TARGET=$(cd "$2" && pwd)
APP_PACKAGE=$3
REPO=${4:-$HOME/.m2/repository}

FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk   # API 29 (apt: android-framework-res)
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/robolectric/resources.ap_

# 1. Debian tools, installed only when missing (CI starts on a fresh machine).
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
  echo "[android-res] apt-get install aapt android-framework-res unzip"
  $SUDO apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q aapt android-framework-res unzip >/dev/null
fi

# 2. Unpack the AARs (fresh every build: it takes well under a second).
unpack() { # $1 = list file written by build-classpath, $2 = scratch dir, $3 = class output dir
  local list=$1 dir=$2 out=$3 aar x jar rel v a g
  rm -rf "$dir"; mkdir -p "$dir" "$out"
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do   # list has no final newline
    [ -n "$aar" ] || continue
    # <repo>/<group dirs>/<artifactId>/<version>/<file>.aar -> <group>.<artifactId>-<version>
    rel=${aar#"$REPO"/}
    if [ "$rel" != "$aar" ]; then
      v=$(dirname "$rel"); a=$(dirname "$v"); g=$(dirname "$a")
      x=$dir/$(echo "$g" | tr / .).$(basename "$a")-$(basename "$v")
    else
      x=$dir/$(basename "$aar" .aar)
    fi
    mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    # aapt (v1) does not know the <id name="..."/> shorthand of AAPT2-era AARs (lifecycle, savedstate).
    if [ -d "$x/res" ]; then
      find "$x/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    fi
  done
}
unpack "$TARGET/aar/main.list" "$TARGET/aar/main" "$TARGET/classes"
unpack "$TARGET/aar/test.list" "$TARGET/aar/test" "$TARGET/test-classes"

# 3. aapt: the app's res first (it wins), each AAR's res added as an overlay.
#    --extra-packages writes the same R class into every AAR package that has an R.txt,
#    because library code reads its own <package>.R (e.g. androidx.recyclerview.R.styleable).
res_args=(-S "$APP_RES")
extra=()
for x in "$TARGET"/aar/main/*/; do
  x=${x%/}
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
cmd=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST"
     -A "$BASEDIR/src/main/assets"
     -I "$FRAMEWORK_RES"
     "${res_args[@]}"
     -J "$GEN"
     -F "$APK"
     --extra-packages "$(IFS=:; echo "${extra[*]}")")
[ -n "${ANDROID_RES_VERBOSE:-}" ] && echo "[android-res] ${cmd[*]}"
"${cmd[@]}"

# 4. Robolectric's build-system API (binary resources mode reads the aapt-built apk).
CFG=$TARGET/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
echo "[android-res] R.java for $APP_PACKAGE + ${#extra[@]} AAR packages, $APK"
