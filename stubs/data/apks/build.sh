#!/bin/sh
# Builds the catalogue's sample APKs (manifest only) with aapt: build.sh PACKAGE VERSION_CODE VERSION_NAME LABEL
set -e
d=$(mktemp -d)
cat > "$d/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$1" android:versionCode="$2" android:versionName="$3">
  <application android:label="$4">
    <activity android:name=".MainActivity">
      <intent-filter>
        <action android:name="android.intent.action.MAIN" />
        <category android:name="android.intent.category.LAUNCHER" />
        <category android:name="tv.zalvetra.intent.category.GAME" />
      </intent-filter>
    </activity>
  </application>
</manifest>
XML
aapt package -f -M "$d/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F "$(dirname "$0")/$1-$3.apk"
rm -rf "$d"
