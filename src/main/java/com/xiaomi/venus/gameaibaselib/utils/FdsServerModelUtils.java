/*
 * Two blocking OkHttp calls used for image uploads. The first is a GET to a NET_HOST endpoint that
 * returns signed upload and download URLs and an object name for a file name. The second is a
 * multipart POST of the file to that upload URL. The first response is decoded as a NetResponse
 * wrapper through NetOkhttpExcute. The second is decoded as a bare FdsResultResponse through
 * NetOkhttpFdsExcute, which still returns a NetResponse. Both calls reuse ServerModelUtils'
 * client.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.net.NetOkhttpExcute;
import com.xiaomi.venus.gameaibaselib.base.net.NetOkhttpFdsExcute;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.FdsResultResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.FdsSignResponse;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FdsServerModelUtils {

    public static NetResponse<FdsSignResponse> syncFdsGenerateFileUploadURL(String fileName) {
        Request request = new Request.Builder()
                .url(GameAiEnvConstants.NET_HOST + "/gpt-agent/online-except-pic/generateFileUploadURL?file_name=" + fileName)
                .get()
                .build();

        // The anonymous TypeToken subclass keeps the full generic type available to Gson at
        // runtime.
        return NetOkhttpExcute.syncRequest(
                ServerModelUtils.getOkHttpClient(),
                request,
                new TypeToken<NetResponse<FdsSignResponse>>() {
                });
    }

    public static NetResponse<FdsResultResponse> syncFdsFileUpload(String uploadUrl, String objectName, File file) {
        // Form fields: the file as image/png under "file", a PUBLIC_READ ACL, and the object name
        // from the first step as "key".
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("image/png")))
                .addFormDataPart("cannedAcl", "PUBLIC_READ")
                .addFormDataPart("key", objectName)
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();

        return NetOkhttpFdsExcute.syncRequest(
                ServerModelUtils.getOkHttpClient(),
                request,
                new TypeToken<FdsResultResponse>() {
                });
    }

}
