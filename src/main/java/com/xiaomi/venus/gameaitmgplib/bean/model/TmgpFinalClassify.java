/*
 * A plain result record with public fields season, result and scene_id; toString prints season
 * under the label version.
 */
package com.xiaomi.venus.gameaitmgplib.bean.model;

/**
 * @Description: TmgpFinalClassify
 * <pre>
 *     分类结果信息类
 * </pre>
 */

public class TmgpFinalClassify {
    public String season;       //版本号
    public String result;       //结果
    public String scene_id;     //场景ID

    @Override
    public String toString() {
        return "TmgpFinalClassify{" +
                "version='" + season + '\'' +
                ", result='" + result + '\'' +
                ", scene_id='" + scene_id + '\'' +
                '}';
    }
}
