// Stand-in for Minecraft's command source (not the real game): a permission level and where the
// feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<String> feedback;

    public CommandSourceStack(int permissionLevel, Consumer<String> feedback) {
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) { feedback.accept(message.get().getString()); }

    public void m_81352_(Component message) { feedback.accept(message.getString()); }
}
