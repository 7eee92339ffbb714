/*
 * Serves cached resources read from the app's assets. The constructor reads an optional mapping
 * file of key=name lines from the assets directory. load resolves a String key to an asset name,
 * either through that mapping or from the key itself, and reads its bytes. put and invalidate do
 * nothing, instead of throwing like ReadOnlyCache.
 */
package com.albedor.android.girders.core.cache;

import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.io.storage.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class LocalBundleCache<K> extends ReadOnlyCache<K, byte[]>
{
    @Override
    public final byte[] getIfPresent(Object obj)
    {
        return load(obj);
    }

    @Override
    public final void put(K obj, byte[] obj1)
    {
    }

    private LocalBundleCache(String assetsDir, String baseUrl, Map<String, String> localMapping)
    {
        this.assetsDir = assetsDir;
        this.baseUrl = baseUrl;
        this.localMapping = localMapping;
    }

    public LocalBundleCache(String assetsDir, String baseUrl, String localMappingFile)
            throws IOException
    {
        this(assetsDir, baseUrl, parseMapping(assetsDir, localMappingFile));
    }

    private static Map<String, String> parseMapping(String assetsDir, String localMappingFile) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(localMappingFile)) {

            String content = IoUtils.readString(FileUtils.openAsset(assetsDir
                    + "/" + localMappingFile), "UTF-8");
            // Split on the platform line separator; a leftover carriage return at a line end is
            // removed by the trim below.
            String lines[] = content.split(System.getProperty("line.separator"));
            for (String line : lines) {
                // Splitting at the last '=' lets the key contain '=': "a?x=1=b.png" maps "a?x=1"
                // to "b.png". Lines with no '=', or with '=' only at the start, are skipped.
                int eq = line.lastIndexOf('=');
                if (eq > 0) {
                    String url = line.substring(0, eq);
                    String name = line.substring(eq + 1);
                    map.put(url.trim(), name.trim());
                }
            }
        }
        return map;
    }

    public final byte[] load(Object obj) {
        if(!(obj instanceof String)) {
            throw new IllegalArgumentException("The key must be String");
        }

        String key = (String)obj;
        // Lookup order is the full key, then the key with baseUrl removed, then that stripped key
        // with every ? and & turned into _. baseUrl is applied as a regular expression. Example:
        // baseUrl "base/" and key "base/a.png?w=1&h=2" with no mapping give "a.png_w=1_h=2".
        String nm = localMapping.get(key);
        if (nm == null) {
            String img = key.replaceAll(baseUrl, "");
            nm = localMapping.get(img);
            if(nm == null) {
                nm = img.replaceAll("[\\?\\&]", "_");
            }
        }

        // Adds a separator only when neither side has one, so assetsDir "res" and that name give
        // "res/a.png_w=1_h=2".
        if ((!assetsDir.endsWith("/")) && (!nm.startsWith("/"))) {
            nm = "/" + nm;
        }

        return readAsset(assetsDir + nm);
    }


    private static byte[] readAsset(String assetPath) {
        // Returns null when the path is null, the asset is absent or reading fails; failures are
        // only logged.
        byte image[] = null;

        if (assetPath != null)
        {
            try {
                image = IoUtils.readFully(FileUtils.openAsset(assetPath));
                new StringBuilder("File '").append(assetPath).append("' loaded from assets");
            } catch (FileNotFoundException e) {
                Log.w("LocalBundleCache", "File '" + assetPath + "' not found in assets");
            } catch (IOException e) {
                Log.w("LocalBundleCache", "Error loading file '" + assetPath + "' from assets", e);
            }
        }

        return image;
    }

    @Override
    public final void invalidate(Object obj)
    {
    }

    private final String assetsDir;
    private final String baseUrl;
    private Map<String, String> localMapping;
}
