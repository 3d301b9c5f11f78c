// Stand-in for the Bukkit API's AttributeModifier: a keyed change to an attribute's value.
package org.bukkit.attribute;

import java.util.Objects;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

/**
 * The slot group is ANY when null and counts in equals and hashCode, but unlike Bukkit's
 * getSlotGroup it has no getter here.
 */
public final class AttributeModifier implements Keyed {
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlotGroup slot;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = Objects.requireNonNull(key, "key");
        this.amount = amount;
        this.operation = Objects.requireNonNull(operation, "operation");
        this.slot = slot == null ? EquipmentSlotGroup.ANY : slot;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier other && key.equals(other.key) && amount == other.amount
                && operation == other.operation && slot.equals(other.slot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, amount, operation, slot);
    }

    @Override
    public String toString() {
        return "AttributeModifier{key=" + key + ", amount=" + amount + ", operation=" + operation + ", slot=" + slot + "}";
    }
}
