// Stand-in for Forge's mod loader (not the real library): sets the side and the game directory and
// constructs each named @Mod class, which is all that Forge does for this mod at start.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ModLoader {
    private ModLoader() {}

    public static void load(Dist dist, Path gameDir, String... modClasses) throws ReflectiveOperationException {
        FMLEnvironment.dist = dist;
        FMLPaths.GAMEDIR.set(gameDir);
        for (String name : modClasses) {
            Class<?> type = Class.forName(name.trim());
            ModLoadingContext.get().activeModId = type.getAnnotation(Mod.class).value();
            ModList.get().add(ModLoadingContext.get().activeModId);
            type.getConstructor().newInstance();
        }
    }

    /** The runners' command line: "--name value" pairs. */
    public static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        return options;
    }
}
