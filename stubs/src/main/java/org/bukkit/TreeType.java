// Stand-in for the Bukkit API's TreeType: the kind of tree a sapling grows into.
package org.bukkit;

public enum TreeType {
    TREE, BIRCH, REDWOOD, SMALL_JUNGLE, ACACIA, DARK_OAK, CHERRY, MANGROVE
}
