// Stand-in for Minecraft's pack base class (not the real game); destroy() is the hook a pack uses to
// drop what it holds, a no-op here.
package net.minecraft.server.packs;

public abstract class AbstractPackResources implements PackResources {
    private final String name;

    protected AbstractPackResources(String name, boolean builtin) { this.name = name; }

    @Override
    public String m_5542_() { return name; }

    public void destroy() {}
}
