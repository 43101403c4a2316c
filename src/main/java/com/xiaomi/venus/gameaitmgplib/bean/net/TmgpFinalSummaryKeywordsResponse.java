/*
 * Carries a url string and a keyword list; both stay null until something assigns them.
 */
package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.ArrayList;

public class TmgpFinalSummaryKeywordsResponse {

    public String url;
    public ArrayList<String> keyword;
}
