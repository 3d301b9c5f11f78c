package com.brisavel.woodcutter.utils;

import java.util.Locale;
import java.util.stream.IntStream;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class Permissions {

    private Permissions() {
    }

    /// Brojevi iza zadanog prefiksa u ukljucenim dozvolama igraca; ostale se preskacu.
    public static IntStream numbers(Player player, String prefix) {
        IntStream.Builder numbers = IntStream.builder();
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            // Lowercased with the root locale so matching ignores the stored case; the prefix is
            // not lowercased, so it only matches if given in lowercase.
            String permission = info.getPermission().toLowerCase(Locale.ROOT);
            if (!info.getValue() || !permission.startsWith(prefix)) {
                continue;
            }
            try {
                // For prefix "a.", "a.12" adds 12, while "a.x" or a bare "a." throws and is
                // skipped.
                numbers.add(Integer.parseInt(permission.substring(prefix.length())));
            } catch (NumberFormatException ignored) {
            }
        }
        // Duplicates are kept; the stream is empty when nothing matches.
        return numbers.build();
    }
}
