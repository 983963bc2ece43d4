// Stand-in for Mojang's authlib profile (not the real library): the player's name.
package com.mojang.authlib;

public class GameProfile {
    private final String name;

    public GameProfile(String name) { this.name = name; }

    public String getName() { return name; }
}
