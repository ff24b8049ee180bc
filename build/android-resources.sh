#!/usr/bin/env bash
# Does for this Maven build what the Android Gradle plugin would: puts the classes of the AARs on
# the class paths, links the app's resources with theirs through Debian's aapt into the R classes
# and the resources apk that Robolectric reads, and writes BuildConfig from the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/android
manifest=src/main/AndroidManifest.xml
mkdir -p $out/classes $out/test-classes/com/android/tools $gen

unpack() {
    for aar in $out/$1/*.aar; do
        unzip -qo "$aar" -d "${aar%.aar}"
        unzip -qo "${aar%.aar}/classes.jar" -d $out/$2
    done
}
unpack aar classes
unpack aar-test test-classes

attr() { sed -n "s/.*$1=\"\([^\"]*\)\".*/\1/p" "$2" | head -n 1; }

res=() packages=()
for dir in $out/aar/*/; do
    if [ -d "$dir/res" ]; then
        # aapt 1 knows ids declared as <item type="id">, not the newer <id> tag.
        sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values/values.xml
        res+=(-S "$dir/res")
        packages+=("$(attr package "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M $manifest -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

package=$(attr package $manifest)
cat > $gen/${package//.//}/BuildConfig.java <<JAVA
package $package;

public final class BuildConfig {
    public static final String APPLICATION_ID = "$package";
    public static final int VERSION_CODE = $(attr android:versionCode $manifest);
    public static final String VERSION_NAME = "$(attr android:versionName $manifest)";
}
JAVA

cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=$package
PROPS
