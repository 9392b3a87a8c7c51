/*
 * Immutable record pairing a selected block position with a long selection time.
 */
package com.zallelin.core.model;

import net.minecraft.core.BlockPos;

public record SourceSelection(BlockPos pos, long selectedAt) {
}
