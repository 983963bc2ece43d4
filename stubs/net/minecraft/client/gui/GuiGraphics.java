// Stand-in for Minecraft's gui drawing (not the real game): no renderer; it keeps the text lines drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        lines.add(text.getString());
        return x + font.m_92852_(text);
    }

    public List<String> lines() { return lines; }
}
