/*
 * Decides whether a companion app, identified by a fixed package name, is ready for use, and
 * offers to install or remove it when it is not. ensureReady returns true only when that app is
 * installed and its version code is in range; otherwise it shows a TipDialog and finishes
 * TransparencyActivity's live instance. The install button copies an APK bundled in assets into
 * the app's files directory on a worker thread and opens the system installer on it. The
 * out-of-range button opens the system uninstall screen instead. deleteApk removes the copied file
 * afterwards.
 */
package com.weldatra.paysdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.dialog.TipDialog;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.PackageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ControlInstallUtils {
    // Kept in the app's private files, so no other app can swap it before the installer reads it.
    private static final String apkName = "mchcontrol.apk";

    /**
     * Does nothing when no copy exists, because deleteRecursive checks exists() before anything
     * else.
     */
    public static void deleteApk(Context context) {
        deleteRecursive(new File(context.getFilesDir(), apkName));
    }

    // Deletes files; directories are only walked, not removed themselves.
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();

                for(int index = 0; index < children.length; ++index) {
                    File child = children[index];
                    deleteRecursive(child);
                }
            }
        }
    }

    /**
     * Every false path finishes the TransparencyActivity instance, including the null-context
     * path, where no dialog can be shown.
     */
    public static boolean ensureReady(final Context context) {
        if (context == null) {
            closeTransparencyActivity();
            return false;
        } else if (!isAgreeAppInstalled(context)) {
            // The dialog button runs the copy off the UI thread, because reading the asset and
            // writing the file are blocking I/O.
            TipDialog.create(context, "提示", "为了提供更好游戏体验，请先安装星河账号中心", context.getApplicationContext(), "去安装", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installInBackground(context);
                }
            }).show();
            closeTransparencyActivity();
            return false;
        } else if (isVersionUnsupported(context)) {
            // An installed but out-of-range version is never upgraded in place. Confirming opens
            // the uninstall screen, and a later ensureReady call then takes the not-installed
            // branch and offers the bundled APK.
            TipDialog.create(context, "提示", "为了提供更好游戏体验，请先安装星河账号中心", context.getApplicationContext(), "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninstallAgreeApp(context);
                }
            }).show();
            closeTransparencyActivity();
            return false;
        } else {
            return true;
        }
    }

    private static void closeTransparencyActivity() {
        // The static instance may be null or already finishing, so finish is called only when it
        // is live.
        if (TransparencyActivity.instance != null && !TransparencyActivity.instance.isFinishing()) {
            TransparencyActivity.instance.finish();
        }

    }

    public static boolean copyAndInstallApk(Context context) {
        // The copy is written to the same path that deleteApk later removes.
        return canCopyApk(context) && copyApkFromAssets(context, "mchcontrol", new File(context.getFilesDir(), apkName).getAbsolutePath());
    }

    public static boolean isAgreeAppInstalled(Context context) {
        try {
            // Any ApplicationInfo counts as installed. NameNotFoundException is the normal sign
            // that the app is absent, and it falls through to false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("app.webchat.payments.agree", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }

        return false;
    }

    private static boolean copyApkFromAssets(Context context, String fileName, String apk) {
        try {
            LogUtil.info("ControlInstallUtils", "fun#copyApkFromAssets#fileName:" + fileName + ", apk:" + apk);
            // The asset is read as the name plus ".apk". Both streams close through
            // try-with-resources before the installer starts, so the file is complete when the
            // installer reads it.
            try (InputStream in = context.getAssets().open(fileName + ".apk");
                 FileOutputStream out = new FileOutputStream(new File(apk))) {
                byte[] buffer = new byte[1024];

                int read;
                // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
                // asset is written as 1024, 1024, then 452 bytes.
                while((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apk));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                new File(apk).setReadable(true, false); // the installer reads the private copy
                intent.setDataAndType(Uri.parse("file://" + apk), "application/vnd.android.package-archive");
                // NEW_TASK is added only on this branch. On the N+ branch, setFlags replaces all
                // flags with just the read grant.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when opening the asset or writing the file throws.
        return false;
    }

    private static boolean canCopyApk(Context context) {
        return true;
    }

    // Supported versions of the companion app are 4 to 1000.
    private static boolean isVersionUnsupported(Context context) {
        try {
            int versionCode = PackageUtils.getVersionCode(context, "app.webchat.payments.agree");
            // Worked values: a version code of 3 or 1001 is unsupported, while 4 and 1000 pass.
            return 4 > versionCode || versionCode > 1000;
        } catch (Exception e) {
            // Any failure while reading the version, including an absent package, is treated as
            // unsupported.
            return true;
        }
    }

    private static void installInBackground(final Context context) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The boolean result is dropped, so a failed copy simply leaves no installer open.
                copyAndInstallApk(context);
            }
        })).start();
    }

    private static void uninstallAgreeApp(Context context) {
        // A null context skips the uninstall screen silently.
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DELETE");
            intent.setData(Uri.parse("package:app.webchat.payments.agree"));
            context.startActivity(intent);
        }
    }
}
