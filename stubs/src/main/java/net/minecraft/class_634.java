// Stand-in for Minecraft's play network handler (intermediary class_634); no registry here serves
// Minecraft.
package net.minecraft;

public final class class_634 {
}
