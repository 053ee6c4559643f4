/*
 * Draws a square Ludo board of 15 by 15 cells on a Compose Canvas and turns taps into token
 * selections. LudoBoardView sizes a square card and then draws in a fixed order: track grid,
 * corner yards, home corridors and start cells, center goal, safe stars, and last every token, so
 * later layers cover earlier ones. getTokenGridCoordinate is the single mapping from a token's
 * state to a grid cell, and both drawing and tap hit-testing use it. An infinite pulse animation
 * scales the tokens that the human turn player may move.
 */
package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.example.data.model.PlayerColor
import com.example.data.model.PlayerState
import com.example.data.model.TokenPositionType
import com.example.data.model.TokenState
import com.example.game.LudoBoardConstants
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold40
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoBlue
import com.example.ui.theme.ludoBlueDark
import com.example.ui.theme.ludoGreen
import com.example.ui.theme.ludoGreenDark
import com.example.ui.theme.ludoRed
import com.example.ui.theme.ludoRedDark
import com.example.ui.theme.ludoYellow
import com.example.ui.theme.ludoYellowDark
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

// ---------------------------------------------------------
// MAIN INTERACTIVE BOARD COMPOSABLE
// ---------------------------------------------------------

@Composable
fun LudoBoardView(
    players: List<PlayerState>,
    validTokenIdsToMove: List<Int>,
    currentTurnPlayer: PlayerState?,
    onTokenClicked: (tokenId: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Animated glowing halos for valid tokens
    val infiniteTransition = rememberInfiniteTransition(label = "tokenPulse")
    // The value runs from 0.95 to 1.25 over 500 ms and back, one full cycle per second. Only
    // highlighted tokens use it, so a lone 0.4-cell token grows to at most 0.5 cell.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.25f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    // aspectRatio(1f) keeps the board square. Both the tap handler and the Canvas rely on this,
    // because they take one cell size from the width and reuse it for rows.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = gold40,
                spotColor = gold40
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = darkNavyBg),
        border = BorderStroke(2.5.dp, gold80.copy(alpha = 0.8f))
    ) {
        // pointerInput comes after padding and clip, so its size and origin match the padded area
        // that the Canvas fills, and tap offsets share the Canvas's pixel coordinates. It is keyed
        // on players, the valid ids and the turn player, so the gesture block restarts and reads
        // current values rather than stale captured ones.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(12.dp))
                .pointerInput(players, validTokenIdsToMove, currentTurnPlayer) {
                    detectTapGestures { offset ->
                        val cellWidth = size.width / 15f
                        val col = (offset.x / cellWidth).toInt().coerceIn(0, 14)
                        val row = (offset.y / cellWidth).toInt().coerceIn(0, 14)

                        // Pick the first valid token of the human player whose center is near the tap
                        if (currentTurnPlayer != null && !currentTurnPlayer.isBot && validTokenIdsToMove.isNotEmpty()) {
                            // Ids are tried in list order and the loop breaks on the first hit, so
                            // a tap fires at most one callback. When two movable tokens are both
                            // within reach, the id earlier in validTokenIdsToMove wins.
                            for (id in validTokenIdsToMove) {
                                val tokenState = currentTurnPlayer.tokens.find { it.id == id }
                                if (tokenState != null) {
                                    val (tx, ty) = getTokenGridCoordinate(tokenState, currentTurnPlayer.color)
                                    // The target is the cell center. For example, a token at cell
                                    // (6, 8) with 40 px cells is hit around (260, 340). Yard cells
                                    // come back shifted by -0.5, so adding 0.5 recovers the slot
                                    // center that drawCornerBase drew.
                                    val px = (tx + 0.5f) * cellWidth
                                    val py = (ty + 0.5f) * cellWidth
                                    val dist = hypot(
                                        (offset.x - px).toDouble(),
                                        (offset.y - py).toDouble()
                                    )
                                    // The 0.9-cell radius still catches stacked tokens, which
                                    // drawAllTokens shifts up to 0.175 cell on each axis away from
                                    // the shared cell center that this test uses.
                                    if (dist <= cellWidth * 0.9) {
                                        onTokenClicked(id)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                // This uses the same 15-way split as the tap handler over the same padded box, so
                // cell n spans n*cellSize to (n+1)*cellSize in both.
                val cellSize = size.width / 15f

                // ==========================================
                // Draw Board Background and Track Grid
                // ==========================================
                drawBoardGrid(cellSize)

                // ==========================================
                // Draw Player Yards (Corners)
                // ==========================================
                drawCornerBase(0f, 0f, cellSize, PlayerColor.GREEN, ludoGreen, ludoGreenDark)
                // The offsets are pixels. Each yard is 6 cells wide, so the right and bottom yards
                // begin at cell 9 and end at cell 15, the board edge.
                drawCornerBase(9f * cellSize, 0f, cellSize, PlayerColor.YELLOW, ludoYellow, ludoYellowDark)
                drawCornerBase(0f, 9f * cellSize, cellSize, PlayerColor.RED, ludoRed, ludoRedDark)
                drawCornerBase(9f * cellSize, 9f * cellSize, cellSize, PlayerColor.BLUE, ludoBlue, ludoBlueDark)

                // ==========================================
                // Draw Colored Home Corridors
                // ==========================================
                drawHomeCorridors(cellSize)

                // ==========================================
                // Draw Classic Center Goal Triangle
                // ==========================================
                drawCenterGoal(cellSize)

                // ==========================================
                // Draw Safe Stars
                // ==========================================
                drawSafeStars(cellSize)

                // ==========================================
                // RENDER ALL TOKENS IN ALL STATES (Yard, Track, Home, Won)
                // ==========================================
                drawAllTokens(players, cellSize, validTokenIdsToMove, currentTurnPlayer, pulseScale)
            }
        }
    }
}

// ---------------------------------------------------------
// DRAWING HELPERS (Must be non-composables)
// ---------------------------------------------------------

private fun DrawScope.drawBoardGrid(cellSize: Float) {
    // This fill covers every cell first. Track squares are painted darker over it, so cells
    // outside TRACK_COORDINATES keep this tone unless a later layer covers them.
    val cellBgColor = Color(0xFF1E293B)
    val gridBorderColor = Color(0xFF334155)

    // Draw bg of board
    drawRect(color = cellBgColor)

    // Draw all track squares
    LudoBoardConstants.TRACK_COORDINATES.forEach { (col, row) ->
        val left = col * cellSize
        val top = row * cellSize
        drawRect(
            color = Color(0xFF0F172A),
            topLeft = Offset(left, top),
            size = Size(cellSize, cellSize)
        )
        // Outlines
        drawRect(
            color = gridBorderColor,
            topLeft = Offset(left, top),
            size = Size(cellSize, cellSize),
            style = Stroke(width = 1.dp.toPx())
        )
    }
}

/**
 * Draws a 6-by-6-cell yard whose top-left corner is the pixel point (startCol, startRow). The
 * colored block gets a dark panel inset 0.8 cell on each side, which leaves a 4.4-cell panel. Then
 * one ring slot is drawn per YARD_COORDINATES entry for this color, and a color with no entry gets
 * no slots.
 */
private fun DrawScope.drawCornerBase(
    startCol: Float,
    startRow: Float,
    cellSize: Float,
    playerColor: PlayerColor,
    primaryColor: Color,
    darkColor: Color
) {
    val baseSize = 6f * cellSize

    // Draw outer solid block of the base
    drawRoundRect(
        color = primaryColor,
        topLeft = Offset(startCol, startRow),
        size = Size(baseSize, baseSize),
        cornerRadius = CornerRadius(14.dp.toPx(), 14.dp.toPx())
    )

    // Draw dark inner panel of the base
    val panelMargin = 0.8f * cellSize
    drawRoundRect(
        color = Color(0xFF0F172A),
        topLeft = Offset(startCol + panelMargin, startRow + panelMargin),
        size = Size(baseSize - 2f * panelMargin, baseSize - 2f * panelMargin),
        cornerRadius = CornerRadius(10.dp.toPx(), 10.dp.toPx())
    )

    // Draw inner circular slots for tokens with coordinates from LudoBoardConstants
    val yardCoords = LudoBoardConstants.YARD_COORDINATES[playerColor]
    yardCoords?.forEach { (x, y) ->
        val tokenX = x.toFloat() * cellSize
        val tokenY = y.toFloat() * cellSize

        // Inner shadow hole
        drawCircle(
            color = primaryColor.copy(alpha = 0.35f),
            radius = 0.45f * cellSize,
            center = Offset(tokenX, tokenY)
        )

        // Slot boundary ring
        drawCircle(
            color = primaryColor,
            radius = 0.45f * cellSize,
            center = Offset(tokenX, tokenY),
            style = Stroke(width = 2.dp.toPx())
        )
    }
}

/**
 * Each color's corridor cells are filled and then outlined in translucent white, and a color
 * missing from HOME_PATH_COORDINATES is skipped. Start cells are painted last, over the track
 * squares, with no outline.
 */
private fun DrawScope.drawHomeCorridors(cellSize: Float) {
    // Red Corridor
    LudoBoardConstants.HOME_PATH_COORDINATES[PlayerColor.RED]?.forEach { (x, y) ->
        drawRect(
            color = ludoRed,
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize)
        )
        // Subtle cell lines
        drawRect(
            color = Color(0x66FFFFFF),
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize),
            style = Stroke(width = 1.dp.toPx())
        )
    }

    // Green Corridor
    LudoBoardConstants.HOME_PATH_COORDINATES[PlayerColor.GREEN]?.forEach { (x, y) ->
        drawRect(
            color = ludoGreen,
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize)
        )
        drawRect(
            color = Color(0x66FFFFFF),
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize),
            style = Stroke(width = 1.dp.toPx())
        )
    }

    // Yellow Corridor
    LudoBoardConstants.HOME_PATH_COORDINATES[PlayerColor.YELLOW]?.forEach { (x, y) ->
        drawRect(
            color = ludoYellow,
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize)
        )
        drawRect(
            color = Color(0x66FFFFFF),
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize),
            style = Stroke(width = 1.dp.toPx())
        )
    }

    // Blue Corridor
    LudoBoardConstants.HOME_PATH_COORDINATES[PlayerColor.BLUE]?.forEach { (x, y) ->
        drawRect(
            color = ludoBlue,
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize)
        )
        drawRect(
            color = Color(0x66FFFFFF),
            topLeft = Offset(x * cellSize, y * cellSize),
            size = Size(cellSize, cellSize),
            style = Stroke(width = 1.dp.toPx())
        )
    }

    // Color the start cells (START_TRACK_INDEX in TRACK_COORDINATES)
    val startPoints = LudoBoardConstants.START_TRACK_INDEX.mapValues { LudoBoardConstants.TRACK_COORDINATES[it.value] }
    startPoints.forEach { (pColor, coord) ->
        val tColor = when(pColor) {
            PlayerColor.RED -> ludoRed
            PlayerColor.GREEN -> ludoGreen
            PlayerColor.YELLOW -> ludoYellow
            PlayerColor.BLUE -> ludoBlue
        }
        drawRect(
            color = tColor,
            topLeft = Offset(coord.first * cellSize, coord.second * cellSize),
            size = Size(cellSize, cellSize)
        )
    }
}

