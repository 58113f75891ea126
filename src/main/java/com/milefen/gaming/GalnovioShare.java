/*
 * Keeps one static WeChat API handle, made and registered by init, and reads the share image from
 * app-private storage. init must run before wxApi is used, and calling it again replaces the
 * handle.
 */
package com.milefen.gaming;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Sharing through WeChat: the app's registration and the share image that Toolbox saves.
 */
public class GalnovioShare {
    private static IWXAPI wxApi;

    public static void init(Application application, String wechatAppId) {
        wxApi = WXAPIFactory.createWXAPI(application, wechatAppId, true);
        wxApi.registerApp(wechatAppId);
    }

    /**
     * The saved share image (share/to_share.png under the files folder), or null when absent.
     */
    public static Bitmap getImgBitMap() {
        File file = new File(GameSDK.getMainContext().getFilesDir(), "share/to_share.png");
        // A new Bitmap is decoded on each call, and BitmapFactory also gives null when the file
        // can't be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
