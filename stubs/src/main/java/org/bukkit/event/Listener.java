// Stand-in for the server API's Listener; see README.
package org.bukkit.event;

public interface Listener {
}
