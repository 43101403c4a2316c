package com.xiaomi.venus.gameaitftlib.bean.net;

import java.util.List;

public class ForgesServerRecommendation {



    /**
     * Either list stays null until assigned, so callers must null-check it.
     */
    public List<Artifact> artifact;
    public List<Heroes>  heroes;

    public  static class Artifact{
        public String name;
        public String img;
    }


    public  static class Heroes{
        public String name;
        public int price;
        public String img;
    }



}
