package sk.obdevik.pad.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import sk.lantemex.ImageProvider;

/**
 * The application: holds the context and the one ImageProvider, with a memory and a disk cache.
 */
public class App extends Application {

    private static App instance;
    private static ImageProvider imageProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        imageProvider = new ImageProvider();
        imageProvider.setMemoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8));
        try {
            imageProvider.setDiskCacheSize(10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static ImageProvider getImageProvider() {
        return imageProvider;
    }

    /**
     * The manifest's versionCode, or 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Converts dp to pixels by the display density.
     */
    public static float toDp(int dp) {
        return dp * instance.getResources().getDisplayMetrics().density;
    }
}
