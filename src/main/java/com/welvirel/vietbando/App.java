/*
 * Sets up process-wide state when the application starts: the map SDK with its access token, a
 * storage folder, an image loader rooted in that folder, the default Realm configuration and a
 * Totp built from a resource key. Results live in public static fields that other code reads, so
 * they are null until onCreate has run.
 */
package com.welvirel.vietbando;

import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.welvirel.vietbando.dbs.Migration;
import com.welvirel.vietbando.otp.Totp;
import com.welvirel.vietbando.utils.image.ImageLoader;
import com.vietbando.vietbandosdk.Vietbando;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

public class App extends MultiDexApplication {

    public static ImageLoader imageLoader;
    public static String folder;
    public static Totp totp;

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
        Vietbando.getInstance(getApplicationContext(), getString(R.string.access_token));
        initAppFolder();
        // Must come after initAppFolder, because the loader is handed App.folder, which is still
        // null before that call.
        App.imageLoader = new ImageLoader(getApplicationContext(), App.folder);
        Realm.init(getApplicationContext());
        // Realm uses this file name at schema version 4; a stored file with a lower version is
        // passed through Migration before it is opened.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("localrealm.localRealm")
                .migration(new Migration())
                .schemaVersion(4)
                .build();
        Realm.setDefaultConfiguration(realmConfig);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        totp = new Totp(getString(R.string.totp_key));
    }

    /**
     * Prefers the app's private data directory; if the package lookup throws, it uses the external
     * cache directory when that exists, otherwise the internal cache.
     */
    private void initAppFolder(){
        PackageManager manager = getPackageManager();
        String packageName = getPackageName();

        try {
            App.folder = manager.getPackageInfo(packageName, 0).applicationInfo.dataDir;
        }catch (PackageManager.NameNotFoundException e){
            Log.w("TEST", "Error Package name not found ", e);
            File external = getExternalCacheDir();
            if(external != null && external.exists())
                App.folder = external.getAbsolutePath();
            else
                App.folder = getCacheDir().getAbsolutePath();
        }
        // The trailing separator lets callers append a file name directly, without adding their
        // own slash.
        App.folder += File.separator;
    }

}
