package com.xiaomi.venus.gameaitftlib.bean.net;

import java.util.ArrayList;
import java.util.List;

public class TftRuneFilterInfo {

    private List<TftRuneFilterInfoItem> jobs;
    private List<TftRuneFilterInfoItem> races;

    public List<TftRuneFilterInfoItem> getJobs() {
        return jobs;
    }

    public List<TftRuneFilterInfoItem> getRaces() {
        return races;
    }

    /**
     * Leaves both lists empty and non-null, so both getters return non-null lists after this call.
     */
    public void clear(){
        if(jobs == null){
            jobs = new ArrayList<>();
        }
        jobs.clear();
        if (races == null){
            races = new ArrayList<>();
        }
        races.clear();
    }


    /**
     * Appends without removing duplicates. A null argument or a null source list is skipped, and
     * each target list is created only when needed.
     */
    public void addAll(TftRuneFilterInfo info){
        if (info == null){
            return;
        }
        if (info.getJobs() != null) {
            if(jobs == null){
                jobs = new ArrayList<>();
            }
            jobs.addAll(info.jobs);
        }
        if (info.getRaces() != null) {
            if (races == null){
                races = new ArrayList<>();
            }
            races.addAll(info.races);
        }
    }


    public static class TftRuneFilterInfoItem {

        private int fetterId;
        private String name;

        public int getFetterId() {
            return fetterId;
        }

        public String getName() {
            return name;
        }
    }
}
