/*
 * Defines the server config spec in a static block. Each value is registered under the section
 * opened by the push around it, until the matching pop. SPEC is built only after every value is
 * defined, so it includes all five.
 */
package com.mellerex.ssg.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ServerConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> GUNPACK_DIRECTORY;
    public static final ForgeConfigSpec.IntValue MAX_PACK_SIZE_MB;
    public static final ForgeConfigSpec.IntValue CHUNK_SIZE_BYTES;
    public static final ForgeConfigSpec.IntValue TRANSFER_TIMEOUT_SECONDS;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_ACK_BEFORE_JOIN;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Keys defined between this push and the pop land under "gunpack_paths"; leaving out the
        // pop would nest the transfer section inside it.
        builder.push("gunpack_paths");
        GUNPACK_DIRECTORY = builder
            .comment("Directory containing server-side gunpacks (relative to game directory)")
            .define("gunpackDirectory", "server_gunpacks");
        builder.pop();

        builder.push("transfer");
        MAX_PACK_SIZE_MB = builder
            .comment("Maximum allowed gunpack size in megabytes")
            .defineInRange("maxPackSizeMB", 500, 1, 1024);
        // The range runs from 65,536 bytes up to the default, so the default is also the largest
        // chunk allowed.
        CHUNK_SIZE_BYTES = builder
            .comment("Size of each transmission chunk in bytes. Must be under 1MB minus packet overhead (default 1MB - 512 bytes)")
            .defineInRange("chunkSizeBytes", 1_048_064, 64 * 1024, 1_048_064);
        TRANSFER_TIMEOUT_SECONDS = builder
            .comment("Timeout in seconds for a client to acknowledge receipt of all packs")
            .defineInRange("transferTimeoutSeconds", 120, 30, 600);
        REQUIRE_ACK_BEFORE_JOIN = builder
            .comment("If true, players cannot move/interact until all gunpacks are received and ACK'd")
            .define("requireAckBeforeJoin", true);
        builder.pop();

        SPEC = builder.build();
    }
}
