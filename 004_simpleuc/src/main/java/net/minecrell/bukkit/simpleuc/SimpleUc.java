/*
 * Keeps the plugin's config.yml in step with the bundled default and builds the listener that
 * handles unknown commands. On enable, updateConfig either writes the default file, regenerates it
 * with a backup, or migrates it through update.yml. The UcListener is then set up from the
 * prevent-messages, random-messages and command-correction options. All text from the config
 * passes through getChatString, which turns the entity names and & colour codes into chat
 * characters. The reload command runs the same config steps again and changes the existing
 * listener in place, so onEnable must have created it first.
 */
package net.minecrell.bukkit.simpleuc;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleUc extends JavaPlugin  {
    /**
     * Created once in onEnable and after that only reconfigured by reload; if enabling failed it
     * stays null, and reload's calls on it throw, which onCommand reports as a failed reload.
     */
    private UcListener ucl = null;

    public void onEnable()  {
        updateConfig();
        try {
            // prevent-messages wins over the other options: the listener still cancels unknown
            // commands but sends no text, and correction is never turned on in this branch.
            if (getConfig().getBoolean("prevent-messages")) {
                ucl = new UcListener(this.getServer(), true);
            } else {
                if (!getConfig().getBoolean("random-messages"))
                    ucl = new UcListener(this.getServer(), getMessage());
                else
                    ucl = new UcListener(this.getServer(), getMessages());
                if (getConfig().getBoolean("command-correction"))
                    ucl.enableCorrectionMessage(getChatString(getConfig().getString("cmd-found")), getChatString(getConfig().getString("no-cmd-found")));
            }
            this.getServer().getPluginManager().registerEvents(ucl, this);
            getLogger().info(getDescription().getName() + " enabled.");
        } catch (Exception e) {
            e.printStackTrace();
            this.getPluginLoader().disablePlugin(this);
        }
    }

    private void updateConfig() {
        File configfile = new File(this.getDataFolder(), "config.yml");
        if (!configfile.exists()) {
            this.saveDefaultConfig();
            getLogger().info("Config generated!");
        } else {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(configfile);
            String cfgversion = cfg.getString("version");
            // A file with no version key cannot be compared, so it is replaced by the default and
            // the old file is kept as config.bak.yml.
            if (cfgversion == null) {
                regenConfig();
                getLogger().warning("Could not find version info! Config regenerated!");
            } else {
                FileConfiguration uccfg = YamlConfiguration.loadConfiguration(this.getResource("config.yml"));
                String ucversion = uccfg.getString("version");
                // Only the first two dot-separated parts are compared, so "1.2.3" counts as 1.2; a
                // part that is not a number throws NumberFormatException up to the caller.
                String[] ucsplit = ucversion.split("\\.");
                String[] cfgsplit = cfgversion.split("\\.");
                // Entered when the bundled version is not higher, the major number deciding first.
                // If both are equal, nothing happens. If the stored file is ahead, it is regenerated.
                // Example: bundled 1.2 and stored 1.3 or 2.0 regenerates, while bundled 1.2 and
                // stored 1.1 goes on to the update branch.
                if (Integer.parseInt(ucsplit[0]) < Integer.parseInt(cfgsplit[0]) || Integer.parseInt(ucsplit[0]) == Integer.parseInt(cfgsplit[0]) && Integer.parseInt(ucsplit[1]) <= Integer.parseInt(cfgsplit[1])) {
                    if (Integer.parseInt(ucsplit[0]) < Integer.parseInt(cfgsplit[0]) || Integer.parseInt(ucsplit[1]) < Integer.parseInt(cfgsplit[1])) {
                        regenConfig();
                        getLogger().warning("The config version does not equals the plugin version! Config regenerated!");
                    }
                } else {
                    // Reached only when the stored version is older than the bundled one.
                    getLogger().info("Starting Config Update...");
                    FileConfiguration updatecfg = YamlConfiguration.loadConfiguration(this.getResource("update.yml"));
                    // The section names in update.yml use dashes, so a stored "1.1" looks up the
                    // section "1-1".
                    cfgversion = cfgversion.replaceAll("\\.", "-");
                    ConfigurationSection versioncfg = updatecfg.getConfigurationSection(cfgversion);
                    // An update value of "*" regenerates the defaults and then copies every leaf
                    // value from the backup over them, so user settings survive while new keys
                    // keep their default values.
                    if (!versioncfg.isConfigurationSection("update") && versioncfg.getString("update").equals("*")) {
                        regenConfig();
                        File backupfile = new File(this.getDataFolder(), "config.bak.yml");
                        cfg = YamlConfiguration.loadConfiguration(backupfile);
                        for (String key : cfg.getKeys(true)) {
                            if (!cfg.isConfigurationSection(key)) this.getConfig().set(key, cfg.get(key));
                        }
                        // The version is set to the section's target rather than the bundled
                        // version, and the recursive call repeats the steps, for example 1.0 to
                        // 1.1 to 1.2, until no update branch applies.
                        this.getConfig().set("version", versioncfg.getString("version"));
                        this.saveConfig();
                        updateConfig();
                        getLogger().info("Config updated to version v" + this.getConfig().getString("version") + "!");
                    }
                }
            }
        }
    }

    /**
     * Deletes any older backup first, because File.renameTo does not reliably replace an existing
     * file, then moves the current config aside.
     */
    private void regenConfig() {
        File configfile = new File(this.getDataFolder(), "config.yml");
        File backupfile = new File(this.getDataFolder(), "config.bak.yml");
        if (backupfile.exists()) backupfile.delete();
        configfile.renameTo(backupfile);
        // saveDefaultConfig writes only when config.yml is missing, which is why the rename has to
        // come before it.
        this.saveDefaultConfig();
        // Without this, getConfig would keep returning the cached contents of the old file.
        this.reloadConfig();
    }

    @Override
    public void onDisable() {
        getLogger().info(getDescription().getName() + " disabled.");
    }

    /**
     * Handles every command sent to this plugin, whatever its label or arguments. It always
     * returns true, so Bukkit never prints a usage message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        try {
            if (sender.hasPermission("simpleuc.reload")) {
                this.reload();
                sender.sendMessage(ChatColor.DARK_GREEN + getDescription().getName() + " reloaded");
            } else {
                sender.sendMessage(ChatColor.RED + "You don't have access to that command.");
            }
        } catch (Exception e) {
            sender.sendMessage("Could not reload " + getDescription().getName() + "!");
        }
        return true;
    }

    private void reload() {
        updateConfig();
        // updateConfig reloads only when it changes the file, so this call also picks up edits
        // made by hand.
        reloadConfig();
        if (getConfig().getBoolean("prevent-messages")) {
            // Only sets the flag, so the stored messages and correction settings stay as they
            // were; a later setMessage or setMessages clears the flag again.
            ucl.disable();
        } else {
            if (!getConfig().getBoolean("random-messages"))
                ucl.setMessage(getMessage());
            else
                ucl.setMessages(getMessages());
            if (getConfig().getBoolean("command-correction"))
                ucl.enableCorrectionMessage(getChatString(getConfig().getString("cmd-found")), getChatString(getConfig().getString("no-cmd-found")));
            else
                ucl.disableCorrectionMessage();
        }
    }

    private String replaceColors(final String message) {
        // Turns & followed by one colour or format code, in either case, into §, and the
        // backreference keeps the code's case, so "&cHi &Lyou" becomes "§cHi §Lyou".
        return message.replaceAll("(?i)&([a-f0-9k-or])", "§$1");
    }

    private String replaceSZ(final String message) {
        String msg = message;
        msg = msg.replaceAll("&auml;", "ä");
        msg = msg.replaceAll("&ouml;", "ö");
        msg = msg.replaceAll("&uuml;", "ü");
        msg = msg.replaceAll("&szlig;", "ß");
        return msg;
    }

    private String getChatString(final String message) {
        String msg = message;
        // Entities must be replaced first. Otherwise the colour pass would turn "&auml;" into
        // "§auml;".
        msg = replaceSZ(msg);
        msg = replaceColors(msg);
        return msg;
    }

    private String getMessage() {
        return getChatString(getConfig().getString("message"));
    }

    private List<String> getMessages() {
        // Converts each entry in place in the list that getStringList returned, and the listener
        // then uses that list.
        List<String> msgs = getConfig().getStringList("messages");
        for (int i = 0; i < msgs.size(); i++)
            msgs.set(i, getChatString(msgs.get(i)));
        return msgs;
    }
}