/**
 * Fills the 3-by-3 center square, cells 6 to 9 on both axes, with four triangles. Each triangle
 * joins two corners of the square to the point (7.5, 7.5): red uses the left edge, green the top,
 * yellow the right and blue the bottom. A 0.45-cell gold hub with a dark 2 dp ring covers the
 * point where they meet.
 */
private fun DrawScope.drawCenterGoal(cellSize: Float) {
    val centerX = 7.5f * cellSize
    val centerY = 7.5f * cellSize

    val farPoint1 = Offset(6f * cellSize, 6f * cellSize) // Top Left
    val farPoint2 = Offset(9f * cellSize, 6f * cellSize) // Top Right
    val farPoint3 = Offset(9f * cellSize, 9f * cellSize) // Bottom Right
    val farPoint4 = Offset(6f * cellSize, 9f * cellSize) // Bottom Left

    // Red Path
    val redPath = Path().apply {
        moveTo(farPoint1.x, farPoint1.y)
        lineTo(centerX, centerY)
        lineTo(farPoint4.x, farPoint4.y)
        close()
    }
    drawPath(redPath, color = ludoRed)

    // Green Path
    val greenPath = Path().apply {
        moveTo(farPoint1.x, farPoint1.y)
        lineTo(centerX, centerY)
        lineTo(farPoint2.x, farPoint2.y)
        close()
    }
    drawPath(greenPath, color = ludoGreen)

    // Yellow Path
    val yellowPath = Path().apply {
        moveTo(farPoint2.x, farPoint2.y)
        lineTo(centerX, centerY)
        lineTo(farPoint3.x, farPoint3.y)
        close()
    }
    drawPath(yellowPath, color = ludoYellow)

    // Blue Path
    val bluePath = Path().apply {
        moveTo(farPoint4.x, farPoint4.y)
        lineTo(centerX, centerY)
        lineTo(farPoint3.x, farPoint3.y)
        close()
    }
    drawPath(bluePath, color = ludoBlue)

    // Draw center gold hub with a border circle
    drawCircle(
        color = goldAccent,
        radius = 0.45f * cellSize,
        center = Offset(centerX, centerY)
    )
    drawCircle(
        color = Color(0xFF0F172A),
        radius = 0.45f * cellSize,
        center = Offset(centerX, centerY),
        style = Stroke(width = 2.dp.toPx())
    )
}

