// Stand-in for the Paper API (stubs/): a place in a world.
package org.bukkit;

/**
 * A position in a world.
 */
public record Location(World world, double x, double y, double z) {
}
