// Stand-in for the Bukkit API's Color: an RGB color.
package org.bukkit;

public final class Color {
    /**
     * Only WHITE exists here; Bukkit's Color has many named constants.
     */
    public static final Color WHITE = fromRGB(0xFFFFFF);
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && other.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + String.format("%06X", rgb) + "]";
    }
}
