#!/bin/bash
# Unpacks each copied AAR into target/aar/<name>/ and its classes (classes.jar, libs/*.jar) into
# target/classes, so that this module's jar holds every AAR's classes.
target="$1"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing in META-INF
  done
done
exit 0
