# Unpacks the library AARs and runs aapt: R.java for the app and every library package, and the
# resource apk (with src/main/assets) that Robolectric loads. Run by mvn in generate-sources.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
RES="-S src/main/res"; PKGS=""
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
  for j in $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
done
for a in $T/test-aar/*.aar; do
  if [ -f $a ]; then d=$T/aar-x/test-$(basename $a .aar); rm -rf $d
    unzip -qo $a classes.jar -d $d; unzip -qo $d/classes.jar -d $T/test-classes; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${PKGS#:}" -F $T/resources.ap_
