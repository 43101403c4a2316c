/*
 * Manages the on-device AI models. A shared instance from getInstance copies model .info, .dlc and
 * .pb files and .modeldir folders from the app's assets into the external models directory. It
 * then reads each .info file there into mLocalModelsMap, keyed by model name, with the local
 * config and model paths filled in. init must run before getLocalModelsMap returns anything. A
 * call to init with a monitor marks the monitor as running, and once a monitor is set, a later
 * silent init returns without rescanning. extractModel unzips a model archive on a background
 * thread and moves the model from the extracting list to the pending list; the class also reads
 * the device IMEI and the active network state.
 */
package com.xiaomi.migameservice.hotupgrade;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.monitor.base.Monitor;
import com.xiaomi.migameservice.utils.AssetsHelper;
import com.xiaomi.migameservice.utils.FileUtils;
import com.xiaomi.migameservice.utils.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hot upgrading kernel for AI models.
 */
public class HotUpgradeManager {
    public static final String TAG = "HotUpgrade";
    public static final String MODELS_ROOT_DIR = "models";
    public static final String DOWNLOAD_DIR = "downloaded_models";
    public static final String EXTRACT_DIR = "extracted_models";

    private static final boolean DISABLE_HOT_UPGRADE = true;

    private static final String UPGRADE_API_ROOT = "http://appcfg.vendor.example:8088/api/checkcfg/";
    private static HotUpgradeManager mInstance = null;

    /**
     * Maps model name to ModelInfo for each readable .info file found by init. Entries persist
     * across init calls, and a later file with the same model name replaces the earlier one.
     */
    public HashMap<String, ModelInfo> mLocalModelsMap = new HashMap<String, ModelInfo>();
    private List<ModelInfo> mDownloadingModels = new ArrayList<ModelInfo>();
    /**
     * extractModel removes a model from this list after unzipping and adds it to
     * mUpgradePendingModels; both lists are changed from the extraction thread.
     */
    private List<ModelInfo> mExtractingModels = new ArrayList<ModelInfo>();
    private List<ModelInfo> mUpgradePendingModels = new ArrayList<ModelInfo>();

    /**
     * Once set, a later init with a null monitor returns early, so a silent upgrade never rescans
     * while a monitor is attached.
     */
    private Monitor mMonitor;
    boolean isMonitorRunning = false;
    private Context mContext;

    public HotUpgradeManager(Context context) {
        mContext = context;
    }

