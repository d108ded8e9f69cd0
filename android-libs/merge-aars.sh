#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies put in $1/aar-files: its classes (classes.jar, libs/*.jar) go into
# $1/classes, which becomes this module's jar; its res/ and AndroidManifest.xml stay in $1/aars/NAME for aapt2.
# material's res uses <macro>, which Debian's aapt2 rejects: each @macro/NAME is inlined with its value.
# Also extracts android-all 14's resources.arsc and manifest into $1/android-14-res.zip (aapt2 link -I).
set -euo pipefail
target=$1
stamp=$target/aars/.stamp
if [ -f "$stamp" ] && [ -z "$(find "$target/aar-files" -newer "$stamp" -name '*.aar')" ]; then
  exit 0
fi
rm -rf "$target/aars" && mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null
  done
done
python3 - "$target/aars" <<'PY'
import glob, re, sys
for values in glob.glob(sys.argv[1] + '/material-*/res/values/values.xml'):
    text = open(values, encoding='utf-8').read()
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    for path in glob.glob(values.rsplit('/res/', 1)[0] + '/res/**/*.xml', recursive=True):
        body = text if path == values else open(path, encoding='utf-8').read()
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], body)
        if path == values or new != body:
            open(path, 'w', encoding='utf-8').write(new)
PY
python3 - "$target/android-all-14.jar" "$target/android-14-res.zip" <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w') as dst:
    for name in ('resources.arsc', 'AndroidManifest.xml'):
        dst.writestr(name, src.read(name))
PY
touch "$stamp"
