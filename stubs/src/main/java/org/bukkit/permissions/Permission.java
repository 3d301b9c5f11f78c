// Stand-in for the Bukkit API's Permission: a permission declared in a plugin.yml, with its default and children.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;
    private final Map<String, Boolean> children;

    public Permission(String name, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.children = new LinkedHashMap<>(children);
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }
}
