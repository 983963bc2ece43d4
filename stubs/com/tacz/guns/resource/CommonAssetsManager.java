// Stand-in for TACZ's pack manager (not the real mod): a reload only says that it ran.
package com.tacz.guns.resource;

public class CommonAssetsManager {
    public static void reloadAllPack() {
        System.out.println("[tacz] CommonAssetsManager.reloadAllPack() ran");
    }
}
