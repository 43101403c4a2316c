/*
 * Immutable value holding three integers, x, y and r, compared by value.
 */
package com.xiaomi.venus.gameaicommonlib.bean

data class CircleArea(val x: Int, val y: Int, val r: Int)
