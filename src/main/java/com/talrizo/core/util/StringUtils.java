package com.talrizo.core.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Objects, lists and maps kept as JSON files under the app's files dir, one file per key, and
 * small file helpers.
 */
public class StringUtils {

    private static File cacheFile(Context context, String key) {
        return new File(new File(context.getFilesDir(), "objects"), key);
    }

    /** Writes the object as JSON under the key; a null object deletes the file. */
    public static synchronized void save(Context context, String key, Object object) {
        File file = cacheFile(context, key);
        if (object == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(JsonUtils.toJson(object));
        } catch (IOException e) {
            ErrorHandler.logError("save " + key, e);
        }
    }

    /** Null when nothing was saved under the key or it can't be read. */
    public static <T> T loadObject(Context context, String key, Class<T> clazz) {
        return load(context, key, clazz);
    }

    public static <T> List<T> loadList(Context context, String key, Class<T> clazz) {
        return load(context, key, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static <K, V> Map<K, V> loadMap(Context context, String key, Class<K> keyClass, Class<V> valueClass) {
        return load(context, key, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

    private static synchronized <T> T load(Context context, String key, Type type) {
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            StringBuilder json = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                json.append(buffer, 0, n);
            }
            return JsonUtils.fromJson(json.toString(), type);
        } catch (IOException e) {
            return null;
        }
    }

    /** A usable path: not null and not blank. */
    public static boolean isValid(String path) {
        return path != null && path.trim().length() > 0;
    }

    public static boolean fileExists(String path) {
        return isValid(path) && new File(path).exists();
    }

    /** Copies the asset to dir/assetPath. */
    public static void copyAssetToDir(Context context, File dir, String assetPath) {
        File target = new File(dir, assetPath);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            ErrorHandler.logError("copy asset " + assetPath, e);
        }
    }

    /** Deletes the file, or everything inside the folder, except the names kept (null keeps none). */
    public static void deleteAllFilesExcept(File file, Collection<String> keep) {
        if (file == null || (keep != null && keep.contains(file.getName()))) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFilesExcept(child, keep);
                if (child.isDirectory() && (keep == null || !keep.contains(child.getName()))) {
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /** A file:// Uri as a content:// Uri of the app's file provider, which other apps may open. */
    public static Uri toContentUri(Context context, Uri uri) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", new File(uri.getPath()));
    }
}
