// Stand-in for the Bukkit API's Color: an RGB color.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color GRAY = fromRGB(0x808080);
    public static final Color GREEN = fromRGB(0x008000);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) >> 8 != 0) throw new IllegalArgumentException("Color component out of range");
        return new Color(red << 16 | green << 8 | blue);
    }

    public int asRGB() {
        return rgb;
    }

    public int getRed() {
        return rgb >> 16 & 0xFF;
    }

    public int getGreen() {
        return rgb >> 8 & 0xFF;
    }

    public int getBlue() {
        return rgb & 0xFF;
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
