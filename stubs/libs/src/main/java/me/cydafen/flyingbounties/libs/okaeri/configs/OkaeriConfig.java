// Stand-in for the bundled config library's OkaeriConfig: maps a class's public fields to a YAML file.
package me.cydafen.flyingbounties.libs.okaeri.configs;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;

import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.*;

import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class OkaeriConfig {
    private static final Yaml SCALARS = new Yaml(scalarOptions());

    /** Writes a missing file with the defaults, then sets each field whose key the file holds. */
    public void load(File file) {
        try {
            if (!file.exists()) {
                StringBuilder text = new StringBuilder();
                Headers headers = getClass().getAnnotation(Headers.class);
                for (Header header : headers == null ? new Header[0] : headers.value()) {
                    Arrays.stream(header.value()).forEach(line -> text.append(line.startsWith("#") ? "" : "# ").append(line).append('\n'));
                }
                write(this, "", text);
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), text);
            }
            Object root = new Yaml().load(Files.readString(file.toPath()));
            read(this, root == null ? Map.of() : root, "");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (YAMLException | ReflectiveOperationException exception) {
            // Bad YAML or values surface here as IllegalArgumentException prefixed with the file
            // name, where okaeri-configs throws its own OkaeriException.
            throw new IllegalArgumentException(file.getName() + ": " + exception.getMessage(), exception);
        }
    }

    private static List<Field> fields(Object config) {
        return Arrays.stream(config.getClass().getDeclaredFields())
                .filter(field -> Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())).toList();
    }

    private static String key(Field field) {
        CustomKey key = field.getAnnotation(CustomKey.class);
        return key != null ? key.value() : field.getName();
    }

    private static void write(OkaeriConfig config, String indent, StringBuilder text) throws ReflectiveOperationException {
        for (Field field : fields(config)) {
            Comment comment = field.getAnnotation(Comment.class);
            for (String line : comment == null ? new String[0] : comment.value()) {
                text.append(indent).append("# ").append(line).append('\n');
            }
            text.append(indent).append(key(field)).append(':');
            writeValue(field.get(config), indent, text);
        }
    }

    private static void writeValue(Object value, String indent, StringBuilder text) throws ReflectiveOperationException {
        if (value instanceof OkaeriConfig section) {
            write(section, indent + "  ", text.append('\n'));
        } else if (value instanceof Map<?, ?> map && !map.isEmpty()) {
            text.append('\n');
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                text.append(indent).append("  ").append(SCALARS.dump(entry.getKey()).trim()).append(':');
                writeValue(entry.getValue(), indent + "  ", text);
            }
        } else if (value instanceof List<?> list && !list.isEmpty()) {
            list.forEach(entry -> text.append('\n').append(indent).append("- ").append(SCALARS.dump(entry).trim()));
            text.append('\n');
        } else {
            text.append(' ').append(SCALARS.dump(value).trim()).append('\n');
        }
    }

    private static DumperOptions scalarOptions() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setWidth(Integer.MAX_VALUE);
        return options;
    }

    private static void read(OkaeriConfig config, Object node, String path) throws ReflectiveOperationException {
        if (!(node instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("'" + path + "' must be a section");
        }
        for (Field field : fields(config)) {
            if (map.containsKey(key(field))) {
                field.set(config, convert(field.getGenericType(), field.get(config), map.get(key(field)), path + key(field)));
            }
        }
    }

    /**
     * Only nested sections, string-keyed maps, string lists, String, int, boolean, long and double
     * convert, with no coercion between them. A quoted number for an int field is therefore
     * rejected here, whereas okaeri-configs converts such values through its transformers.
     */
    private static Object convert(Type type, Object current, Object value, String path) throws ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType generic ? generic.getRawType() : type);
        boolean scalar = !(value instanceof Map || value instanceof List);
        if (OkaeriConfig.class.isAssignableFrom(raw)) {
            OkaeriConfig section = current != null ? (OkaeriConfig) current : (OkaeriConfig) raw.getDeclaredConstructor().newInstance();
            read(section, value, path + ".");
            return section;
        } else if (raw == Map.class && value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()),
                        convert(((ParameterizedType) type).getActualTypeArguments()[1], null, entry.getValue(), path + "." + entry.getKey()));
            }
            return result;
        } else if (raw == List.class && value instanceof List<?> list && list.stream().allMatch(entry -> entry instanceof String)) {
            return List.copyOf(list);
        } else if (raw == String.class && scalar) {
            return value == null ? null : String.valueOf(value);
        } else if (raw == int.class && value instanceof Integer || raw == boolean.class && value instanceof Boolean) {
            return value;
        } else if (raw == long.class && (value instanceof Integer || value instanceof Long)) {
            return ((Number) value).longValue();
        } else if (raw == double.class && value instanceof Number number) {
            return number.doubleValue();
        }
        throw new IllegalArgumentException("Invalid value for '" + path + "': " + value);
    }
}
