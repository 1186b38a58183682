// Stand-in for Minecraft's PackType: the one kind of pack src/ loads.
package net.minecraft.server.packs;

public enum PackType {
    SERVER_DATA
}
