// Stand-in for the Bukkit API, not the real one.
package org.bukkit.command;

/**
 * A command that a plug-in declares.
 */
public abstract class Command {
}
