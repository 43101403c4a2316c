/*
 * Keeps one shared registry of Worker objects, each pairing a Classifier with a ModelInfo and a
 * game tag. initModelSet fills a static table from game key to model names, choosing variants by
 * the product that BasePlatformApi reports. Either init method then builds workers into mWorkers:
 * one takes model descriptions from HotUpgradeManager, the other reads them from a pipeline
 * directory on external storage. open registers a per-game result Handler and starts that game's
 * workers, and close removes the Handler and stops them; both push any updated models from
 * HotUpgradeManager into ready workers. An init call must come before open, close or
 * tryApplyNewModels, because init sets the Application context those paths use.
 */
package com.xiaomi.migameservice.ml;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.ml.npe.NPEImageClassifier;
import com.xiaomi.migameservice.ml.npe.NPENumberClassifier;
import com.xiaomi.migameservice.ml.npe.NPEObjectDetectionClassifier;
import com.xiaomi.migameservice.ml.npe.NPETextDetector;
import com.xiaomi.migameservice.ml.phash.PhashObjectDetectionClassifier;
import com.xiaomi.migameservice.ml.phash.PhashRegionRecognizeClassifier;
import com.xiaomi.migameservice.ml.phash.PhashSkillsRecognizeClassifier;
import com.xiaomi.migameservice.protocol.Pipeline;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.JsonHelper;
import com.xiaomi.platform.BasePlatformApi;
import com.xiaomi.platform.base.ConstantsBaseImpl;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Obtained only through getInstance, so every caller shares the same workers, model table and
 * result handlers.
 */
public class WorkerFarm {
    public static final String TAG = "WorkerFarm";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WorkerFarm mInstance;

    /**
     * Several constants below hold the same string, for example this one and WZRY_RGB_MODEL_NAME,
     * so they name one model and one entry in mLocalModelsMap and mapGameModels lists.
     */
    public static final String FORTNITE_NUMBER_MODEL_NAME = "multi_digits_recognizer_rgb";

    public static final String WZRY_BIN_MODEL_NAME = "multi_digits_recognizer_bin";
    public static final String WZRY_RGB_MODEL_NAME = "multi_digits_recognizer_rgb";
    public static final String WZRY_SKIN_MODEL_NAME = "skin_classifier";
    public static final String WZRY_PHASH_OD_MODEL_NAME = "phash_kpl_object_detection";
    public static final String WZRY_PHASH_OD_MODEL_NAME_CETUS = "phash_kpl_object_detection_cetus";
    public static final String WZRY_PHASH_OD_MODEL_NAME_ENUMA = "phash_kpl_object_detection_enuma";
    public static final String WZRY_PHASH_OD_MODEL_NAME_LMI = "phash_kpl_object_detection_lmi";
    public static final String WZRY_PHASH_OD_MODEL_NAME_PRODUCT_2160_1916 = "phash_kpl_object_detection_product_2160_1916";
    public static final String WZRY_PHASH_OD_MODEL_NAME_PRODUCT_2670_1200 = "phash_kpl_object_detection_product_2670_1200";
    public static final String WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME = "phash_region_recognize";
    public static final String WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME = "phash_kpl_skills_recognize";
    public static final String WZRY_OD_MODEL_NAME = "object_detection_classifier";
    public static final String WZRY_REGION_MODEL_NAME = "region_classifier";

    public static final String FRXT_BIN_NUM_MODEL_NAME = "multi_digits_recognizer_bin";
    public static final String FRXT_RGB_NUM_MODEL_NAME = "multi_digits_recognizer_rgb";
    public static final String FRXY_OD_MODEL_NAME = "object_detection_classifier";
    public static final String FRXY_REGION_MODEL_NAME = "region_classifier";
    public static final String FRXY_PHASH_OD_MODEL_NAME = "phash_frxy_object_detection";

