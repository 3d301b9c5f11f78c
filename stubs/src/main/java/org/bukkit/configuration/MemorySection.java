// Stand-in for the Bukkit API's MemorySection: a section whose values and comments are kept in file order in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new LinkedHashMap<>();
    private final Map<String, List<String>> inlineComments = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.root = configuration;
        this.fullPath = "";
    }

    /**
     * Bukkit checks that the parent has a root and throws IllegalArgumentException otherwise; this
     * stub takes the parent's root as it is, even null.
     */
    protected MemorySection(ConfigurationSection parent, String path) {
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    public static String createPath(ConfigurationSection section, String key) {
        String prefix = section.getCurrentPath();
        if (prefix == null || prefix.isEmpty()) return key == null ? "" : key;
        return key == null || key.isEmpty() ? prefix : prefix + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root != null && root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.addAll(defaults.getKeys(deep));
        }
        mapChildrenKeys(result, this, "", deep);
        return result;
    }

    private static void mapChildrenKeys(Set<String> output, ConfigurationSection section, String prefix, boolean deep) {
        if (section instanceof MemorySection memory) {
            for (Map.Entry<String, Object> entry : memory.map.entrySet()) {
                String key = prefix + entry.getKey();
                output.add(key);
                if (deep && entry.getValue() instanceof ConfigurationSection sub) mapChildrenKeys(output, sub, key + ".", true);
            }
        } else {
            for (String key : section.getKeys(deep)) output.add(prefix + key);
        }
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root != null && root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.putAll(defaults.getValues(deep));
        }
        mapChildrenValues(result, this, "", deep);
        return result;
    }

    private static void mapChildrenValues(Map<String, Object> output, ConfigurationSection section, String prefix, boolean deep) {
        if (section instanceof MemorySection memory) {
            for (Map.Entry<String, Object> entry : memory.map.entrySet()) {
                String key = prefix + entry.getKey();
                output.remove(key);
                output.put(key, entry.getValue());
                if (deep && entry.getValue() instanceof ConfigurationSection sub) mapChildrenValues(output, sub, key + ".", true);
            }
        } else {
            for (Map.Entry<String, Object> entry : section.getValues(deep).entrySet()) output.put(prefix + entry.getKey(), entry.getValue());
        }
    }

    public boolean contains(String path) {
        return contains(path, false);
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    public boolean isSet(String path) {
        if (root == null) return false;
        if (root.options().copyDefaults()) return contains(path);
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root == null ? null : root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) {
            return defaults.getConfigurationSection(getCurrentPath());
        }
        return null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    /**
     * A null path fails here with NullPointerException, where Bukkit throws
     * IllegalArgumentException; paths always split on '.', whereas Bukkit splits on the separator
     * set in options().pathSeparator().
     */
    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot == -1) {
            Object result = map.get(path);
            return result == null ? def : result;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof ConfigurationSection section)) return def;
        return section.get(path.substring(dot + 1), def);
    }

    /**
     * An empty path is not refused: a non-null value goes into this section under the key "",
     * while Bukkit's set throws IllegalArgumentException for a null or empty path.
     */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot == -1) {
            if (value == null) {
                map.remove(path);
                comments.remove(path);
                inlineComments.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection section = getConfigurationSection(head);
        if (section == null) {
            if (value == null) return;
            section = createSection(head);
        }
        section.set(path.substring(dot + 1), value);
    }

    /**
     * Likewise createSection("") adds a child section under the key "" here, whereas Bukkit
     * rejects an empty path with IllegalArgumentException.
     */
    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot == -1) {
            ConfigurationSection result = new MemorySection(this, path);
            map.put(path, result);
            return result;
        }
        String head = path.substring(0, dot);
        ConfigurationSection section = getConfigurationSection(head);
        if (section == null) section = createSection(head);
        return section.createSection(path.substring(dot + 1));
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number number ? number.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean bool && bool);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean bool ? bool : def;
    }

    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number number ? number.doubleValue() : 0);
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number number ? number.longValue() : 0);
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> list ? list : null);
    }

    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> list ? list : def;
    }

    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) return result;
        for (Object object : list) {
            if (object instanceof String || object instanceof Integer || object instanceof Long || object instanceof Double
                    || object instanceof Float || object instanceof Short || object instanceof Byte
                    || object instanceof Boolean || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        value = get(path, getDefault(path));
        return value instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public List<String> getComments(String path) {
        return commentsOf(path, false);
    }

    @Override
    public List<String> getInlineComments(String path) {
        return commentsOf(path, true);
    }

    @Override
    public void setComments(String path, List<String> lines) {
        setCommentsOf(path, lines, false);
    }

    @Override
    public void setInlineComments(String path, List<String> lines) {
        setCommentsOf(path, lines, true);
    }

    private List<String> commentsOf(String path, boolean inline) {
        int dot = path.indexOf('.');
        if (dot == -1) {
            List<String> lines = (inline ? inlineComments : comments).get(path);
            return lines == null ? List.of() : Collections.unmodifiableList(lines);
        }
        if (!(map.get(path.substring(0, dot)) instanceof ConfigurationSection section)) return List.of();
        String rest = path.substring(dot + 1);
        return inline ? section.getInlineComments(rest) : section.getComments(rest);
    }

    private void setCommentsOf(String path, List<String> lines, boolean inline) {
        int dot = path.indexOf('.');
        if (dot == -1) {
            if (!map.containsKey(path)) return;
            Map<String, List<String>> target = inline ? inlineComments : comments;
            if (lines == null || lines.isEmpty()) target.remove(path);
            else target.put(path, new ArrayList<>(lines));
            return;
        }
        if (!(map.get(path.substring(0, dot)) instanceof ConfigurationSection section)) return;
        String rest = path.substring(dot + 1);
        if (inline) section.setInlineComments(rest, lines);
        else section.setComments(rest, lines);
    }

    protected Object getDefault(String path) {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
