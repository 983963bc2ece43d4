// Stand-in for Forge's loading context (not the real library): a registered config is read from
// <game dir>/config/<mod id>-<type>.toml, written with its defaults when absent.
package net.minecraftforge.fml;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    String activeModId = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String name = activeModId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        spec.load(FMLPaths.GAMEDIR.get().resolve("config").resolve(name));
    }
}