    public static final String PUBG_TD_MODEL_NAME = "cjzc_text_detector";
    public static final String PUBG_TD_LT_MODEL_NAME = "cjzc_text_detector_lt";
    public static final String PUBG_NUMBER_MODEL_NAME = "pubg_number_classifier";
    public static final String PUBG_AUDIO_MODEL_NAME = "gunshot_recognizer";
    public static final String PUBG_REGION_MODEL_NAME = "region_classifier";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME = "phash_region_recognize";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_CETUS = "phash_region_recognize_cetus";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_NW = "phash_region_recognize_nw";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_aa095 = "phash_region_recognize_aa095";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_PRODUCT_2160_1916 = "phash_region_recognize_product_2160_1916";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_PRODUCT_2670_1200 = "phash_region_recognize_product_2670_1200";
    public static final String PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_PRODUCT_2712_1220 = "phash_region_recognize_product_2712_1220";
    public static final String PUBG_GLOBAL_TD_MODEL_NAME = "pubg_global_text_detector";

    public static final String DEMO_RECORD_HOTWORD_DETECTOR = "xiao_sha_record";

    /**
     * The model type values are matched against ModelInfo.getModelType() in getMatchedClassifier
     * and are separate from model names, even where a string such as "object_detection_classifier"
     * appears in both sets.
     */
    public static final String MODEL_TYPE_IMAGE_CLASSIFIER = "image_classifier";
    public static final String MODEL_TYPE_OBJECT_DETECTION_CLASSIFIER = "object_detection_classifier";
    public static final String MODEL_TYPE_TEXT_DETECTOR = "text_detector";
    public static final String MODEL_TYPE_NUMBER_CLASSIFIER = "number_classifier";
    public static final String MODEL_TYPE_BAIDU_WAKEUP_CLASSIFIER = "baidu_wakeup";
    public static final String MODEL_TYPE_POCKETSPHINX_CLASSIFIER = "pocketsphinx";
    public static final String MODEL_TYPE_SNOWBOY_CLASSIFIER = "snowboy";
    public static final String MODEL_TYPE_PHASH_OBJECT_DETECTION = "phash_object_detection";
    public static final String MODEL_TYPE_PHASH_REGION_RECOGNIZE = "phash_region_recognize";
    public static final String MODEL_TYPE_PHASH_SKILLS_RECOGNIZE = "phash_skills_recognize";

    /**
     * Maps a game key to the ordered model names assembleWorkers builds workers for; being static,
     * it is shared by every instance and rebuilt by resetModelSet.
     */
    private static final HashMap<String, String[]> mapGameModels = new HashMap<>();

    private Application mAppContext;

    /**
     * Keyed by Worker.getName(), so a later worker with the same name replaces the earlier one;
     * the concurrent map lets open and close iterate its keys while other threads read it.
     */
    private ConcurrentHashMap<String, Worker> mWorkers = new ConcurrentHashMap<>();

    /**
     * Model name to ModelInfo, replaced by each init call with the map HotUpgradeManager returns;
     * tryApplyNewModels reads it without refetching.
     */
    private HashMap<String, ModelInfo> mLocalModelsMap = new HashMap<>();

    /**
     * Game to the Handler that open registered; close removes the entry and getBossHandler reads
     * it.
     */
    private HashMap<String, Handler> mapResultHandlers = new HashMap<>();
    
    /**
     * Building the game-to-model table here means it reflects the product and debug flag seen at
     * first use, until resetModelSet is called.
     */
    private WorkerFarm() {
        initModelSet();
    }