private fun DrawScope.drawSafeStars(cellSize: Float) {
    // SAFE_CELLS holds track indices, not coordinates. Each index is mapped to its cell and gets a
    // 0.35-cell star at the center. Stars are drawn after the start cells, so a start cell that is
    // also safe still shows its star.
    LudoBoardConstants.SAFE_CELLS.forEach { absStep ->
        val coord = LudoBoardConstants.TRACK_COORDINATES[absStep]
        val starCenter = Offset(
            (coord.first + 0.5f) * cellSize,
            (coord.second + 0.5f) * cellSize
        )
        drawStar(starCenter, 0.35f * cellSize, goldAccent)
    }
}

/**
 * Builds a five-pointed star from ten vertices that alternate between the outer radius and an
 * inner radius of 45 percent. Outer points are 72 degrees apart starting at -90 degrees, which is
 * straight up because y grows downward, and each inner point sits 36 degrees after its outer
 * point. For i = 0 the path starts at (center.x, center.y - radius), and close joins the last
 * inner point back to it.
 */
private fun DrawScope.drawStar(center: Offset, radius: Float, color: Color) {
    val path = Path()
    val numPoints = 5
    val innerRadius = radius * 0.45f
    for (i in 0 until numPoints) {
        val outerAngle = Math.toRadians(i * (360.0 / numPoints) - 90)
        val innerAngle = Math.toRadians(i * (360.0 / numPoints) + (360.0 / (numPoints * 2)) - 90)

        val outerX = center.x + (radius * cos(outerAngle)).toFloat()
        val outerY = center.y + (radius * sin(outerAngle)).toFloat()

        val innerX = center.x + (innerRadius * cos(innerAngle)).toFloat()
        val innerY = center.y + (innerRadius * sin(innerAngle)).toFloat()

        if (i == 0) {
            path.moveTo(outerX, outerY)
        } else {
            path.lineTo(outerX, outerY)
        }
        path.lineTo(innerX, innerY)
    }
    path.close()
    drawPath(path, color = color)
}

