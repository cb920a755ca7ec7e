#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied (their classes onto the class paths), then has
# Debian's aapt build target/resources.ap_ and the libraries' R classes. The app's R.java is committed.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt
res=() packages=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  dir=$T/aar/unzipped/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in */test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  if [ -d "$dir/res" ] && [ "$dest" = $T/classes ]; then
    # aapt v1 reads <item type="id"> where aapt2 also takes <id>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# androidx.core uses android:lStar, which API 29's framework-res lacks: a one-attribute supplement.
lstar=$T/aar/lstar
mkdir -p $lstar/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $lstar/AndroidManifest.xml
cat > $lstar/res/values/values.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x0101064e"/>
</resources>
XML
# aapt warns of the supplement's entry count on each read of it; the warning is harmless.
exec 2> >(grep -v 'entry count inconsistent\|is beyond type entryCount' >&2)
aapt package -f -x -M $lstar/AndroidManifest.xml -S $lstar/res -I $FRAMEWORK -F $lstar/lstar.apk

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -I $lstar/lstar.apk -F $T/resources.ap_ -J $T/generated-sources/aapt \
  --custom-package "${packages[0]}" --extra-packages "$extra"
