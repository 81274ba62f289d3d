#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): puts the classes of every AAR on the class path and runs Debian's
# aapt (v1) over the app's and the AARs' resources, giving the R classes and the resources .ap_ Robolectric reads.
# Usage: android-res.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; fw=$3
work=$out/aapt-work; gen=$out/generated-sources/aapt
mkdir -p "$work/aar" "$gen" "$out/classes" "$out/test-classes"

# aapt v1 knows no android:lStar (API 31): a small second framework apk declares it at its android-all id.
if [ ! -f "$work/extra/extra.apk" ]; then
  mkdir -p "$work/extra/res/values"
  echo '<manifest package="android"/>' > "$work/extra/AndroidManifest.xml"
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > "$work/extra/res/values/attrs.xml"
  aapt package -f -x -M "$work/extra/AndroidManifest.xml" -S "$work/extra/res" -F "$work/extra/extra.apk"
fi

# Unpack each AAR once: classes into the class path, res/ rewritten into forms aapt v1 reads.
unpack() {  # <aar> <classes dir>
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar); d=$work/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'R.txt' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true
    find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} + 2>/dev/null || true
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    fi
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class'
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && echo "$d" >> "$work/libs.txt"
  return 0
}
: > "$work/libs.txt"
tr ':' '\n' < "$out/aar-main.txt" | grep . | while read -r a; do unpack "$a" "$out/classes"; done
tr ':' '\n' < "$out/aar-test.txt" | grep . | while read -r a; do
  grep -qF "$a" "$out/aar-main.txt" || unpack "$a" "$out/test-classes"
done

# One aapt run over the app (first, so it wins) and every library's resources.
args=()
while read -r d; do args+=(-S "$d/res"); done < "$work/libs.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -A "$base/src/main/assets" -I "$fw" -I "$work/extra/extra.apk" \
  -J "$gen" --output-text-symbols "$work" -F "$out/resources.ap_"

# The navigation graph lives in res/xml (aapt v1 has no res/navigation): give R a navigation class for it.
app_r=$(find "$gen" -name R.java -path '*com/zenrivex/ruconest/*')
if grep -q 'int main_navigation' "$app_r" && ! grep -q 'class navigation' "$app_r"; then
  perl -0pi -e 's/\n}\s*$/\n    public static final class navigation {\n        public static final int main_navigation = R.xml.main_navigation;\n    }\n}\n/' "$app_r"
fi

# Library R classes: each AAR's R.txt names its symbols, the app's R.txt gives their values.
python3 - "$work" "$gen" <<'EOF'
import os, re, sys
work, gen = sys.argv[1], sys.argv[2]
values = {}
for line in open(os.path.join(work, 'R.txt')):
    kind, typ, name, val = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, val)
packages = {}
for d in open(os.path.join(work, 'libs.txt')).read().split():
    rtxt = os.path.join(d, 'R.txt')
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
    if pkg == 'com.zenrivex.ruconest' or not os.path.exists(rtxt):
        continue
    syms = packages.setdefault(pkg, set())
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            syms.add((parts[1], parts[2]))
for pkg, syms in packages.items():
    types = {}
    for typ, name in sorted(syms):
        types.setdefault(typ, []).append(name)
    out = ['package %s;' % pkg, '', 'public final class R {']
    for typ, names in types.items():
        out.append('    public static final class %s {' % typ)
        for name in names:
            kind, val = values[(typ, name)]
            if kind == 'int[]':
                out.append('        public static final int[] %s = %s;' % (name, val))
            else:
                out.append('        public static final int %s = %s;' % (name, val))
        out.append('    }')
    out.append('}')
    path = os.path.join(gen, *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, 'R.java'), 'w').write('\n'.join(out) + '\n')
EOF
