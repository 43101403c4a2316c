package com.xiaomi.venus.gameaicommonlib.bean

// 中断区域
data class RelativeInterruptItem(
    val circle: List<List<Float>>? = null,
    val rect: List<List<Float>>? = null
)
