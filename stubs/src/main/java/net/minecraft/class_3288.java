// Stand-in for Minecraft's resource pack profile (intermediary class_3288); no registry here serves
// Minecraft.
package net.minecraft;

public record class_3288(String id) {

    public String method_14463() {
        return id;
    }
}
