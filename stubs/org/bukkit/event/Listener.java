// Stand-in for Bukkit's Listener: an object whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
