/*
 * Bundles absolute coordinate lists and timing into one immutable record, supplying default
 * distance, start positions and time.
 */
package com.xiaomi.venus.gameaicommonlib.bean

/**
 * Generated equality and copy compare all ten properties, defaults included.
 */
data class PositionItem(
    val handlerStart: List<Float>,
    val handlerEnd: List<Float>,
    val visionPoint: List<Float>,
    val visionBar: Float,
    val button: List<Float>,
    val maxDistance: Int = 450,
    val leftStartX: Float = 1200f,
    val rightStartX: Float = 1200f,
    val StartY: Float = 500f,
    val pointToPointTime: Int = 20

)
