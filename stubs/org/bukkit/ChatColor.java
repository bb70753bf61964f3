// Stand-in for Bukkit's chat colours: each prints as the section sign and its code.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_GREEN('2'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) { this.code = code; }

	public String toString() { return "\u00A7" + code; }

	public static String stripColor(String text) { return text.replaceAll("\u00A7.", ""); }
}
