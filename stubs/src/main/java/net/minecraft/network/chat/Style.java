// Stand-in for Minecraft's text Style: the formats applied to a text.
package net.minecraft.network.chat;

import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(Set.of());
}