    /**
     * The Context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static HotUpgradeManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HotUpgradeManager.class) {
                if (mInstance == null) {
                    mInstance = new HotUpgradeManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * initialize hot upgrade service; a null monitor means a silent upgrade.
     */
    public HotUpgradeManager init(Monitor monitor) {
        // A non-null monitor replaces any earlier one and always goes on to the full scan.
        if (monitor != null) {
            isMonitorRunning = true;
            mMonitor = monitor;
        } else {
            if (mMonitor != null) {
                Log.w(TAG, "Monitor is up, we cant upgrade silently now.");
                return mInstance;
            }
            Log.d(TAG, "Silent upgrade initializing.");
            isMonitorRunning = false;
        }
        final File modelsRootDir = mContext.getExternalFilesDir(MODELS_ROOT_DIR);

        HashMap<String, ModelInfo> modelInfoHashMap = new HashMap<String, ModelInfo>();
        /**
         * skip copying models from assets if model info higher than current one: model existed locally
         */
        ArrayList<String> skippedInfo = new ArrayList<String>();
        // skippedInfo holds asset .info names, and skippedModel holds the model file names those
        // infos point to; both are handed to the copy calls below.
        ArrayList<String> skippedModel = new ArrayList<String>();
        ArrayList<String> modelDirs = new ArrayList<String>();

        //collect local model info
        if (modelsRootDir.exists() && modelsRootDir.list().length > 0) {
            String[] filelist = modelsRootDir.list();
            for (String filename : filelist) {
                if (filename.endsWith(".info")) {
                    File infoFile = new File(modelsRootDir.getAbsolutePath() + File.separator + filename);
                    ModelInfo infoObj = JsonHelper.parseGSONtoObject(mContext, infoFile, ModelInfo.class);
                }
            }
        }

        //collect model files under assets
        AssetManager am = mContext.getAssets();
        String[] allFilesFromAssets = null;
        try {
            allFilesFromAssets = am.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        //asset file is too old?
        for (String filename : allFilesFromAssets) {
            if (filename.endsWith(".info")) {
                ModelInfo modelInfo = null;
                try {
                    InputStream inputStream = am.open(filename);
                    modelInfo = JsonHelper.parseGSONtoObject(mContext, inputStream, ModelInfo.class);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (modelInfo != null && modelInfoHashMap.containsKey(modelInfo.getModelName())) {//a newer local model skips the asset copy.
                    // Versions are compared as decimal integers, so a non-numeric version string
                    // makes parseInt throw NumberFormatException. For example, an asset at "3"
                    // against a local "5" skips the asset's info and model file, while equal
                    // versions are still copied.
                    int currentVer = Integer.parseInt(modelInfoHashMap.get(modelInfo.getModelName()).getVersion());
                    int assetVer = Integer.parseInt(modelInfo.getVersion());
                    if (assetVer < currentVer) {
                        skippedInfo.add(filename);
                        skippedModel.add(modelInfo.getFilename());
                        Log.d(TAG, "newer model existed: " + modelInfo.getModelName() + " with ver=" + currentVer);
                    }
                }
            } else if (filename.endsWith(".modeldir")) {
                //searching for modeldir for model folder config
                modelDirs.add(filename);
            }
        }

        for (String info : skippedInfo) {
            Log.i(TAG, info + " skipped copyAssets.");
        }
        for (String modelFile : skippedModel) {
            Log.i(TAG, modelFile + " skipped copyAssets.");
        }

        // Each copy pass takes a suffix plus the matching skip list; .dlc and .pb share
        // skippedModel because it holds the model file names given in the skipped infos.
        AssetsHelper assetsHelper = AssetsHelper.getInstance();
        //copy info files from assets
        assetsHelper.copyAssets(mContext.getAssets(), modelsRootDir.getAbsolutePath(), ".info", skippedInfo);
        //copy dlc files from assets
        assetsHelper.copyAssets(mContext.getAssets(), modelsRootDir.getAbsolutePath(), ".dlc", skippedModel);
        //copy pb files from assets
        assetsHelper.copyAssets(mContext.getAssets(), modelsRootDir.getAbsolutePath(), ".pb", skippedModel);

        //fill in modeldir model transferring.
        for (String modelDir : modelDirs) {
            // Each .modeldir asset name found above is handed to copyAssetsDir with the models
            // directory as the target.
            assetsHelper.copyAssetsDir(am, modelDir, modelsRootDir.getAbsolutePath());
        }

        //collect model info after upgrade, fill in model location info
        for (String filename : modelsRootDir.list()) {
            if (filename.endsWith(".info")) {
                File infoFile = new File(modelsRootDir.getAbsolutePath() + File.separator + filename);
                ModelInfo infoObj = JsonHelper.parseGSONtoObject(mContext, infoFile, ModelInfo.class);
                // A parse failure gives null; that file is skipped and the remaining models load.
                if (infoObj == null) {
                    Log.w(TAG, "skip unreadable model info: " + filename);
                    continue;
                }
                infoObj.setLocalConfigPath(infoFile.getAbsolutePath());
                //get model file path
                String modelFilePath = infoFile.getParent() + "/" + infoObj.getFilename();
                Log.d(TAG, "filepath=" + modelFilePath);
                // The model file is expected beside its .info: models/foo.info naming foo.dlc
                // gives models/foo.dlc as the local model path.
                infoObj.setLocalModelPath(modelFilePath);
                // put replaces any earlier entry with the same model name, including one from a
                // previous init.
                mLocalModelsMap.put(infoObj.getModelName(), infoObj);
            }
        }

        collectUpgradePendingModels();

        // Returns this so the call can be chained after getInstance.
        return this;
    }

    public HashMap<String, ModelInfo> getLocalModelsMap() {
        return mLocalModelsMap;
    }

    public void checkAllModels() {
    }

    public void checkModelUpgrade(ModelInfo model) {
    }

    /**
     * Turns a server reply code into a log label: 100 gives already_latest, and any unlisted code,
     * such as 404, gives unknown.
     */
    private String repCodeToString(int code) {
        String result;
        switch (code) {
            case 0:
                result = "success(need_update)";
                break;
            case 100:
                result = "already_latest";
                break;
            case 601:
                result = "internal_error";
                break;
            case 602:

                result = "params_error";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    public void collectUpgradePendingModels() {
    }

    /**
     * apply upgrade pending models; hot upgrade is disabled, so nothing is applied.
     */
    public ArrayList<String> updateModels() {
        // Each call gets a new empty list, and the pending models are not read.
        ArrayList<String> updatedModels = new ArrayList<String>();

        Log.v(TAG, "No pending model to apply.");
        return updatedModels;
    }

    public void downloadModel(ModelInfo model) {
        Log.d(TAG, "downloading model from url: " + model.getRemoteUrl());
    }

    public void extractModel(final ModelInfo modelInfo) {
        // The target directory is resolved on the caller's thread before the worker starts, and
        // the archive read is modelInfo's current local model path.
        final String extractingDirPath = mContext.getExternalFilesDir(EXTRACT_DIR).getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If unzipping throws, the model stays in mExtractingModels and never reaches
                    // the pending list; the exception is only printed.
                    List<String> extractedFiles = FileUtils.UnZipFolder(modelInfo.getLocalModelPath(), extractingDirPath);
                    mExtractingModels.remove(modelInfo);
                    // When several .info or .dlc files are extracted, the last one listed wins;
                    // with no .dlc, the model path still points at the archive.
                    for (String filePath : extractedFiles) {
                        if (filePath.endsWith(".info")) {
                            Log.d(TAG, "extracted info: " + filePath);
                            modelInfo.setLocalConfigPath(filePath);
                        } else if (filePath.endsWith(".dlc")) {
                            Log.d(TAG, "extracted dlc: " + filePath);
                            modelInfo.setLocalModelPath(filePath);
                        }
                    }
                    mUpgradePendingModels.add(modelInfo);
                    Log.d(TAG, "model(" + modelInfo.getModelName() + ") is ready to upgrade.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * get device IMEI for identity
     */
    public String getImeiStr() {
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 is tried first, and slot 1 only on multi-SIM devices when slot 0 gave null or
        // empty, so a single-SIM device can get null back.
        imei = telephonyManager.getImei(0);
        if (TextUtils.isEmpty(imei) && telephonyManager.getPhoneCount() > 1) {
            imei = telephonyManager.getImei(1);
        }
        return imei;
    }

    /**
     * get current active newtwork info
     */
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * check current network status: connected?
     */
    public boolean isConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // Returns false both when there is no active network and when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True after an init with a monitor; false after a silent init that ran to the end.
     */
    public boolean isMonitorRunning(){
        return isMonitorRunning;
    }
}
