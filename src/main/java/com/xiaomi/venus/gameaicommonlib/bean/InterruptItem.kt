package com.xiaomi.venus.gameaicommonlib.bean

/**
 * 打断区域
 */
data class InterruptItem(val circle: List<List<Int>>? = null, val rect: List<List<Int>>? = null)
