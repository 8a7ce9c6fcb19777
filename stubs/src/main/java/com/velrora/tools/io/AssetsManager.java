/*
 * Stand-in for the Velrora AR SDK's asset tool (the SDK is not served): copies the app's assets
 * into a folder of the app's files, where the engine loads them by path.
 */
package com.velrora.tools.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AssetsManager {

    private static final Map<String, String> extracted = new HashMap<>();

    /** The path of an extracted asset, or null when it has not been extracted. */
    public static synchronized String getAssetPath(String name) {
        String path = extracted.get(name);
        return path != null && new File(path).isFile() ? path : null;
    }

    public static String getAssetPath(Context context, String name) {
        String path = getAssetPath(name);
        if (path != null) return path;
        File file = new File(folder(context), name);
        return file.isFile() ? file.getPath() : null;
    }

    /** Extracts the app's assets, leaving out the system's that the app's asset list also holds. */
    public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
        String[] system = Resources.getSystem().getAssets().list("");
        AssetManager assets = context.getAssets();
        for (String name : assets.list("")) {
            if (!Arrays.asList(system).contains(name)) extract(assets, name, folder(context), overwrite);
        }
    }

    private static File folder(Context context) {
        return new File(context.getFilesDir(), "velrora-assets");
    }

    private static void extract(AssetManager assets, String path, File folder, boolean overwrite) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            for (String child : children) extract(assets, path + "/" + child, folder, overwrite);
            return;
        }
        File target = new File(folder, path);
        if (overwrite || !target.isFile()) {
            InputStream in;
            try {
                in = assets.open(path);
            } catch (FileNotFoundException emptyFolder) {
                return;
            }
            target.getParentFile().mkdirs();
            try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = source.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        synchronized (AssetsManager.class) {
            extracted.put(path, target.getPath());
        }
    }
}
