// Stand-in for Minecraft's client (intermediary class_310); no registry here serves Minecraft.
package net.minecraft;

import java.util.concurrent.Executor;

public final class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    private final class_3283 packManager = new class_3283();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public class_3283 method_1520() {
        return packManager;
    }
}
