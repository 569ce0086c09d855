// Stand-in for the AMap location SDK's file and permission helpers.
package app.sensor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.FileWriter;
import java.io.IOException;

public final class FileStore {
    public static void write(Object file, String text) {
        try (FileWriter out = new FileWriter(String.valueOf(file))) {
            out.write(text);
        } catch (IOException ignored) {
        }
    }

    public static boolean isCoarsePermissionOnly(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
