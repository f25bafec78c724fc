// Stand-in for Bukkit's Command, which the plugin only receives.
package org.bukkit.command;

public abstract class Command {
}
