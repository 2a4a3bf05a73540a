#!/usr/bin/env bash
# Android resource steps for a Maven build (no Android SDK, no Gradle).
#   android-res.sh explode TARGET_DIR
#       unzip the aars that maven-dependency-plugin copied to TARGET/aar/{main,test}:
#       classes.jar + libs/*.jar -> TARGET/classes (test-only aars -> TARGET/test-classes),
#       res/ patched for aapt v1, library manifests listed in TARGET/aar/manifests.txt; the aars
#       published against the support library only are jetified first (tools/Jetify.java, with the
#       jetifier-processor class path in $JETIFIER_CP)
#   android-res.sh aapt TARGET_DIR MERGED_MANIFEST APP_RES_DIR [APP_ASSETS_DIR]
#       aapt v1 (Debian package aapt) compiles app (+ $EXTRA_RES) + library res against Debian's
#       framework-res.apk: R.java for the app, every library package and every other package
#       whose R the sources in $APP_SOURCES read (import P.R / P.R.x.y) into
#       TARGET/generated-sources/aapt, TARGET/resources.ap_, and Robolectric's
#       TARGET/test-classes/com/android/tools/test_config.properties
set -euo pipefail
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
cmd=$1; T=$(realpath "$2"); X="$T/aar/exploded"
shopt -s nullglob

