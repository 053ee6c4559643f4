package com.example.data.model

/**
 * Yard tokens hold -1 in trackStep and homeStep. Ids 0..3 index the yard slots.
 */
data class TokenState(
    val id: Int,
    val type: TokenPositionType,
    val trackStep: Int,
    val homeStep: Int
)
