/*
 * Lists three input modes, each tied to a fixed integer value.
 */
package com.xiaomi.venus.gameaicommonlib.input

enum class InputMode(val value: Int) {
    MODE_MACRO(2),
    MODE_INJECT(3),
    MODE_GAME(4)
}
