/*
 * Shows each joining player a title and subtitle from config.yml, optionally typed out one
 * character per step. onEnable writes the bundled config on first start and loads the settings
 * into fields. The join handler waits timepercharmsg ticks and calls Join, which shows the title
 * and then hands over to decaledSubtitle. Animated steps run as repeating scheduler tasks whose id
 * is kept in tasks under the player's name, so the quit handler can cancel whichever one is still
 * running.
 */
package fr.zentelix.tmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.minecraft.server.v1_7_R4.ChatSerializer;
import net.minecraft.server.v1_7_R4.IChatBaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.spigotmc.ProtocolInjector;
import org.spigotmc.ProtocolInjector.PacketTitle;

public class Main extends JavaPlugin implements Listener
{
	/**
	 * Read from config in onEnable, in ticks. It is the title animation's period, the join delay
	 * and the delay before a non-animated subtitle.
	 */
	Integer timepercharmsg = 13;
	Integer timepercharsub = 7;
	String message = "";
	String subtitle = "";
	Boolean ismessage = false;
	Boolean issub = false;
	Integer transition = 0;
	/**
	 * Player name to the id of that player's running animation task. The subtitle task's id
	 * replaces the title task's under the same name.
	 */
	HashMap<String, Integer> tasks = new HashMap<String, Integer>();
	public HashMap<String, Integer> forcefield = new HashMap<String, Integer>();
	/**
	 * Last scheduled repeating task id, shared by all players. Join and decaledSubtitle copy it
	 * into tasks right after scheduling.
	 */
	Integer task;
	
	@Override
	public void onEnable()
	{
		PluginManager ManagerOfEvents = Bukkit.getServer().getPluginManager();
		ManagerOfEvents.registerEvents(this, this);
		File f = new File(getDataFolder(), "config.yml");

        if (!f.exists())
        {
        	getConfig().options().copyDefaults(false);
        	saveDefaultConfig();
            saveConfig();

            InputStream sourceFile = null;
            FileOutputStream destinationFile = null;
            try
            {
                f.createNewFile();
            	// Copies the bundled config.yml over the file in chunks. The finally closes each
            	// stream in its own try, so a null or failing one does not stop the other.
            	sourceFile = getClass().getResourceAsStream("/config.yml");
                destinationFile  = new FileOutputStream(f);

                // Lecture par segment de 0.5Mo
                byte buffer[] = new byte[512*1024];
                int nbLecture;

                while ((nbLecture = sourceFile.read(buffer)) != -1){
                    destinationFile.write(buffer, 0, nbLecture);
                }

            }
            catch(FileNotFoundException e)
            {
            }
            catch(IOException e)
            {
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            finally
            {
                try{
                	sourceFile.close();
                }catch(Exception e){}
                try{
                	destinationFile.close();
                }catch(Exception e){}
            }
            
        }
        timepercharmsg = getConfig().getInt("timepercharmsg");
        timepercharsub = getConfig().getInt("timepercharsub");
        // The "&r" prefix makes each text start with a colour code, so the typing animation's
        // first step jumps over it.
        message = "&r" + getConfig().getString("message");
        subtitle = "&r" + getConfig().getString("subtitle");
        ismessage = getConfig().getBoolean("isdynamic.message");
        issub = getConfig().getBoolean("isdynamic.subtitle");
        transition = getConfig().getInt("transition");
		getLogger().info("Plugin by the author ! http://plugin.example/");
	}
	 
	@Override
	public void onDisable()
	{
	}
	
	public void Send(Player p, String s)
    {
		// Every & becomes § before the text is placed inside the JSON string.
		IChatBaseComponent chatTitle = ChatSerializer.a("{\"text\": \"" + s.replaceAll("&", "§") + "\"}");
		PacketTitle send = new ProtocolInjector.PacketTitle(ProtocolInjector.PacketTitle.Action.TITLE, chatTitle);
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(send);
    }
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e)
	{
		Player p = e.getPlayer();
		// A finished animation has already removed its entry, so only a task that is still running
		// is cancelled here.
		if(tasks.containsKey(p.getName()))
		{
			Bukkit.getScheduler().cancelTask(tasks.get(p.getName()));
			tasks.remove(p.getName());
			getLogger().info("tasks of " + p.getName() + " has been removed !");
		}
	}
	
