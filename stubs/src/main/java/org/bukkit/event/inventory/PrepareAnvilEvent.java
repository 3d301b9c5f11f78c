// Stand-in for the Paper API's PrepareAnvilEvent: an anvil preparing its result from the two input slots.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PrepareAnvilEvent(AnvilView inventory, ItemStack result) {
        super(inventory, result);
    }

    @Override
    public AnvilView getView() {
        return (AnvilView) super.getView();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
