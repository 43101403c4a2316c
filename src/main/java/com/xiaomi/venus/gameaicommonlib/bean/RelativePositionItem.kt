package com.xiaomi.venus.gameaicommonlib.bean

/**
    相对值的坐标模型
 */

data class RelativePositionItem (
    val handler: List<Float>,
    // 中心视角滑动
    val visionPoint: List<Float>,
    val button: List<Float>,
    val maxDistance: Float = 0.11f,
    val leftStartX: Float = 0.64f,
    val rightStartX: Float = 0.88f,
    val StartY: Float = 0.235f,
    val pointToPointTime: Int = 20

)