/**
 * Groups every player's tokens by grid cell and then draws each group. A token alone in its cell
 * is 0.4 cell in radius and centered. Tokens that share a cell shrink to 0.32 and spread out.
 * mutableMapOf keeps insertion order, so drawing follows players-then-tokens order and later
 * tokens overlap earlier ones.
 */
private fun DrawScope.drawAllTokens(
    players: List<PlayerState>,
    cellSize: Float,
    validTokenIds: List<Int>,
    currentTurnPlayer: PlayerState?,
    pulseScale: Float
) {
    // Group tokens by their absolute grid coordinate on canvas to handle tokens of multiple players overlapping/spaced
    val tokenCoordsMap = mutableMapOf<Pair<Float, Float>, MutableList<Pair<TokenState, PlayerColor>>>()

    players.forEach { player ->
        player.tokens.forEach { token ->
            val tgrid = getTokenGridCoordinate(token, player.color)
            // The keys are the Float pairs from getTokenGridCoordinate, so only tokens that map to
            // exactly the same value share a group, such as two players' tokens on one track step.
            tokenCoordsMap.getOrPut(tgrid) { mutableListOf() }.add(token to player.color)
        }
    }

    // Render
    tokenCoordsMap.forEach { (tgrid, tokenPairs) ->
        val count = tokenPairs.size
        // A token glows only when the turn player is human, owns this color and lists this id. The
        // color check matters because the valid ids are plain Ints, so another player's token with
        // the same id would otherwise glow too.
        tokenPairs.forEachIndexed { index, (token, pColor) ->
            // Highlight status for this selected token
            val isHighlightable = currentTurnPlayer != null && !currentTurnPlayer.isBot && currentTurnPlayer.color == pColor && validTokenIds.contains(token.id)

            // Multi-token offset arrangement in the same cell
            // If count > 1, spread them into 2x2 sub-grid
            val offsetX = if (count > 1) {
                ((index % 2) - 0.5f) * (cellSize * 0.35f)
            } else 0f

            // index/2 is integer division. Indices 0 to 3 land at (-0.175, -0.175), (0.175,
            // -0.175), (-0.175, 0.175) and (0.175, 0.175) cell from the center. Index 4 would go
            // back to the left column one row lower, at 0.525 cell down.
            val offsetY = if (count > 1) {
                cellSize * 0.35f * ((index / 2) - 0.5f)
            } else 0f

            val center = Offset(
                (tgrid.first + 0.5f) * cellSize + offsetX,
                (tgrid.second + 0.5f) * cellSize + offsetY
            )

            val radius = (if (count > 1) 0.32f else 0.4f) * cellSize
            // With the pulse, a lone highlighted token ranges from 0.38 to 0.5 cell in radius, and
            // a stacked one from 0.304 to 0.4.
            val finalRadius = if (isHighlightable) radius * pulseScale else radius

            // Draw the gorgeous token (Coin look)
            drawLudoToken(center, finalRadius, pColor, isHighlightable)
        }
    }
}

