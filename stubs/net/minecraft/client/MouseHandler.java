// Stand-in for Minecraft's mouse handler (not the real game): whether the mouse is grabbed.
package net.minecraft.client;

public class MouseHandler {
    private boolean grabbed;

    public boolean m_91600_() { return grabbed; }

    public void m_91602_() {
        grabbed = false;
        System.out.println("[client] mouse released");
    }

    public void grabMouse() { grabbed = true; }
}
