// Stand-in for the server's block data implementations: plain, waterloggable and leaves.
package standin;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.data.BlockData;

public class StandInBlockData implements BlockData {

    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    /**
     * The server gives each material its own block data type with all its states, such as facing
     * or half for stairs; here only leaves and a name-matched set of waterloggable blocks carry
     * any state, so getAsString and equals see nothing else.
     */
    public static BlockData of(Material material) {
        if (Tag.LEAVES.isTagged(material)) {
            return new Leaves(material);
        }
        String name = material.name();
        if (name.endsWith("_SLAB") || name.endsWith("_STAIRS") || name.endsWith("_FENCE") || name.endsWith("_TRAPDOOR")
                || name.endsWith("SIGN") || name.endsWith("_WALL") || name.equals("MANGROVE_ROOTS") || name.equals("LADDER")
                || name.endsWith("LANTERN") || name.equals("CHEST") || name.contains("CORAL")) {
            return new Waterlogged(material);
        }
        return new StandInBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT) + properties();
    }

    String properties() {
        return "";
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlockData other && getAsString().equals(other.getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    public static class Waterlogged extends StandInBlockData implements org.bukkit.block.data.Waterlogged {

        private boolean waterlogged;

        Waterlogged(Material material) {
            super(material);
        }

        @Override
        public boolean isWaterlogged() {
            return waterlogged;
        }

        @Override
        public void setWaterlogged(boolean waterlogged) {
            this.waterlogged = waterlogged;
        }

        @Override
        String properties() {
            return "[waterlogged=" + waterlogged + "]";
        }
    }

    public static class Leaves extends Waterlogged implements org.bukkit.block.data.type.Leaves {

        private boolean persistent;
        private int distance = 7;

        Leaves(Material material) {
            super(material);
        }

        @Override
        public boolean isPersistent() {
            return persistent;
        }

        @Override
        public void setPersistent(boolean persistent) {
            this.persistent = persistent;
        }

        @Override
        public int getDistance() {
            return distance;
        }

        @Override
        public void setDistance(int distance) {
            if (distance < 1 || distance > 7) {
                throw new IllegalArgumentException("distance must be 1 to 7: " + distance);
            }
            this.distance = distance;
        }

        @Override
        String properties() {
            return "[distance=" + distance + ",persistent=" + persistent + ",waterlogged=" + isWaterlogged() + "]";
        }
    }
}
