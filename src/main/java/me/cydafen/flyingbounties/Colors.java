package me.cydafen.flyingbounties;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Configured text, with &amp; and &amp;#RRGGBB colours, to components and back.
 */
public final class Colors {
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
            .character('&').hexColors().build();

    private Colors() {
    }

    /**
     * Placeholders are name and value pairs, replaced before colouring.
     */
    public static Component color(String text, String... placeholders) {
        for (int index = 0; index + 1 < placeholders.length; index += 2) {
            text = text.replace(placeholders[index], placeholders[index + 1]);
        }
        return SERIALIZER.deserialize(text);
    }

    public static String legacy(Component component) {
        return SERIALIZER.serialize(component);
    }
}
