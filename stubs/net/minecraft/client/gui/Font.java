// Stand-in for Minecraft's font (not the real game): six pixels a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int m_92852_(Component text) { return 6 * text.getString().length(); }
}
