// Stand-in for the Bukkit API's ClickType: how a slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    SHIFT_LEFT, SHIFT_RIGHT;

    public boolean isRightClick() {
        return this == SHIFT_RIGHT;
    }
}
