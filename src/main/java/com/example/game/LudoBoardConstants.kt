package com.example.game

import com.example.data.model.PlayerColor

/**
 * Cells are (col, row) on the 15 x 15 board. TRACK_COORDINATES is one clockwise loop round the
 * cross; a colour's last track cell, (start + 50) % 52, is the arm end in front of its corridor.
 */
object LudoBoardConstants {
    val TRACK_COORDINATES: List<Pair<Int, Int>> = listOf(
        0 to 6, 1 to 6, 2 to 6, 3 to 6, 4 to 6, 5 to 6,        // 0-5: left arm, top row
        6 to 5, 6 to 4, 6 to 3, 6 to 2, 6 to 1, 6 to 0,        // 6-11: top arm, left column
        7 to 0,                                                // 12: top arm end
        8 to 0, 8 to 1, 8 to 2, 8 to 3, 8 to 4, 8 to 5,        // 13-18: top arm, right column
        9 to 6, 10 to 6, 11 to 6, 12 to 6, 13 to 6, 14 to 6,   // 19-24: right arm, top row
        14 to 7,                                               // 25: right arm end
        14 to 8, 13 to 8, 12 to 8, 11 to 8, 10 to 8, 9 to 8,   // 26-31: right arm, bottom row
        8 to 9, 8 to 10, 8 to 11, 8 to 12, 8 to 13, 8 to 14,   // 32-37: bottom arm, right column
        7 to 14,                                               // 38: bottom arm end
        6 to 14, 6 to 13, 6 to 12, 6 to 11, 6 to 10, 6 to 9,   // 39-44: bottom arm, left column
        5 to 8, 4 to 8, 3 to 8, 2 to 8, 1 to 8, 0 to 8,        // 45-50: left arm, bottom row
        0 to 7                                                 // 51: left arm end
    )

    val START_TRACK_INDEX: Map<PlayerColor, Int> = mapOf(
        PlayerColor.RED to 1,
        PlayerColor.GREEN to 14,
        PlayerColor.YELLOW to 27,
        PlayerColor.BLUE to 40
    )

    val HOME_ENTRY_TRACK_INDEX: Map<PlayerColor, Int> = mapOf(
        PlayerColor.RED to 51,
        PlayerColor.GREEN to 12,
        PlayerColor.YELLOW to 25,
        PlayerColor.BLUE to 38
    )

    // Track indices: the four start cells and the star cell 8 steps past each
    val SAFE_CELLS: Set<Int> = setOf(1, 9, 14, 22, 27, 35, 40, 48)

    // homeStep 0..4, from the arm end towards the colour's centre triangle
    val HOME_PATH_COORDINATES: Map<PlayerColor, List<Pair<Int, Int>>> = mapOf(
        PlayerColor.RED to listOf(1 to 7, 2 to 7, 3 to 7, 4 to 7, 5 to 7),
        PlayerColor.GREEN to listOf(7 to 1, 7 to 2, 7 to 3, 7 to 4, 7 to 5),
        PlayerColor.YELLOW to listOf(13 to 7, 12 to 7, 11 to 7, 10 to 7, 9 to 7),
        PlayerColor.BLUE to listOf(7 to 13, 7 to 12, 7 to 11, 7 to 10, 7 to 9)
    )

    // Slot centres (not top-left corners) of the four yard slots, indexed by token id
    val YARD_COORDINATES: Map<PlayerColor, List<Pair<Double, Double>>> = mapOf(
        PlayerColor.GREEN to listOf(2.0 to 2.0, 4.0 to 2.0, 2.0 to 4.0, 4.0 to 4.0),
        PlayerColor.YELLOW to listOf(11.0 to 2.0, 13.0 to 2.0, 11.0 to 4.0, 13.0 to 4.0),
        PlayerColor.RED to listOf(2.0 to 11.0, 4.0 to 11.0, 2.0 to 13.0, 4.0 to 13.0),
        PlayerColor.BLUE to listOf(11.0 to 11.0, 13.0 to 11.0, 11.0 to 13.0, 13.0 to 13.0)
    )

    // Finished tokens sit in their colour's centre triangle
    val CENTER_GOAL_COORDINATES: Map<PlayerColor, Pair<Int, Int>> = mapOf(
        PlayerColor.RED to (6 to 7),
        PlayerColor.GREEN to (7 to 6),
        PlayerColor.YELLOW to (8 to 7),
        PlayerColor.BLUE to (7 to 8)
    )
}
