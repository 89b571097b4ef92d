#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:build-classpath wrote
# <build folder>/aars.txt (the ':'-separated paths of every resolved AAR, direct and transitive, all scopes).
#  1. unzips each AAR into $T/aar/<artifactId>-<version>/
#  2. unzips its classes.jar (+ libs/*.jar) into <build folder>/classes -> compile AND test class path
#  3. Debian's aapt compiles src/main/res + every AAR's res/ against framework-res.apk (API 29):
#       <build folder>/generated-sources/aapt/**/R.java (app package, com.mivevo and each AAR package with res/)
#       <build folder>/resources.ap_                   (binary manifest + resources.arsc + res/, for Robolectric)
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}          # the build folder (pom: build.dir)
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "prepare-android.sh: '$t' missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "prepare-android.sh: $FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/aar" "$T/classes"
IFS=: read -r -a aars < "$T/aars.txt" || true
res=(-S src/main/res)             # the first -S wins on duplicates: the app overrides its libraries
assets=()
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
pkgs=()
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt v1 does not know the <id name=".."/> shorthand that newer AARs use
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' {} +
    fi
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
done
rm -f "$T/classes/module-info.class"   # would make maven-compiler-plugin compile the tests as a module
extra=$(IFS=:; echo "${pkgs[*]:-}")

GEN=$T/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "com.mivevo${extra:+:$extra}" "${res[@]}" ${assets[@]+"${assets[@]}"}