    private void initModelSet() {
        // Clearing first leaves only the keys written below, so a rerun through resetModelSet
        // drops anything added earlier.
        mapGameModels.clear();

        // The debug flag swaps the first model of the two lists here for the NPE object-detection
        // and region models; every other entry matches the non-debug lists.
        if (I19tDebug.DEBUG_USE_OD_MODEL) {
            mapGameModels.put("kpl",
                    new String[] { WZRY_OD_MODEL_NAME,
                            WZRY_REGION_MODEL_NAME,
                            WZRY_RGB_MODEL_NAME,
                            WZRY_BIN_MODEL_NAME,
                            WZRY_SKIN_MODEL_NAME,
                            WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                            WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
            mapGameModels.put("frxy",
                    new String[] { FRXY_OD_MODEL_NAME,
                            FRXT_RGB_NUM_MODEL_NAME,
                            FRXT_BIN_NUM_MODEL_NAME,
                            FRXY_REGION_MODEL_NAME });
        } else {
            // Branch order matters: the plain product-name checks run first, so a product listed
            // there never reaches the set lookups further down.
            if ("cetus".equals(BasePlatformApi.getProduct())
                    || "argo".equals(BasePlatformApi.getProduct())) {
                mapGameModels.put("kpl",
                        new String[] { WZRY_PHASH_OD_MODEL_NAME_CETUS,
                                WZRY_REGION_MODEL_NAME,
                                WZRY_RGB_MODEL_NAME,
                                WZRY_BIN_MODEL_NAME,
                                WZRY_SKIN_MODEL_NAME,
                                WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                                WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
            } else if ("enuma".equals(BasePlatformApi.getProduct())
                        || "elish".equals(BasePlatformApi.getProduct())
                        || "nabu".equals(BasePlatformApi.getProduct())) {
                mapGameModels.put("kpl",
                        new String[] { WZRY_PHASH_OD_MODEL_NAME_ENUMA,
                                WZRY_REGION_MODEL_NAME,
                                WZRY_RGB_MODEL_NAME,
                                WZRY_BIN_MODEL_NAME,
                                WZRY_SKIN_MODEL_NAME,
                                WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                                WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
            } else {
                // This set is checked against getProduct(), while the next two sets are checked
                // against getProductWithEncryption(), so the sets must hold values in those
                // matching forms.
                if (ConstantsBaseImpl.PRODUCTS_2400.contains(BasePlatformApi.getProduct())) {
                    mapGameModels.put("kpl",
                        new String[] { WZRY_PHASH_OD_MODEL_NAME_LMI,
                            WZRY_REGION_MODEL_NAME,
                            WZRY_RGB_MODEL_NAME,
                            WZRY_BIN_MODEL_NAME,
                            WZRY_SKIN_MODEL_NAME,
                            WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                            WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
                } else if(ConstantsBaseImpl.PRODUCTS_1916_2160.contains(BasePlatformApi.getProductWithEncryption())){
                    mapGameModels.put("kpl",
                        new String[] { WZRY_PHASH_OD_MODEL_NAME_PRODUCT_2160_1916,
                            WZRY_REGION_MODEL_NAME,
                            WZRY_RGB_MODEL_NAME,
                            WZRY_BIN_MODEL_NAME,
                            WZRY_SKIN_MODEL_NAME,
                            WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                            WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
                } else if(ConstantsBaseImpl.PRODUCTS_2670_1200.contains(BasePlatformApi.getProductWithEncryption())){
                    mapGameModels.put("kpl",
                        new String[] { WZRY_PHASH_OD_MODEL_NAME_PRODUCT_2670_1200,
                            WZRY_REGION_MODEL_NAME,
                            WZRY_RGB_MODEL_NAME,
                            WZRY_BIN_MODEL_NAME,
                            WZRY_SKIN_MODEL_NAME,
                            WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                            WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
                } else {
                    // Any product not caught above gets the base object-detection model; the other
                    // six names are identical in every list for this key.
                    mapGameModels.put("kpl",
                            new String[] { WZRY_PHASH_OD_MODEL_NAME,
                                    WZRY_REGION_MODEL_NAME,
                                    WZRY_RGB_MODEL_NAME,
                                    WZRY_BIN_MODEL_NAME,
                                    WZRY_SKIN_MODEL_NAME,
                                    WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME,
                                    WZRY_PHASH_SKILLS_RECOGNIZE_MODEL_NAME });
                }
            }
            // Outside debug mode this list is the same for every product.
            mapGameModels.put("frxy",
                    new String[] { FRXY_PHASH_OD_MODEL_NAME,
                            FRXT_RGB_NUM_MODEL_NAME,
                            FRXT_BIN_NUM_MODEL_NAME,
                            FRXY_REGION_MODEL_NAME });
        }

        // This choice ignores the debug flag; all six-entry lists here share their first five
        // names and differ only in the region-recognize model at the end.
        if ("cetus".equals(BasePlatformApi.getProduct())
                || "argo".equals(BasePlatformApi.getProduct())
                || "enuma".equals(BasePlatformApi.getProduct())
                || "elish".equals(BasePlatformApi.getProduct())
                || "nabu".equals(BasePlatformApi.getProduct())) {
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_CETUS });
        } else if("aa0951abeba4d5627d368a79d600e35c".equals(BasePlatformApi.getProductWithEncryption())){
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_aa095 });
        } else if(ConstantsBaseImpl.PRODUCTS_1916_2160.contains(BasePlatformApi.getProductWithEncryption())){
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_PRODUCT_2160_1916 });
        } else if("b9e9b1c81952df5267e34cd2b9e05324".equals(BasePlatformApi.getProductWithEncryption())){
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_NW });
        } else if(ConstantsBaseImpl.PRODUCTS_2670_1200.contains(BasePlatformApi.getProductWithEncryption())){
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_PRODUCT_2670_1200 });
        } else if("745335fb37845442f347a3e93a6c128b".equals(BasePlatformApi.getProductWithEncryption())){
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME_PRODUCT_2712_1220 });
        } else {
            mapGameModels.put("pubg",
                    new String[] { PUBG_TD_MODEL_NAME,
                            PUBG_TD_LT_MODEL_NAME,
                            PUBG_REGION_MODEL_NAME,
                            PUBG_NUMBER_MODEL_NAME,
                            PUBG_AUDIO_MODEL_NAME,
                            PUBG_PHASH_REGION_RECOGNIZE_MODEL_NAME });
        }

        mapGameModels.put("fortnite",
                new String[]{FORTNITE_NUMBER_MODEL_NAME});

        // Reuses the model names of the six-entry list above but puts the global text detector
        // first; a worker built for it is tagged with this key, so open on the other key does not
        // start it.
        mapGameModels.put("pubg_global",
                new String[]{PUBG_GLOBAL_TD_MODEL_NAME, PUBG_TD_LT_MODEL_NAME, PUBG_REGION_MODEL_NAME, PUBG_NUMBER_MODEL_NAME, PUBG_AUDIO_MODEL_NAME, PUBG_TD_MODEL_NAME});
    }

