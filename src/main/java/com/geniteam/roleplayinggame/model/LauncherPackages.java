package com.geniteam.roleplayinggame.model;

import java.util.ArrayList;

/**
 * Launcher packages the server does not allow beside the game (read from the login's config).
 */
public class LauncherPackages {
    private final ArrayList<String> packageNames = new ArrayList<String>();

    public ArrayList<String> getPackageNames() { return packageNames; }
}
