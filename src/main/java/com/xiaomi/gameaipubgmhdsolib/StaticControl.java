/*
 * Loads a native library once, when the class loads, and wraps its gun-type and bullet-count
 * recognition for Bitmaps. The first init call sets the state to ING and starts a background
 * thread. That thread copies the template and metadata asset directories and two JSON files into
 * the app's external files directory, records their paths, and runs the native init. The outcome
 * is posted to the main thread, where every queued listener is told success or failure. While an
 * attempt runs, later calls are queued; after success they are answered at once; after a failure
 * they start a new attempt. The identify methods pass bitmap bytes, dimensions and DyCoreUtils'
 * scene JSON to native code, along with the paths that init recorded.
 */
package com.xiaomi.gameaipubgmhdsolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gameaipubgmhdsolib.utils.AssetsHelperUtils;
import com.xiaomi.gameaipubgmhdsolib.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StaticControl {
    /**
     * Both notifySuccess and notifyFail are reached only through this handler, so queued listeners
     * are always called on the UI thread.
     */
    private final static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by the class lock, which init, notifySuccess and notifyFail all hold.
     */
    private static final List<OnInitListener> initListeners = new ArrayList<>();// 初始化监听
    private static volatile InitState initState = InitState.NONE;

    // 静态信息，按层次结构
    public static final String AI_RESOURCE_DIR = "paceheromodel";
    public static final String DTEMPLATE_DIR = "template";
    public static final String METADATA_DIR = "metadata";

    /**
     * Set by the static initializer, and checked again after native init so that success needs
     * both a loaded library and a zero result.
     */
    private static boolean sIsLoadSuccess = false;
    private static String aiPngPath = "";
    private static String jsonPath = "";
    private static String configPath = "";
    private static String sMetadataPath = "";
    /**
     * These paths stay empty until the background thread sets them, so identify calls made before
     * that point pass empty strings to native code.
     */
    private static String dTemplatePath = "";
    private static String phoneProduct = "";

    static {
        try {
            System.loadLibrary("gameaipubgmhdsolib");
            sIsLoadSuccess = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            sIsLoadSuccess = false;
        }
    }

    public static synchronized void init(Context context, OnInitListener listener) {
        // 获取手机产品
        phoneProduct = Build.PRODUCT;
        if (initState == InitState.SUCCESS) {
            if (listener != null) {
                // This immediate callback runs on the caller's thread, not through uiHandler.
                listener.success();
            }
        } else if (initState == InitState.ING) {
            if (listener != null) {
                initListeners.add(listener);
            }
        } else {
            if (listener != null) {
                initListeners.add(listener);
            }
            initState = InitState.ING;
            //这里作为子线程跑后面的逻辑
            new Thread() {
                @Override
                public void run() {
                    //从assets中读取模板和配置文件，并复制到内部存储
                    File resourceDir = context.getExternalFilesDir(AI_RESOURCE_DIR);
                    File dTemplateDir = context.getExternalFilesDir(AI_RESOURCE_DIR + "/" + DTEMPLATE_DIR);
                    File metadataDir = context.getExternalFilesDir(AI_RESOURCE_DIR + "/" + METADATA_DIR);
                    // bullet_detect_config.json ends up at jsonPath, and config.json (the
                    // imageFile variable) ends up at configPath.
                    File configFile = new File(resourceDir, "/bullet_detect_config.json");
                    File imageFile = new File(resourceDir, "/config.json");
                    try {
                        // 复制assets下的模板目录和元数据目录到内部存储
                        AssetsHelperUtils.copyAssetToInternalStorage(context, AI_RESOURCE_DIR + "/" + DTEMPLATE_DIR, dTemplateDir.getAbsolutePath());
                        AssetsHelperUtils.copyAssetToInternalStorage(context, AI_RESOURCE_DIR + "/" + METADATA_DIR, metadataDir.getAbsolutePath());
                        // The paths are recorded only after both directory copies succeed, and
                        // before the two file copies run.
                        dTemplatePath = dTemplateDir.getAbsolutePath();
                        sMetadataPath = metadataDir.getAbsolutePath();
                        jsonPath = configFile.getAbsolutePath();
                        configPath = imageFile.getAbsolutePath();
                        AssetsHelperUtils.copyFile(context, AI_RESOURCE_DIR+"/bullet_detect_config.json", jsonPath);
                        AssetsHelperUtils.copyFile(context, AI_RESOURCE_DIR+"/config.json", configPath);
                        // The native init reads sMetadataPath, so it must run after that path is
                        // set. This call also creates the DyCoreUtils instance if none exists yet.
                        int result = identifyGunInit(context);
                        uiHandler.post(() -> {
                            if (result == 0 && sIsLoadSuccess) {
                                notifySuccess();
                            } else {
                                notifyFail("jni初始化异常 initResult=" + result + "  sIsLoadSuccess=" + sIsLoadSuccess);
                            }
                        });
                    } catch (Exception | UnsatisfiedLinkError e) {
                        e.printStackTrace();
                        //在主线程制作回调
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyFail(e.toString());
                            }
                        });
                    }
                }
            }.start();
        }
    }

    public static String getPhoneProduct() {
        return phoneProduct;
    }

    //枪械枪种识别
    public static String identifyGun(Context context, Bitmap bitmap) {
        // There is no null check here, so a null bitmap throws instead of returning "".
        return gunIdentify(BitmapUtils.bitmapToByteArray(bitmap), bitmap.getWidth(), bitmap.getHeight(), DyCoreUtils.getInstance(context).getDyCoreGson());
    }

    //枪械枪种初始化
    private static int identifyGunInit(Context context) {
        // The scene passed in is the one DyCoreUtils reports at the moment init runs.
        String dyCoreGson = DyCoreUtils.getInstance(context).getDyCoreGson();
        return gunIdentifyInit(sMetadataPath, dyCoreGson);
    }

    //枪械子弹识别
    public static String identifyBulletNumber(Context context, Bitmap bitmap, GunKind kind) {
        // A null bitmap returns "" without calling native code.
        if (bitmap == null) {
            return "";
        }
        String result = detect_digits(BitmapUtils.bitmapToByteArray(bitmap), bitmap.getWidth(), bitmap.getHeight(), dTemplatePath, jsonPath, kind.getKindName(), DyCoreUtils.getInstance(context).getDyCoreGson());
        // A native "error" is mapped to "", while a null native result is returned as null.
        return Objects.equals(result, "error") ? "" : result;
    }

    public static String identifyBulletNumber(Context context, Bitmap bitmap) {
        // Defaults to BIG_GUN.
        return identifyBulletNumber(context, bitmap, GunKind.BIG_GUN);
    }

    private static synchronized void notifySuccess() {
        // The state is set before the callbacks run, so a listener that calls init from inside
        // success() gets an immediate success and does not touch the list.
        initState = InitState.SUCCESS;
        if (!initListeners.isEmpty()) {
            for (OnInitListener l : initListeners) {
                l.success();
            }
        }
        initListeners.clear();
    }

    private static synchronized void notifyFail(String msg) {
        initState = InitState.FAIL;
        // The list is copied and cleared first, so a listener that calls init from inside fail()
        // can queue itself for a new attempt without disturbing this loop.
        List<OnInitListener> failed = new ArrayList<>(initListeners);
        initListeners.clear();
        for (OnInitListener l : failed) {
            l.fail(msg);
        }
    }

    // JNI 接口
    public static native String gunIdentify(byte[] data, int width, int height, String dycore);

    /**
     * init treats a return value of 0 as success.
     */
    public static native int gunIdentifyInit(String dir, String dycore);

    public static native String detect_digits(byte[] nv21Data, int width, int height, String dTemplatePath, String jsonPath, String targetClass, String dycore);

    // 枪械类型
    public enum GunKind {
        /**
         * kindName is passed as the targetClass argument of detect_digits.
         */
        BIG_GUN("daqiang"),
        HAND_GUN("shouqiang");

        private String kindName;

        GunKind(String kindName) {
            this.kindName = kindName;
        }

        public String getKindName() {
            return kindName;
        }
    }

    // 初始化状态
    private enum InitState {
        /**
         * FAIL, like NONE, makes the next init call start a new attempt.
         */
        FAIL,//失败
        SUCCESS,//成功
        NONE,//未进行
        ING//初始化中
    }

    /**
     * A queued listener is called exactly once, on the main thread, and is then removed from the
     * queue.
     */
    public interface OnInitListener {
        void success();

        void fail(String msg);
    }

}
