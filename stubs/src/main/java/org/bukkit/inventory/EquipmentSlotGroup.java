// Stand-in for the Bukkit API's EquipmentSlotGroup: the slots an attribute modifier is active in.
package org.bukkit.inventory;

import java.util.EnumSet;
import java.util.Set;

public final class EquipmentSlotGroup {
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any", EnumSet.allOf(EquipmentSlot.class));
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand", EnumSet.of(EquipmentSlot.HAND));
    public static final EquipmentSlotGroup OFFHAND = new EquipmentSlotGroup("offhand", EnumSet.of(EquipmentSlot.OFF_HAND));
    public static final EquipmentSlotGroup HAND = new EquipmentSlotGroup("hand", EnumSet.of(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND));
    public static final EquipmentSlotGroup ARMOR = new EquipmentSlotGroup("armor",
            EnumSet.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));

    private final String name;
    private final Set<EquipmentSlot> slots;

    private EquipmentSlotGroup(String name, Set<EquipmentSlot> slots) {
        this.name = name;
        this.slots = slots;
    }

    public boolean test(EquipmentSlot slot) {
        return slots.contains(slot);
    }

    @Override
    public String toString() {
        return name;
    }
}
