package com.renribex.flikr.lwjgl3;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/** Restarts the JVM on macOS, where GLFW needs the main thread (-XstartOnFirstThread). */
public class StartupHelper {
    /**
     * Starts a child JVM with -XstartOnFirstThread when running on macOS without it, and waits
     * for it to end.
     *
     * @return true if a child JVM was started, so the caller should return; false otherwise
     */
    public static boolean startNewJvmIfRequired() {
        if (!System.getProperty("os.name").toLowerCase().contains("mac")
                || ManagementFactory.getRuntimeMXBean().getInputArguments().contains("-XstartOnFirstThread")) {
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-XstartOnFirstThread");
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(DesktopLauncher.class.getName());
        try {
            new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