/**
 * Paints circles from back to front: an optional gold halo at 1.35 times the radius, a shadow
 * shifted 2 dp right and 3 dp down, a gradient body, a white bezel and a white shine at 0.35
 * radius. The halo goes first, so the body hides its middle and leaves a 0.35-radius gold band.
 * The gradient is centered 0.25 radius up and to the left and spans 1.2 radius, so it shades from
 * white to the dark color toward the lower right.
 */
private fun DrawScope.drawLudoToken(center: Offset, radius: Float, color: PlayerColor, isSelectable: Boolean) {
    val primaryColor = when(color) {
        PlayerColor.RED -> ludoRed
        PlayerColor.GREEN -> ludoGreen
        PlayerColor.YELLOW -> ludoYellow
        PlayerColor.BLUE -> ludoBlue
    }
    val darkColor = when(color) {
        PlayerColor.RED -> ludoRedDark
        PlayerColor.GREEN -> ludoGreenDark
        PlayerColor.YELLOW -> ludoYellowDark
        PlayerColor.BLUE -> ludoBlueDark
    }

    // Halo/Glow shadow of valid token to indicate selection status
    if (isSelectable) {
        drawCircle(
            color = goldAccent.copy(alpha = 0.5f),
            radius = radius * 1.35f,
            center = center
        )
        drawCircle(
            color = goldAccent,
            radius = radius * 1.35f,
            center = center,
            style = Stroke(width = 2.5.dp.toPx())
        )
    }

    // Drop shadow of the token
    drawCircle(
        color = Color.Black.copy(alpha = 0.4f),
        radius = radius * 1.05f,
        center = Offset(center.x + 2.dp.toPx(), center.y + 3.dp.toPx())
    )

    // Outer token base
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.White, // Inner Bright border
                primaryColor, // Mid body
                darkColor // Outer shadow edges
            ),
            center = Offset(center.x - radius * 0.25f, center.y - radius * 0.25f),
            radius = radius * 1.2f
        ),
        radius = radius,
        center = center
    )

    // Bezel / Boundary of coin
    drawCircle(
        color = Color.White,
        radius = radius,
        center = center,
        style = Stroke(width = 1.5.dp.toPx())
    )

    // Center shine inner swirl
    drawCircle(
        color = Color.White.copy(alpha = 0.85f),
        radius = radius * 0.35f,
        center = center
    )
}

