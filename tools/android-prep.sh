#!/usr/bin/env bash
# Run by Maven (antrun, phase generate-sources) after dependency:copy-dependencies put the AARs in target/aar-files.
# Args: <basedir> <build dir> <app package>
set -euo pipefail
base=$1; target=$2; apppkg=$3
fwres=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
classes=$target/classes
mkdir -p "$target/aar" "$classes" "$target/test-classes/com/android/tools"

# 1. explode each AAR, then its classes.jar (+ libs/*.jar) into target/classes
for f in "$target"/aar-files/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/versions/*'
  done
  # aapt v1 cannot read two aapt2-only things found in the AARs' res: <id name=".."/> and attr android:lStar (API 31)
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
  fi
done

# 2. one resource table: app res first (its ids fixed by res/values/public.xml), then every AAR's res as overlay
sargs=(); pkgs=()
for d in "$target"/aar/*/; do
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && sargs+=(-S "$d/res")
done
gen=$target/aapt-r; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${sargs[@]}" \
  -I "$fwres" -F "$target/resources.ap_" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# 2b. guard: every id of the hand-written R.java that aapt assigned must be the same (public.xml keeps them fixed);
#     R.java's names that have no resource (colours, mipmaps, power, xml) are used by no code and skipped
aapt dump resources "$target/resources.ap_" \
  | sed -n "s/.*spec resource \(0x[0-9a-f]*\) $apppkg:\([a-z]*\)\/\([^:]*\):.*/\2 \3 \1/p" | tr . _ > "$gen/ids.txt"
awk '/ class [a-z]+ \{/ {t=$5} /static (final )?int/ {gsub(/[=;]/," "); print t, $(NF-1), $NF}' \
  "$base/src/main/java/${apppkg//.//}/R.java" | while read -r type name id; do
  got=$(grep "^$type $name " "$gen/ids.txt" || true)
  [ -z "$got" ] || [ "$got" = "$type $name $id" ] || { echo "R.java id mismatch: $type $name $id (aapt: $got)" >&2; exit 1; }
done

# 3. R classes for the AAR packages. Debian's aapt writes every package's R.java to the same $gen/R.java
#    (same content, only the package line differs), so copy it once per package and compile into target/classes.
src=$gen/R.java; mkdir -p "$gen/src"
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$apppkg" ] && continue      # the app's R.java is hand-written (src/main/java)
  mkdir -p "$gen/src/${p//.//}"
  sed "s/^package .*;/package $p;/" "$src" > "$gen/src/${p//.//}/R.java"
done
javac -nowarn -encoding UTF-8 -d "$classes" $(find "$gen/src" -name R.java)

# 4. Robolectric (binary resources) reads this from the test classpath
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$apppkg
PROPS
