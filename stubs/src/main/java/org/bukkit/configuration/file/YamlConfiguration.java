// Stand-in for the Bukkit API's YamlConfiguration: a configuration read and written as YAML through SnakeYAML, comments kept.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.AnchorNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final DumperOptions dumperOptions = new DumperOptions();
    private final LoaderOptions loaderOptions = new LoaderOptions();
    private final Constructor constructor = new Constructor(loaderOptions);
    private final SectionRepresenter representer = new SectionRepresenter(dumperOptions);
    private final Yaml yaml;

    public YamlConfiguration() {
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Comments are always read and written here, while Bukkit does so only when
        // options().parseComments() is true.
        dumperOptions.setProcessComments(true);
        loaderOptions.setProcessComments(true);
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        yaml = new Yaml(constructor, representer, dumperOptions, loaderOptions);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions();
        return (YamlConfigurationOptions) options;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Node node;
        try {
            node = yaml.compose(new StringReader(contents));
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex);
        }
        for (String key : new ArrayList<>(map.keySet())) set(key, null);
        if (node == null) {
            options().setHeader(List.of());
            return;
        }
        if (!(node instanceof MappingNode mapping)) throw new InvalidConfigurationException("Top level is not a Map.");
        splitHeader(mapping);
        List<String> header = new ArrayList<>(lines(mapping.getBlockComments()));
        if (!header.isEmpty()) header.remove(header.size() - 1);
        // End comments of the document are not read, so there is nothing like Bukkit's footer
        // here.
        options().setHeader(header);
        try {
            fromNode(mapping, this);
        } catch (YAMLException | ClassCastException ex) {
            throw new InvalidConfigurationException(ex);
        }
    }

    private static void splitHeader(MappingNode mapping) {
        if (mapping.getBlockComments() != null || mapping.getValue().isEmpty()) return;
        Node first = mapping.getValue().get(0).getKeyNode();
        List<CommentLine> comments = first.getBlockComments();
        if (comments == null) return;
        int blank = -1;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentType() == CommentType.BLANK_LINE) blank = i;
        }
        if (blank == -1) return;
        mapping.setBlockComments(new ArrayList<>(comments.subList(0, blank + 1)));
        first.setBlockComments(new ArrayList<>(comments.subList(blank + 1, comments.size())));
    }

    private void fromNode(MappingNode mapping, ConfigurationSection section) {
        constructor.flatten(mapping);
        for (NodeTuple tuple : mapping.getValue()) {
            Node keyNode = tuple.getKeyNode();
            Node valueNode = tuple.getValueNode();
            while (valueNode instanceof AnchorNode anchor) valueNode = anchor.getRealNode();
            String key = String.valueOf(constructor.construct(keyNode));
            if (valueNode instanceof MappingNode sub) {
                fromNode(sub, section.createSection(key));
            } else {
                section.set(key, constructor.construct(valueNode));
            }
            section.setComments(key, lines(keyNode.getBlockComments()));
            List<CommentLine> inline = valueNode instanceof MappingNode || valueNode instanceof SequenceNode
                    ? keyNode.getInLineComments() : valueNode.getInLineComments();
            section.setInlineComments(key, lines(inline));
        }
    }

    private static List<String> lines(List<CommentLine> comments) {
        List<String> result = new ArrayList<>();
        if (comments == null) return result;
        for (CommentLine comment : comments) {
            if (comment.getCommentType() == CommentType.BLANK_LINE) {
                result.add(null);
            } else {
                String value = comment.getValue();
                result.add(value.startsWith(" ") ? value.substring(1) : value);
            }
        }
        return result;
    }

    private static List<CommentLine> commentLines(List<String> lines, CommentType type) {
        List<CommentLine> result = new ArrayList<>();
        for (String line : lines) {
            if (line == null) {
                result.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
            } else {
                result.add(new CommentLine(null, null, line.isEmpty() ? line : " " + line, type));
            }
        }
        return result;
    }

    @Override
    public String saveToString() {
        // The indent is fixed at 2 here, while Bukkit takes it from options().indent().
        dumperOptions.setIndent(2);
        dumperOptions.setWidth(options().width());
        MappingNode node = toNode(this);
        List<String> header = new ArrayList<>(options().getHeader());
        if (!header.isEmpty()) header.add(null);
        node.setBlockComments(commentLines(header, CommentType.BLOCK));
        if (header.isEmpty() && node.getValue().isEmpty()) return "";
        if (node.getValue().isEmpty()) node.setFlowStyle(DumperOptions.FlowStyle.FLOW);
        StringWriter writer = new StringWriter();
        yaml.serialize(node, writer);
        return writer.toString();
    }

    private MappingNode toNode(ConfigurationSection section) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Node key = representer.represent(entry.getKey());
            Node value = entry.getValue() instanceof ConfigurationSection sub ? toNode(sub) : representer.represent(entry.getValue());
            key.setBlockComments(commentLines(section.getComments(entry.getKey()), CommentType.BLOCK));
            List<CommentLine> inline = commentLines(section.getInlineComments(entry.getKey()), CommentType.IN_LINE);
            if (value instanceof MappingNode || value instanceof SequenceNode) key.setInLineComments(inline);
            else value.setInLineComments(inline);
            tuples.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }

    /**
     * Built on plain SafeConstructor, so a map with a "==" key stays a map here, while Bukkit's
     * own constructor turns it into a ConfigurationSerializable object.
     */
    private static final class Constructor extends SafeConstructor {
        Constructor(LoaderOptions options) {
            super(options);
        }

        Object construct(Node node) {
            return constructObject(node);
        }

        void flatten(MappingNode node) {
            flattenMapping(node);
        }
    }

    /**
     * Only sections get special handling here, while Bukkit's representer also writes
     * ConfigurationSerializable objects as maps with a "==" key.
     */
    private static final class SectionRepresenter extends Representer {
        SectionRepresenter(DumperOptions options) {
            super(options);
            multiRepresenters.put(ConfigurationSection.class,
                    data -> representMapping(Tag.MAP, ((ConfigurationSection) data).getValues(false), DumperOptions.FlowStyle.BLOCK));
        }
    }
}