// ---------------------------------------------------------
// TOKEN COORDINATES MAPPER
// ---------------------------------------------------------

/**
 * Resolves the coordinates status of Ludo Token state into a grid cell coordinate (col, row) on the canvas
 */
fun getTokenGridCoordinate(token: TokenState, color: PlayerColor): Pair<Float, Float> {
    // Returns the top-left cell (col, row), and callers add 0.5 to reach its center. Drawing and
    // tap hit-testing both call this, so a change here moves the drawn token and its tap target
    // together.
    return when (token.type) {
        TokenPositionType.YARD -> {
            // If the color is missing or the id is beyond the yard list, the slot falls back to
            // (2.5, 2.5). Subtracting 0.5 turns that into cell (2, 2), which callers center back
            // at 2.5.
            val yardList = LudoBoardConstants.YARD_COORDINATES[color] ?: listOf(2.5 to 2.5)
            val coord = yardList.getOrNull(token.id) ?: (2.5 to 2.5)
            (coord.first.toFloat() - 0.5f) to (coord.second.toFloat() - 0.5f)
        }
        TokenPositionType.TRACK -> {
            // The step is clamped before indexing, so step 55 is drawn at index 51 and step -3 at
            // index 0.
            val displayStep = token.trackStep.coerceIn(0, 51)
            val coord = LudoBoardConstants.TRACK_COORDINATES[displayStep]
            coord.first.toFloat() to coord.second.toFloat()
        }
        TokenPositionType.HOME_PATH -> {
            // The home step is clamped to 0..4. A missing color, or a corridor shorter than the
            // step, falls back to cell (7, 7).
            val hStep = token.homeStep.coerceIn(0, 4)
            val corridor = LudoBoardConstants.HOME_PATH_COORDINATES[color] ?: listOf(7 to 7)
            val coord = corridor.getOrNull(hStep) ?: (7 to 7)
            coord.first.toFloat() to coord.second.toFloat()
        }
        TokenPositionType.FINISHED -> {
            // The fallback cell (7, 7) is the middle of the center square, and its center at 7.5
            // is where drawCenterGoal places the hub.
            val center = LudoBoardConstants.CENTER_GOAL_COORDINATES[color] ?: (7 to 7)
            center.first.toFloat() to center.second.toFloat()
        }
    }
}
