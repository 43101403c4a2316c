package com.xiaomi.venus.gameaicommonlib.bean

// 矩形
data class RectArea(val x: Int, val y: Int, val w: Int, val h: Int)
