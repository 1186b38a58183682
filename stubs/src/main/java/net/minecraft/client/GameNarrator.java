// Stand-in for Minecraft's narrator: prints what it is asked to say instead of speaking it.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    public void saySystemNow(Component message) {
        System.out.println("[Narrator] " + message.getString());
    }
}
