/*
 * Keeps one process-wide FIFO queue of slide points: producers append with addLast and consumers
 * drain from the head with pollFirst, all backed by a concurrent deque so several threads can
 * share it.
 */
package com.xiaomi.venus.gameaicommonlib.input

import java.util.concurrent.ConcurrentLinkedDeque

object SlidePointDeque {

    private var slideDeque = ConcurrentLinkedDeque<sliding_point_info>()
    fun isEmpty():Boolean{
        return slideDeque.isEmpty();
    }

    fun addLast(point: sliding_point_info) {

        slideDeque.addLast(point)
    }

    fun clear() {
        slideDeque.clear()
    }

    /**
     * Returns null rather than throwing when the deque is empty.
     */
    fun pollFirst():sliding_point_info?{
       return slideDeque.pollFirst()
    }
    fun size():Int{
        return slideDeque.size
    }

    data class sliding_point_info(
        var isFirst: Boolean = false,
        var x: Float = 0f,
        var y: Float = 200f,
        var pointToNextpointDistance: Float = 0f,
        var pointToNextpointTime: Long = 0,
        var direction: Int = 0,
        var num: Int = 0
    )
}
