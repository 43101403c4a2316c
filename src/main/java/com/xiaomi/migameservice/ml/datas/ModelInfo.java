/*
 * Describes one model: its name, app id, file checksum and size, local and remote locations,
 * version, input image size and channel count, tensor and layer names, label titles, free-form
 * params and target device. Each field carries a Gson @SerializedName, so JSON keys such as
 * "appid" or "filemd5" map onto these fields whatever their Java names are. The fields are
 * package-private, so code in this package can assign them directly. Outside the package, only
 * version, the two local paths and remoteUrl have setters.
 */
package com.xiaomi.migameservice.ml.datas;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ModelInfo implements Cloneable{
    /**
     * Set by the only constructor; every other field comes from JSON or from direct assignment.
     */
    @SerializedName("name") String modelName;
    @SerializedName("appid") String modelAppId;
    @SerializedName("filemd5") String fileMd5;
    @SerializedName("filesize") long fileSize = 0;
    @SerializedName("filename") String filename;
    @SerializedName("model_type") String modelType  = "";
    @SerializedName("support_hotupgrade") boolean supportHotupgrade = false;

    @SerializedName("local_model_path") String localModelPath;
    @SerializedName("local_config_path") String localConfigPath;
    @SerializedName("remote_url") String remoteUrl;
    @SerializedName("version") String version;

    @SerializedName("image_size")  int imageSize = 0;
    @SerializedName("image_channel")  int imageChannel = 3;

    @SerializedName("graph_type") String graphType;
    @SerializedName("input_tensor_name") String inputTensorName;
    /**
     * "input_tensor_name" (one string) and "input_tensor_names" (a JSON array) fill separate
     * fields; neither one is derived from the other.
     */
    @SerializedName("input_tensor_names") List<String> inputTensorNames;
    /**
     * Although the key is singular, its JSON value must be an array, because the field is a List.
     */
    @SerializedName("output_layer_name") List<String> outputLayerNames;
    @SerializedName("output_tensor_name") List<String> outputTensorNames;
    @SerializedName("label_title_map") HashMap<String, String> labelTitleMap;
    @SerializedName("params")  HashMap<String, String> params;
    @SerializedName("device") String device;

    public String getInputTensorName() {
        return inputTensorName;
    }

    public List<String> getInputTensorNames() {
        return inputTensorNames;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Object.clone makes a shallow copy. Strings are shared harmlessly, but both copies point to
     * the same lists and maps, so changing one copy's params or name lists changes the other's
     * too. Because the class implements Cloneable, the declared exception is not thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ModelInfo(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelAppId() {
        return modelAppId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getOutputLayerNames() {
        return outputLayerNames;
    }

    public List<String> getOutputTensorNames() {
        return outputTensorNames;
    }

    public String getLocalModelPath() {
        return localModelPath;
    }

    public void setLocalModelPath(String localModelPath) {
        this.localModelPath = localModelPath;
    }

    public String getLocalConfigPath() {
        return localConfigPath;
    }

    public void setLocalConfigPath(String localConfigPath) {
        this.localConfigPath = localConfigPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public HashMap<String, String> getLabelTitleMap() {
        return labelTitleMap;
    }

    public boolean isSupportHotupgrade() {
        return supportHotupgrade;
    }

    public String getModelType() {
        return modelType;
    }

    public String getFilename() {
        return filename;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getImageChannel() {
        return imageChannel;
    }

    public String getDevice() {
        return device;
    }
}
