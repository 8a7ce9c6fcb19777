#!/bin/bash
# Checks that every Java file of src/main/java is compiled, except the ones app/pom.xml excludes,
# and that the README names each excluded file (and each Kotlin file, which the build never
# compiles) as kept out of the build.
cd "$(dirname "$0")/.."
status=0
excluded=$(sed -n 's|.*<exclude>\([^*]*\)</exclude>.*|\1|p' app/pom.xml | sed 's/??/$$/')
for file in $(cd src/main/java && git ls-files '*.java'); do
  if grep -qxF "$file" <<< "$excluded"; then
    grep -qF "$(sed 's/\$\$.*//; s/_ViewBinding//; s/\.java$//' <<< "$file")" README.md \
      || { echo "excluded but not named in README: $file"; status=1; }
    continue
  fi
  package=$(sed -n 's/^package \([^;]*\);.*/\1/p' "src/main/java/$file" | head -1)
  class="app/target/classes/${package//.//}/$(basename "$file" .java).class"
  [ -f "$class" ] || { echo "not compiled: $file"; status=1; }
done
for file in $(cd src/main/java && git ls-files '*.kt'); do
  grep -qF "$file" README.md || { echo "Kotlin file not named in README: $file"; status=1; }
done
[ $status = 0 ] && echo "check-compiled: every file of src/main/java is compiled or named in README as kept out"
exit $status
