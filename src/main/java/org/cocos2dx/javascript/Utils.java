/*
 * Builds the paths of the OBB expansion file and of its unpack folder from the context held by
 * U8SDK, as a lazily created singleton.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.u8.sdk.U8SDK;

import java.io.File;

/**
 * Where the OBB pack lives: the expansion file main.<versionCode>.<package>.obb in the shared
 * storage's Android/obb/<package> folder (hence the storage permission), unpacked into the app's
 * files folder under "obb".
 */
public class Utils {

    private static Utils instance;

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    private Context getContext() {
        return U8SDK.getInstance().getContext();
    }

    public String getObbFileName() {
        Context context = getContext();
        // If the package lookup fails, the version code stays 0 and the name becomes
        // main.0.<package>.obb.
        long versionCode = 0;
        try {
            // For example, version code 12 and package com.example.game give
            // main.12.com.example.game.obb.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "main." + versionCode + "." + context.getPackageName() + ".obb";
    }

    public String getObbFilepath() {
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getContext().getPackageName());
        return new File(obbDir, getObbFileName()).getPath();
    }

    public String getObbOutFilepath() {
        // The unpack folder lies in the app's private files folder, which needs no storage
        // permission.
        return new File(getContext().getFilesDir(), "obb").getPath();
    }

    /**
     * Returns a boxed Boolean that is never null.
     */
    public static Boolean isExist(String path) {
        return new File(path).exists();
    }
}