    /**
     * The unsynchronized first check skips locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each building one.
     */
    public static WorkerFarm getInstance() {
        if (mInstance == null) {
            synchronized (WorkerFarm.class) {
                if (mInstance == null) {
                    mInstance = new WorkerFarm();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only this init calls updateModels before reading the model map; its returned names are
     * ignored here, while tryApplyNewModels uses them as the list to push into workers.
     */
    public void init(Application application, String game) {
        mAppContext = application;
        
        HotUpgradeManager.getInstance(mAppContext).updateModels();
        mLocalModelsMap = HotUpgradeManager.getInstance(mAppContext).getLocalModelsMap();

        // Workers from any earlier init are removed from the map before the game's set is built,
        // so afterwards mWorkers holds only this game's workers.
        mWorkers.clear();
        assembleWorkers(game);

        Log.i(TAG, " WorkerFarm init done");
    }

    /**
     * Returns false on the first missing directory, info file, unparsable info or graph file;
     * workers built for earlier models in the loop stay in mWorkers. For pipelineCode "p" and
     * model "m", it reads models/p/m.info under the app's external files dir, then the graph file
     * named by that info's getFilename() in the same directory.
     */
    public boolean init(Application application, Pipeline pipeline) {
        mAppContext = application;

        mLocalModelsMap = HotUpgradeManager.getInstance(mAppContext).getLocalModelsMap();

        mWorkers.clear();

        // Unlike the game-based init, model files come from this pipeline directory rather than
        // from the paths HotUpgradeManager keeps, though mLocalModelsMap is still refreshed for
        // tryApplyNewModels.
        File parentDir = mAppContext.getExternalFilesDir("models");
        File desPipelineDir = new File(parentDir.getAbsolutePath() + File.separator + pipeline.pipelineCode);
        if (!desPipelineDir.exists()) {
            Log.d(TAG, "missing matched pipeline dir");
            return false;
        }

        for (int i = 0; i < pipeline.models.length; i++) {
            String desModelName = pipeline.models[i].modelName;

            File modelInfoFile = new File(desPipelineDir.getAbsolutePath() + File.separator + desModelName + ".info");
            if (!modelInfoFile.exists()) {
                Log.d(TAG, "missing needed model info files: " + modelInfoFile.getAbsolutePath());
                return false;
            }
            ModelInfo modelInfo = JsonHelper.parseGSONtoObject(mAppContext, modelInfoFile, ModelInfo.class);
            if (modelInfo == null) {
                Log.w(TAG, "Model(" + desModelName + ") missing...");
                return false;
            }
            // Both absolute paths are recorded on the ModelInfo before it is handed to the worker
            // builder, replacing any path the parsed info carried.
            modelInfo.setLocalConfigPath(modelInfoFile.getAbsolutePath());
            File modelGraphFile = new File(desPipelineDir.getAbsolutePath() + File.separator + modelInfo.getFilename());
            if (!modelGraphFile.exists()) {
                Log.d(TAG, "missing needed model graph files: " + modelGraphFile.getAbsolutePath());
                return false;
            }
            modelInfo.setLocalModelPath(modelGraphFile.getAbsolutePath());

            if (modelInfo != null) {
                Classifier classifier = getMatchedClassifier(modelInfo);
                // Workers are tagged with pipeline.gameTag, so open and close must be called with
                // that same tag to start or stop them.
                Worker worker = new Worker.Builder<>().setClassifier(classifier).setModelInfo(modelInfo).setGame(pipeline.gameTag).build();
                worker.applyModel(mAppContext);

                mWorkers.put(worker.getName(), worker);
            } else {
                Log.w(TAG, "Model(" + desModelName + ") missing...");
                return false;
            }
        }

        Log.i(TAG, " WorkerFarm init done");
        return true;
    }

    /**
     * Query local models status in hot upgrade manager, if any updates, try update existed workers.
     */
    private void tryApplyNewModels() {
        // Each name returned by updateModels is looked up in the map fetched at the last init.
        // Only a ready worker is updated, because getWorkerByModelName returns null for workers
        // that are not ready, and such a name is skipped without a log line.
        for (String modelName :
                HotUpgradeManager.getInstance(mAppContext).updateModels()) {
            ModelInfo modelInfo = mLocalModelsMap.get(modelName);
            if (modelInfo != null) {
                Worker specificWorker = getWorkerByModelName(modelName);
                if (specificWorker != null) {
                    if (specificWorker.updateModel(mAppContext, modelInfo)) {
                        Log.d(TAG, specificWorker + " updated to new model of version " + modelInfo.getVersion());
                    } else {
                        Log.w(TAG, specificWorker + " update model failed.");
                    }
                }
            } else {
                Log.w(TAG, "Model(" + modelName + ") missing while trying update models.");
            }
        }
    }

    /**
     * The game must be a key in mapGameModels; workers are built one per listed name, in list
     * order.
     */
    public void assembleWorkers(String game) {
        String[] models = mapGameModels.get(game);
        for (String model : models) {
            assembleWorker(game, model);
        }
    }

    /**
     * The same warning covers a name absent from mLocalModelsMap and a name mapped to null, and in
     * both cases no worker is added. Otherwise the new worker's model is applied at once and the
     * worker is stored under its own name, replacing any worker of that name.
     */
    public void assembleWorker(String game, String modelName) {
        if (mLocalModelsMap.containsKey(modelName)) {
            ModelInfo modelInfo = mLocalModelsMap.get(modelName);
            if (modelInfo != null) {
                Classifier classifier = getMatchedClassifier(modelInfo);
                Worker worker = new Worker.Builder<>().setClassifier(classifier).setModelInfo(modelInfo).setGame(game).build();
                worker.applyModel(mAppContext);

                mWorkers.put(worker.getName(), worker);
            } else {
                Log.w(TAG, "Model(" + modelName + ") missing...");
            }
        } else {
            Log.w(TAG, "Model(" + modelName + ") missing...");
        }
    }

    /**
     * Each call builds a fresh classifier, so two workers never share one; any type not listed,
     * including the three audio types, gets an NPEImageClassifier.
     */
    private Classifier getMatchedClassifier(ModelInfo modelInfo) {
        String modelType = modelInfo.getModelType();
        switch (modelType) {
            case MODEL_TYPE_OBJECT_DETECTION_CLASSIFIER:
                return new NPEObjectDetectionClassifier();
            case MODEL_TYPE_PHASH_OBJECT_DETECTION:
                return new PhashObjectDetectionClassifier();
            case MODEL_TYPE_IMAGE_CLASSIFIER:
                return new NPEImageClassifier();
            case MODEL_TYPE_TEXT_DETECTOR:
                return new NPETextDetector();
            case MODEL_TYPE_NUMBER_CLASSIFIER:
                return new NPENumberClassifier();
            case MODEL_TYPE_PHASH_REGION_RECOGNIZE:
                return new PhashRegionRecognizeClassifier();
            case MODEL_TYPE_PHASH_SKILLS_RECOGNIZE:
                return new PhashSkillsRecognizeClassifier();
            default:
                return new NPEImageClassifier();
        }
    }

    /**
     * To get boss Handler for processing objects which come from data stream. Worker send all its processed result to boss.(As a low priority channel)
     */
    public Handler getBossHandler(Worker worker) {
        // A worker whose game was passed to open gets that Handler until close runs for the game;
        // an empty game, or one never opened, yields null. For example, after open("x", h) a
        // worker tagged "x" gets h, and after close("x") it gets null.
        String game = worker.getGame();
        if (!game.isEmpty() && mapResultHandlers.containsKey(game)) {
            return mapResultHandlers.get(game);
        } else {
            Log.e(TAG, "Cant find the boss handler, which doesn't make sense");
            return null;
        }
    }

    /**
     * Registers the result handler of the game and starts its workers; an empty game starts all workers.
     */
    public void open(String game, Handler analysisHandler) {
        // Pending model updates are applied before any worker starts, and the Handler is stored
        // before the start loop, so a worker that calls getBossHandler once started already finds
        // it.
        tryApplyNewModels();
        mapResultHandlers.put(game, analysisHandler);
        for (String workerName :
                mWorkers.keySet()) {
            Worker worker = mWorkers.get(workerName);
            if (worker != null) {
                // Matching is on the exact game string, so workers built by the pipeline init
                // follow pipeline.gameTag.
                if ((game.equals(worker.getGame()) || game.isEmpty())) {
                    worker.start();
                }
            }  else {
                Log.w(TAG, "open worker == null , game = " + game + ",workerName = " + workerName);
            }
        }
    }

    /**
     * The Handler goes first, so a worker still finishing work finds no boss handler from then on.
     * Unlike open, an empty game matches only workers whose game is itself empty.
     */
    public void close(String game) {
        mapResultHandlers.remove(game);
        for (String workerName :
                mWorkers.keySet()) {
            Worker worker = mWorkers.get(workerName);
            if (worker != null) {
                if (game.equals(worker.getGame())) {
                    worker.stop();
                }
            } else {
                Log.w(TAG, "close worker == null , game = " + game + ",workerName = " + workerName);
            }
        }
        // Updates are applied after the workers are stopped, so a swapped model takes effect on
        // the next open.
        tryApplyNewModels();
    }

    /**
     * Scans the workers and compares each name instead of calling mWorkers.get. A matching worker
     * that is not ready is logged and passed over, giving null unless a later entry matches.
     */
    public Worker getWorkerByName(String workerName) {
        for (String name :
                mWorkers.keySet()) {
            Worker worker = mWorkers.get(name);
            if (workerName.equals(worker.getName())) {
                if (worker.ready()) {
                    return worker;
                } else {
                    Log.w(TAG, worker.toString() + " is not ready!");
                }
            }
        }
        return null;
    }

    /**
     * Only ready workers match; when several ready workers use the same model name, the map's
     * iteration order decides which one is returned.
     */
    public Worker getWorkerByModelName(String modelName) {
        for (String workerName :
                mWorkers.keySet()) {
            Worker worker = mWorkers.get(workerName);
            if (modelName.equals(worker.getModelName()) && worker.ready()) {
                if (worker.ready()) {
                    return worker;
                } else {
                    Log.w(TAG, worker.toString() + " is not ready!");
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the game-to-model table from the current product and debug flag; workers already in
     * mWorkers are left as they are until the next init.
     */
    public void resetModelSet() {
        initModelSet();
    }
}
