#!/bin/sh
# Run by pom.xml (generate-sources): unpacks the AARs that copy-dependencies put in target/aar/,
# puts their classes on the class paths and links the resources with aapt.
set -e
cd "$(dirname "$0")"
T=target
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-aar-classes
  mkdir -p $out
  for a in $T/aar/$kind/*.aar; do
    if [ ! -f "$a" ]; then continue; fi
    d=$T/aar-x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
  done
done
x=$T/aar-x/com.android.support
mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S $x.appcompat-v7-28.0.0/res -S $x.coordinatorlayout-28.0.0/res -S $x.support-compat-28.0.0/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F $T/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
