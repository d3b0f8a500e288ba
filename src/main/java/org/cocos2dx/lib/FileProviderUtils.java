/*
 * Attaches a file to an Intent in the form each Android version accepts: from Android N a
 * FileProvider content Uri with temporary read, and optionally write, grants; below N a plain file
 * Uri. uriFromFile picks the Uri form and the File overload of setIntentDataAndType uses it, while
 * the Uri overload takes a Uri the caller already built.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils {
    /**
     * 从file路径获取对应的URI
     */
    public static Uri uriFromFile(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileProvider; it must match a provider
            // declared for the app and the file must lie in a path that provider shares, or
            // getUriForFile throws.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 设置 Intent 的数据和类型，在安卓N及以上通过 FileProvider 获取 Uri 并授予临时权限
     */
    public static void setIntentDataAndType(Activity activity, Intent intent, String mimeType, File file, boolean writeGrant) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = uriFromFile(activity, file); // 通过 FileProvider 获取文件 Uri
            intent.setDataAndType(fileUri, mimeType);
            // Lets the app that handles the Intent read the content Uri without holding storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予临时读权限
            if (writeGrant) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 授予临时写权限
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
    }

    public static void setIntentDataAndType(Context context, Intent intent, String mimeType, Uri fileUri, boolean writeGrant) {
        // The Uri is set unchanged on both branches and only the grant flags depend on the
        // version, so callers must pass a Uri suited to the device's version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予临时读权限
            if (writeGrant) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 授予临时写权限
            }
        } else {
            intent.setDataAndType(fileUri, mimeType);
        }
    }
}
