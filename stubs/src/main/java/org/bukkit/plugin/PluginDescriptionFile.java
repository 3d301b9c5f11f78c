// Stand-in for the Bukkit API's PluginDescriptionFile: a plugin's plugin.yml (name, version, main, commands, permissions, soft dependencies).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.depend = List.of();
        this.softDepend = List.of();
    }

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try {
            Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
            map = loaded instanceof Map<?, ?> m ? m : Map.of();
        } catch (RuntimeException ex) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + ex.getMessage());
        }
        this.name = required(map, "name");
        this.version = required(map, "version");
        // Any main class is accepted here, unlike Bukkit, which rejects one inside the org.bukkit
        // package.
        this.main = required(map, "main");
        // Spaces are kept in the name after this check, unlike Bukkit, which replaces each with an
        // underscore.
        if (!name.matches("[A-Za-z0-9 _.-]+")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters");
        }
        this.depend = strings(map.get("depend"));
        this.softDepend = strings(map.get("softdepend"));
        if (map.get("commands") instanceof Map<?, ?> declared) {
            for (Map.Entry<?, ?> entry : declared.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> properties) {
                    properties.forEach((key, value) -> values.put(key.toString(), value));
                }
                commands.put(entry.getKey().toString(), values);
            }
        }
        PermissionDefault fallback = PermissionDefault.OP;
        if (map.get("default-permission") != null) {
            fallback = permissionDefault(map.get("default-permission"), PermissionDefault.OP);
        }
        if (map.get("permissions") instanceof Map<?, ?> declared) {
            for (Map.Entry<?, ?> entry : declared.entrySet()) {
                Map<?, ?> properties = entry.getValue() instanceof Map<?, ?> m ? m : Map.of();
                Map<String, Boolean> children = new LinkedHashMap<>();
                Object childValue = properties.get("children");
                if (childValue instanceof Map<?, ?> childMap) {
                    childMap.forEach((child, value) -> children.put(child.toString(), !"false".equalsIgnoreCase(String.valueOf(value))));
                } else {
                    strings(childValue).forEach(child -> children.put(child, true));
                }
                permissions.add(new Permission(entry.getKey().toString(), permissionDefault(properties.get("default"), fallback), children));
            }
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined in plugin.yml");
        }
        return value.toString();
    }

    private static PermissionDefault permissionDefault(Object value, PermissionDefault fallback) throws InvalidDescriptionException {
        if (value == null) {
            return fallback;
        }
        PermissionDefault parsed = PermissionDefault.getByName(value.toString());
        if (parsed == null) {
            throw new InvalidDescriptionException("'" + value + "' is not a valid permission default");
        }
        return parsed;
    }

    private static List<String> strings(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Collection<?> list) {
            list.forEach(item -> result.add(String.valueOf(item)));
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }
}
