package com.telrora;

import net.minecraftforge.fml.loading.StandInModLoader;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** The game's launch before any test class loads: the mod is loaded and its mixins applied first, as the launcher does. */
public final class Launch implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        StandInModLoader.load();
    }
}
