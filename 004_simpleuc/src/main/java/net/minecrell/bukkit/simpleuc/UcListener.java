/*
 * Intercepts player commands after all other handlers and checks the first word against the
 * server's command map, which it reads by reflection. It cancels any command that is not
 * registered. The player then gets the fixed message, a randomly chosen one, or nothing when
 * disabled, and may also get a suggestion for the closest registered name or alias. Each setter
 * changes one instance in place, so the plugin can reconfigure the listener it registered without
 * registering it again.
 */
package net.minecrell.bukkit.simpleuc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.SimplePluginManager;

public class UcListener implements Listener {
    private Server svr = null;
    /**
     * When true, unknown commands are still cancelled, only silently.
     */
    private boolean disabled = false;
    private String msg = "Unknown Command";
    private boolean random_messages = false;
    /**
     * Read only while random_messages is true.
     */
    private List<String> messages = null;
    private boolean correct_commands = false;
    /**
     * %command% is replaced by a slash followed by the suggested name.
     */
    private String cmd_msg = "Did you mean: %command%?";
    /**
     * Stays null until enableCorrectionMessage sets it; an empty string means no text is sent when
     * nothing close is found.
     */
    private String nocmd_msg = null;
    /**
     * Null when the plugin manager is not a SimplePluginManager.
     */
    private SimpleCommandMap cmdMap = null;
    Random rnd = null;

    public UcListener(Server svr, String message) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
        create(svr);
        setMessage(message);
    }

    public UcListener(Server svr, List<String> messages) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
        create(svr);
        setMessages(messages);
    }

    public UcListener(Server svr, boolean disabled) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
        create(svr);
        // msg keeps its default and messages stays null.
        this.disabled = disabled;
    }

    private void create(Server svr) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
        this.svr = svr;
        // The map object is kept, so every lookup also sees commands that are registered later.
        cmdMap = getCommandMap(this.svr);
        rnd = new Random();
    }

    public void disable() {
        disabled = true;
    }

    public void setMessage(String message) {
        disabled = false;
        msg = message;
        random_messages = false;
    }

    public void setMessages(List<String> messages) {
        disabled = false;
        this.messages = messages;
        random_messages = true;
    }

    public void enableCorrectionMessage(String cmd_found, String nocmd_found) {
        correct_commands = true;
        cmd_msg = cmd_found;
        nocmd_msg = nocmd_found;
    }

    public void disableCorrectionMessage() {
        correct_commands = false;
    }

    /**
     * MONITOR runs after all other priorities. ignoreCancelled skips a command that another plugin
     * has already handled and cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event)   {
        // Strips one leading slash and keeps only the text before the first space, so "/tp a b"
        // gives "tp" and "/ warp" gives "".
        String split = event.getMessage();
        if (split.charAt(0) == '/')
            split = split.replaceFirst("/", "");
        split = split.split(" ", -1)[0];
        if (!isCmdRegistered(split))    {
            if (!disabled) {
                if (!random_messages)
                    event.getPlayer().sendMessage(msg);
                else
                    event.getPlayer().sendMessage(messages.get(rnd.nextInt(messages.size())));
                if (correct_commands) {
                    String correction = getCorrectionCommand(event.getPlayer(), split);
                    if (correction != null) {
                        event.getPlayer().sendMessage(cmd_msg.replaceAll("%command%", "/" + correction));
                    } else if (!nocmd_msg.equals("")) {
                        event.getPlayer().sendMessage(nocmd_msg);
                    }
                }
            }
            // The event is cancelled even when disabled, so the server's own unknown-command reply
            // never appears.
            event.setCancelled(true);
        }
    }

    /* Reads the server's command map via reflection */
    private SimpleCommandMap getCommandMap(Server svr) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
        if (svr.getPluginManager() instanceof SimplePluginManager)
        {
            // commandMap is a private field of SimplePluginManager, so it is made accessible
            // before it is read.
            Field f = SimplePluginManager.class.getDeclaredField("commandMap");
            f.setAccessible(true);
            return (SimpleCommandMap) f.get(svr.getPluginManager());
        }
        else
        {
            return null;
        }
    }

    private boolean isCmdRegistered(String name)    {
        if (cmdMap.getCommand(name) != null)
            return true;
        return false;
    }

    /* Basic Typo Correction via Levenshtein Distance */

    private String getCorrectionCommand(final Player player, final String input)      {
        // Every name and alias becomes a candidate, duplicates included, and list order decides
        // ties.
        List<String> cmds = new ArrayList<String>();
        for (Command cmd : cmdMap.getCommands()) {
            cmds.add(cmd.getName());
            cmds.addAll(cmd.getAliases());
        }

        List<Integer> distances = new ArrayList<Integer>();
        for (String cmd : cmds)
            distances.add(StringUtils.getLevenshteinDistance(input, cmd));
        int min = Collections.min(distances);
        // Only a match at distance 0 or 1 is suggested: "hlp" gives "help", but "hepl" is at
        // distance 2 because a swap counts as two edits, so it gives null. indexOf returns the
        // first candidate at that distance.
        if (min < 2)
            return cmds.get(distances.indexOf(min));
        else
            return null;
    }
}