fixup_res() {   # aapt2-only syntax found in 2020-2022 aars -> syntax aapt v1 accepts; android:lStar
                # (API 31, androidx.core >= 1.7) is not in the API 29 framework: the styleable keeps
                # the library's own lStar attr, which its R then names for both (see aapt below)
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"\/>/d'
  # aapt v1 wants @+id where a file names an id before declaring it
  find "$1" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' -o -path '*/menu*/*.xml' \) -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

explode() {     # $1 = aar, $2 = folder for its classes
  local d="$X/$(basename "$1" .aar)" j
  mkdir -p "$d"; unzip -qq -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ]; then fixup_res "$d/res"; fi
  echo "$d" >> "$T/aar/exploded.txt"
  return 0
}

case "$cmd" in
explode)
  rm -rf "$X" "$T/aar/exploded.txt" "$T/aar/manifests.txt"; mkdir -p "$X" "$T/classes" "$T/test-classes"
  : > "$T/aar/exploded.txt"
  OLD=("$T"/aar/main/{io.github.scwang90,net.gotev,com.yanzhenjie,com.trello.rxlifecycle2}.*.aar)
  if [ ${#OLD[@]} -gt 0 ]; then java -cp "$JETIFIER_CP" "$(dirname "$0")/Jetify.java" "${OLD[@]}"; fi
  for a in "$T"/aar/main/*.aar; do explode "$a" "$T/classes"; done
  for a in "$T"/aar/test/*.aar; do
    if [ ! -f "$T/aar/main/$(basename "$a")" ]; then explode "$a" "$T/test-classes"; fi
  done
  # test-only aars (androidx.test) carry Kotlin 1.9 .kotlin_module files that Kotlin 1.7 rejects
  # (the Kotlin test compile puts the tests' own module file back afterwards)
  rm -f "$T"/test-classes/META-INF/*.kotlin_module
  while read -r d; do echo "$d/AndroidManifest.xml"; done < "$T/aar/exploded.txt" | paste -sd: - > "$T/aar/manifests.txt"
  # copy-dependencies copies them again next time: no stale aar survives a version change
  rm -f "$T"/aar/main/*.aar "$T"/aar/test/*.aar
  echo "android-res: exploded $(wc -l < "$T/aar/exploded.txt") aars"
  ;;
aapt)
  MANIFEST=$(realpath "$3"); RES=$(realpath "$4"); ASSETS=${5:-}
  command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
  PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
  GEN="$T/generated-sources/aapt"
  ARGS=(-S "$RES"); FULL=(); declare -A LIBR=()
  if [ -n "${EXTRA_RES:-}" ] && [ -d "$EXTRA_RES" ]; then ARGS+=(-S "$(realpath "$EXTRA_RES")"); fi
  if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then ARGS+=(-A "$(realpath "$ASSETS")"); fi
  while read -r d; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then ARGS+=(-S "$d/res"); fi
    if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ARGS+=(-A "$d/assets"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -z "$p" ] || [ "$p" = "$PKG" ]; then continue; fi
    if [ -s "$d/R.txt" ]; then LIBR[$p]+="$d/R.txt "
    elif [ ! -f "$d/R.txt" ] && [ -d "$d/res" ]; then FULL+=("$p"); fi   # old aar without R.txt
  done < "$T/aar/exploded.txt"
  rm -rf "$GEN"; mkdir -p "$GEN" "$T/test-classes/com/android/tools"
  EXTRA=(); if [ ${#FULL[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(printf '%s\n' "${FULL[@]}" | sort -u | paste -sd: -)"); fi
  # the first -S wins: the app's res, then the libraries'
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FRAMEWORK_RES" "${ARGS[@]}" \
    -J "$GEN" --output-text-symbols "$T/aar" "${EXTRA[@]}" \
    -F "$T/resources.ap_"
  rm -f "$GEN/${PKG//.//}/Manifest.java"   # the sources hold the app's Manifest class (as they hold BuildConfig)
  # Other R classes that the sources read (their names, from the files that import P.R or write P.R.x.y),
  # with the app's ids: the app ships those resources itself.
  declare -A USED=()
  if [ -n "${APP_SOURCES:-}" ] && [ -d "$APP_SOURCES" ]; then
    while read -r p; do
      if [ "$p" = "$PKG" ] || [ "$p" = android ] || [ -f "$APP_SOURCES/${p//.//}/R.java" ]; then continue; fi
      mkdir -p "$T/aar/used"; USED[$p]="$T/aar/used/$p.txt"
      { grep -rlE "^import $p\.R;?$" "$APP_SOURCES" | xargs -r grep -ohE '\bR\.[a-z]+\.[A-Za-z0-9_]+' | sed 's/^R\.//' || true
        grep -rohE "$p\.R\.[a-z]+\.[A-Za-z0-9_]+" "$APP_SOURCES" | sed "s/^$p\.R\.//" || true
      } | tr . ' ' | sort -u > "${USED[$p]}"
    done < <(grep -rhoE '^import [a-z][A-Za-z0-9_.]*\.R;?$|\b[a-z][a-z0-9_]*(\.[a-z][A-Za-z0-9_]*)+\.R\.[a-z]+\.' "$APP_SOURCES" \
             | sed -E 's/^import //; s/\.R(;|\..*)?$//' | sort -u)
  fi
  # Each library's R class holds only the symbols of its R.txt (and the names its sources read), with
  # the ids aapt gave them (aapt's --extra-packages would copy the whole app R into every library
  # package: 2 MB each).
  for p in "${!LIBR[@]}" "${!USED[@]}"; do
    if [ -f "$GEN/${p//.//}/R.java" ]; then continue; fi
    mkdir -p "$GEN/${p//.//}"
    awk -v pkg="$p" -v used="${USED[$p]:-/dev/null}" '
      BEGIN { while ((getline l < used) > 0) { split(l, f, " "); want[f[1] " " f[2]] = 1; if (f[1] == "styleable") pre[f[2] "_"] = 1 } }
      FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); line[++m] = k
                  if ($2 == "styleable") for (q in pre) if (index($3, q) == 1) want[k] = 1
                  next }
      { want[$2 " " $3] = 1
        # a dropped framework attr (android:lStar) reads the attr of the same name that the library declares
        if ($2 == "styleable" && !(($2 " " $3) in val) && match($3, /_android_/)) {
          a = "styleable " substr($3, 1, RSTART) substr($3, RSTART + RLENGTH)
          if (a in val) { val[$2 " " $3] = val[a]; line[++m] = $2 " " $3 } } }
      END { print "/* generated by android-res.sh from the libraries R.txt, the names the sources read and aapt ids */"
            print "package " pkg ";\n\npublic final class R {"
            for (i = 1; i <= m; i++) { k = line[i]; if (!(k in want) || (k in done)) continue; done[k] = 1
              split(k, f, " "); if (!(f[1] in body)) order[++n] = f[1]
              body[f[1]] = body[f[1]] "    public static " (arr[k] ? "int[] " : "int ") f[2] " = " val[k] ";\n" }
            for (i = 1; i <= n; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
            print "}" }' "$T/aar/R.txt" ${LIBR[$p]:-} > "$GEN/${p//.//}/R.java"
  done
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$MANIFEST" "$T/resources.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
  echo "android-res: R.java for $PKG, ${#LIBR[@]} library and ${#USED[@]} other packages ($(du -sh "$GEN" | cut -f1)), resources apk $(du -h "$T/resources.ap_" | cut -f1)"
  ;;
*) echo "usage: $0 explode|aapt TARGET ..." >&2; exit 2 ;;
esac