	@EventHandler
	public void OnJoin(PlayerJoinEvent e)
	{
		final Player p = e.getPlayer();
		// Only clients whose connection reports version 47 or higher get titles.
		if(((CraftPlayer)p).getHandle().playerConnection.networkManager.getVersion() >= 47)
		{
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable()
			{
				@Override
				public void run()
				{
					Join(p);
				}
			},timepercharmsg);
		}
	}
	
	public void Join(final Player p)
	{
		if(ismessage)
		{
			// The runnable cannot know its own id when it is built. The id is stored under the
			// player's name once scheduled, and the runnable reads it from there on its first run.
			task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
			{
				// chars is the index of the last character shown so far. It grows by one per run,
				// or further at a & code.
				Integer chars = 0;
				Integer taskId;
				Boolean firstRun = true;
				@Override
				public void run()
				{
					// Remember this task's id on the first run only
					if(firstRun)
					{
						taskId = tasks.get(p.getName());
						firstRun = false;
					}
					Integer i = 0;
					// Reaching the last index ends the task and starts the subtitle, but this run
					// still sends the full text. The entry is removed before decaledSubtitle
					// because that call stores the subtitle task under the same name.
					if(chars + 1 == message.length())
					{
						tasks.remove(p.getName());
						Bukkit.getScheduler().cancelTask(taskId);
						decaledSubtitle(p);
					}
					String s = "";
					// Copies characters 0 through chars inclusive. With "&rHi", the first run sees
					// '&' at 0, moves chars to 2 and builds "&rH". chars then becomes 3, so the
					// second run ends the task and sends "&rHi".
					while(i - 1 != chars)
					{
						// A & pulls in its code letter and the next character, so a colour code is
						// never shown half typed. min keeps the index inside the text.
						if(String.valueOf(message.charAt(chars)).equalsIgnoreCase("&"))
							chars = Math.min(chars + 2, message.length() - 1);
						s += message.charAt(i);
						i++;
					}
					// Capped at the last index so the end test is met on a later run.
					chars = Math.min(chars + 1, message.length() - 1);
					Send(p, "§9§k>>" + s + "§9§k>>");
					// Sent on every step. It sets the title timing: the configured transition
					// first, then the fixed 75 and 25.
					PacketTitle length = new ProtocolInjector.PacketTitle(ProtocolInjector.PacketTitle.Action.TIMES, transition, 75, 25);
					((CraftPlayer)p).getHandle().playerConnection.sendPacket(length);
				}
			}, 0L, timepercharmsg);
			tasks.put(p.getName(), task);
		}
		else
		{
			// Without animation the whole title goes out at once, and the subtitle follows.
			Send(p, message.replaceAll("&", "§"));
			decaledSubtitle(p);
		}
	}
	
	public void decaledSubtitle(final Player p)
	{
		// Non-animated subtitle: sent once on an async task after timepercharmsg ticks, with no
		// timing packet.
		if(!issub)
			Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable()
			{
				@Override
				public void run()
				{
					IChatBaseComponent chatTitle = ChatSerializer.a("{\"text\": \"" + subtitle.replaceAll("&", "§") + "\"}");
			        PacketTitle send = new ProtocolInjector.PacketTitle(ProtocolInjector.PacketTitle.Action.SUBTITLE, chatTitle);
			        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(send);
				}
			},timepercharmsg);
		else
		{
			task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
			{
				Integer chars = 0;
				Integer taskId;
				Boolean firstRun = true;
				@Override
				public void run()
				{
					// Remember this task's id on the first run only
					if(firstRun)
					{
						taskId = tasks.get(p.getName());
						firstRun = false;
					}
					Integer i = 0;
					// Same typing loop as the title, stepping every timepercharsub ticks. At the
					// end it only removes its entry and cancels itself.
					if(chars + 1 == subtitle.length())
					{
						tasks.remove(p.getName());
						Bukkit.getScheduler().cancelTask(taskId);
					}
					String s = "";
					while(i - 1 != chars)
					{
						if(String.valueOf(subtitle.charAt(chars)).equalsIgnoreCase("&"))
							chars = Math.min(chars + 2, subtitle.length() - 1);
						s += subtitle.charAt(i);
						i++;
					}
					chars = Math.min(chars + 1, subtitle.length() - 1);
					IChatBaseComponent chatTitle = ChatSerializer.a("{\"text\": \"" + s.replaceAll("&", "§") + "\"}");
					PacketTitle send = new ProtocolInjector.PacketTitle(ProtocolInjector.PacketTitle.Action.SUBTITLE, chatTitle);
			        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(send);
					PacketTitle length = new ProtocolInjector.PacketTitle(ProtocolInjector.PacketTitle.Action.TIMES, transition, 75, 25);
					((CraftPlayer)p).getHandle().playerConnection.sendPacket(length);
				}
			}, 0L, timepercharsub);
			tasks.put(p.getName(), task);
		}
	}
}
