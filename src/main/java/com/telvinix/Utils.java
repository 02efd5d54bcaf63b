/*
 * Static helpers used across the library: resource lookups by name that return empty values when a
 * resource is missing, copying an asset into a directory, reading a config element's param
 * children into a map, and the device identifiers.
 */
package com.telvinix;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Utils {
    private Utils() {
    }

    /**
     * @return the application's string resource of this name, or "" when there is none
     */
    public static String getStringResource(Context context, String name) {
        // getIdentifier returns 0 when no string of that name exists, which is why 0 is mapped to
        // "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * @return the id of the application's drawable of this name, or 0 when there is none
     */
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Copies the asset of this name to dir/name.
     */
    public static void unpackAssetsFile(String name, Context context, File dir) throws IOException {
        // The name may contain subdirectories; mkdirs creates any that are missing, and an
        // existing target file is overwritten.
        File target = new File(dir, name);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * @return the node's {@code <param name="…" value="…"/>} children as a map
     */
    public static Map<String, String> parametersFromXmlNode(Node node) {
        // Example: <a><param name="key" value="abc"/><param name="x"/></a> gives {key=abc}; the
        // param without a value is skipped, and a repeated name keeps its last value.
        Map<String, String> parameters = new HashMap<String, String>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);
            // Text nodes such as the whitespace between elements have no attributes, so the null
            // check skips them.
            NamedNodeMap attributes = child.getAttributes();
            if ("param".equals(child.getNodeName()) && attributes != null) {
                Node name = attributes.getNamedItem("name");
                Node value = attributes.getNamedItem("value");
                if (name != null && value != null) {
                    parameters.put(name.getNodeValue(), value.getNodeValue());
                }
            }
        }
        return parameters;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }
}
