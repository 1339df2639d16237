// Paper API stand-in (stubs/): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin extends Plugin {
}
