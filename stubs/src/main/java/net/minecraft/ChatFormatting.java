// Stand-in for Minecraft's ChatFormatting: the one format src/ uses.
package net.minecraft;

public enum ChatFormatting {
    BOLD
}
