// Stand-in for Bukkit's Command: the command that a plug-in's plugin.yml lists.
package org.bukkit.command;

public class Command {
}
