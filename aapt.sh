# Run by Maven (generate-sources): unpacks the AARs copied to target/aar, puts their classes into
# target/classes, and compiles their res/ with src/main/res by Debian's aapt into R.java (target/gen)
# and target/res.apk, which test_config.properties names for Robolectric.
set -e
T=target
res= pk=
for a in $T/aar/*.aar; do
	d=${a%.aar}
	rm -rf $d && unzip -qo $a -d $d
	[ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
	if [ -d $d/res ]; then
		find $d/res -name '*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/g' \
			-e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
		find $d/res -path '*/layout*' -name '*.xml' | xargs -r sed -i 's/"@id\//"@+id\//g'
		res="$res -S $d/res"
	fi
	pk="$pk $(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
pk=$(echo $pk | tr ' ' '\n' | sort -u | paste -sd:)
mkdir -p $T/gen $T/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages $pk -J $T/gen -F $T/res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
	"$PWD/$T/res.apk" > $T/classes/com/android/tools/test_config.properties
