package net.minecrell.bukkit.randomjoinmessage.configuration;

/**
 * The other join-message plugins whose configuration can be imported.
 */
public enum ImportConfiguration {
	SIMPLEJM, CUSTOMJOINMESSAGE, JOINMESSAGE
}
