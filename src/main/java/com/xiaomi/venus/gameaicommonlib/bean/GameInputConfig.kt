/*
 * Groups position settings: one required PositionItem per named resolution plus a relative one,
 * with optional interrupt settings following the same pattern.
 */
package com.xiaomi.venus.gameaicommonlib.bean

/**
 * Callers must pass all ten position entries; the ten interrupt entries default to null, so any
 * interrupt not supplied reads as null.
 */
data class GameInputConfig(
    val relativePosition: RelativePositionItem,
    val resolution2k: PositionItem,
    val resolution15k: PositionItem,
    val resolution1k: PositionItem,
    val resolution2712: PositionItem,
    val resolution2772: PositionItem,
    val resolution3008: PositionItem,
    val resolutiono88top: PositionItem,
    val resolutiono88bottom: PositionItem,
    val resolutiono88center: PositionItem,
    val relativeInterrupt: RelativeInterruptItem? = null,
    val interrupt2k: InterruptItem? = null,
    val interrupt15k: InterruptItem? = null,
    val interrupt1k: InterruptItem? = null,
    val interrupt2712: InterruptItem? = null,
    val interrupt2772: InterruptItem? = null,
    val interrupt3008: InterruptItem? = null,
    val interrupto88top: InterruptItem? = null,
    val interrupto88bottom: InterruptItem? = null,
    val interrupto88center: InterruptItem? = null,
)
