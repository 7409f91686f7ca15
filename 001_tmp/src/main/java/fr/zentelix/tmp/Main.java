/*
 * Shows a configurable title, then a subtitle, to each player who joins, by building title packets
 * through reflection on the server's internal classes and sending them over the player's
 * connection. onEnable loads the text, speeds and flags into fields that every later step reads.
 * After a join delay, Join either sends the whole message or starts a repeating task that reveals
 * it one step per run, and each path ends by handing over to decaledSubtitle. Repeating task ids
 * are held in tasks under the player's name so that onQuit can cancel an unfinished reveal.
 */
package fr.zentelix.tmp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	/**
	 * Ticks between message reveal steps; onEnable overwrites it from the config, and it also sets
	 * the join delay and the plain subtitle delay.
	 */
	Integer timepercharmsg = 13;
	Integer timepercharsub = 7;
	String message = "";
	String subtitle = "";
	Boolean ismessage = false;
	Boolean issub = false;
	Integer transition = 0;
	/**
	 * Player name to the id of that player's running reveal task; an entry is removed when the
	 * reveal finishes or the player quits.
	 */
	HashMap<String,Integer> tasks = new HashMap<String,Integer>();
	public HashMap<String,Integer> forcefield = new HashMap<String,Integer>();
	/**
	 * Id of the most recently scheduled repeating task, kept here only until it is put into tasks.
	 */
	Integer task;
	private Class<?> getNMSClass(String nmsClassString) throws ClassNotFoundException
	{
		// The dots are swapped for commas before splitting because split takes a regex; segment 3
		// of a package such as org.bukkit.craftbukkit.vX is vX, giving net.minecraft.server.vX.
		// plus the class name.
		String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3] + ".";
		String name = "net.minecraft.server." + version + nmsClassString;
		Class<?> nmsClass = Class.forName(name);
		return nmsClass;
	}
	private Object getConnection(Player player) throws SecurityException, NoSuchMethodException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Method getHandle = player.getClass().getMethod("getHandle");
        Object nmsPlayer = getHandle.invoke(player);
        // getField finds only public fields, so playerConnection must be public on the handle's
        // class.
        Field conField = nmsPlayer.getClass().getField("playerConnection");
        Object con = conField.get(nmsPlayer);
        return con;
	}
	public void onEnable() {
		final PluginManager ManagerOfEvents = Bukkit.getServer().getPluginManager(); //pluginmanager
		ManagerOfEvents.registerEvents(this, this);// startup listener
		final File f = new File(this.getDataFolder(), "config.yml");
		if(!f.exists()) {
			this.getConfig().options().copyDefaults(false);
	        this.saveDefaultConfig();
			this.saveConfig();
	        try {
	        InputStream ips=null;
			FileOutputStream ops=null;
			// Copies the bundled /config.yml into the data folder in chunks of up to 512 KiB; read
			// returns -1 at end of stream.
			f.createNewFile();
			ips=getClass().getResourceAsStream("/config.yml");
			ops=new FileOutputStream(f);
			byte[] buffer=new byte[1024*512];
			int nbLecture;
			while((nbLecture=ips.read(buffer)) != -1){
				ops.write(buffer,0,nbLecture);
				}
			ips.close();
			ops.close();
	        }catch(Exception e) {}
		}
		timepercharmsg = this.getConfig().getInt("timepercharmsg");
		timepercharsub = this.getConfig().getInt("timepercharsub");
		// The "&r" prefix makes the text start with a reset code, which the reveal loops step over
		// as one unit.
		this.message = "&r" + this.getConfig().getString("message");
		this.subtitle = "&r" + this.getConfig().getString("subtitle");
		this.ismessage = this.getConfig().getBoolean("isdynamic.message");
		this.issub = this.getConfig().getBoolean("isdynamic.subtitle");
		this.transition = this.getConfig().getInt("transition");
		this.getLogger().info("Plugin by plugindev ! Version multi-version !");
	}
	
	
	public void onDisable() {
		
	}
	
	
	public Object serialize(String s) {
		
		try {
			Method parse = this.getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", new Class[] { String.class });
			 Object iChatBaseComponent = parse.invoke(null, new Object[] { s });
			 return iChatBaseComponent;
		}catch(Exception err) {
			err.printStackTrace();
			return null;
		}
}
	public void creatAndSend(String titleType, Object iChatBaseComponent,Player p) {

		// Send passes a JSON String, which is serialized here; callers that already hold a
		// component pass it through unchanged.
		if(iChatBaseComponent instanceof String) iChatBaseComponent = serialize((String) iChatBaseComponent);
		try {

		     // titleType is resolved with EnumTitleAction.valueOf, so it must be a constant name
		     // such as "TITLE" or "SUBTITLE".
		     Object packet = this.getNMSClass("PacketPlayOutTitle").getConstructor(new Class[] { this.getNMSClass("PacketPlayOutTitle$EnumTitleAction"), this.getNMSClass("IChatBaseComponent") }).newInstance(new Object[] { this.getNMSClass("PacketPlayOutTitle$EnumTitleAction").getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { titleType }), iChatBaseComponent });
		 Object co = this.getConnection(p);
		Method sendpacket = co.getClass().getMethod("sendPacket", new Class[] { getNMSClass("Packet") });
		sendpacket.invoke(co, new Object[] { packet });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void setTime(Player p) {
		try {
			Object iChatBaseComponent = serialize("");
			// TIMES packet with an empty component: transition ticks to fade in, 75 to stay, 25 to
			// fade out.
			Object packet = this.getNMSClass("PacketPlayOutTitle").getConstructor(new Class[] { this.getNMSClass("PacketPlayOutTitle$EnumTitleAction"), this.getNMSClass("IChatBaseComponent"), int.class, int.class, int.class }).newInstance(new Object[] { this.getNMSClass("PacketPlayOutTitle$EnumTitleAction").getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { "TIMES" }), iChatBaseComponent, transition, 75, 25 });
			 Object co = this.getConnection(p);
			Method sendpacket = co.getClass().getMethod("sendPacket", new Class[] { getNMSClass("Packet") });
			sendpacket.invoke(co, new Object[] { packet });
			}catch(Exception e) {
				e.printStackTrace();
			}
	}
	public void Send(Player p, String s) {
		creatAndSend("TITLE", "{\"text\": \"" + s.replaceAll("&", "§") + "\"}", p);
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		final Player p = e.getPlayer();
		// A player whose reveal already finished has no entry, so nothing is cancelled.
		if(this.tasks.containsKey(p.getName())) {
			Bukkit.getScheduler().cancelTask(this.tasks.get(p.getName()));
			this.tasks.remove(p.getName());
			this.getLogger().info("tasks of " + p.getName() + " has been removed !");
		}
		
	}
	
	@EventHandler
	public void OnJoin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		// The first title waits timepercharmsg ticks after the join.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				Join(p);
			}
		}, this.timepercharmsg);
	}
	
	
	public void Join(final Player p) {
		if(this.ismessage) {
 // The repeating task id is registered under the player's name once scheduled, so onQuit can
 // cancel it. The runnable copies it from there on its first run.
 this.task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this,new Runnable() {
		   Integer chars = 0;
		   Integer taskId;
		   Boolean firstRun = true;
			@Override
			public void run() {
				if(firstRun) {

				taskId = tasks.get(p.getName());
				firstRun = false;
				}
				Integer i = 0;
				// The end check runs before the frame is built, so the full text is still sent
				// once on the cancelling run. With "&rHi" (length 4): run 1 sees '&' at 0, jumps
				// chars to 2, builds "&rH" and sets chars to 3; run 2 finds 3+1 == 4, cancels,
				// starts the subtitle, and sends "&rHi".
				if(chars + 1 == message.length()) {
					tasks.remove(p.getName());
					Bukkit.getScheduler().cancelTask(taskId);
					decaledSubtitle(p);
				}
				String s = "";
				// reveal the message one character further, skipping over colour codes
				while(!(i - 1 == chars)) {

					if(String.valueOf(message.charAt(chars)).equalsIgnoreCase("&")) chars = Math.min(chars + 2, message.length() - 1);
					s = s + message.charAt(i);
					i++;
				}
				
				// Clamping keeps chars at or below the last index so charAt never runs past the
				// end.
				chars = Math.min(chars + 1, message.length() - 1);

				Send(p, "§9§k>>" + s + "§9§k>>");
				// TIMES is resent after each frame so the title stays up while it grows.
				setTime(p);
				
			}
			
	}, 0, this.timepercharmsg);
 tasks.put(p.getName(), task);
		}else {
			Send(p, message.replaceAll("&", "§"));
			this.decaledSubtitle(p);
		}
	}
	
	public void decaledSubtitle(final Player p) {
		if(!issub) {
			// When the subtitle is not dynamic, it is sent once, as a whole, from an async task
			// after timepercharmsg ticks.
			Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable() {
				
				@Override
				public void run() {
					creatAndSend("SUBTITLE", serialize("{\"text\": \"" + subtitle.replaceAll("&", "§")+"\"}"), p);
				}
			}, this.timepercharmsg);
		}else {
			 // Same reveal as the message, at timepercharsub ticks per step, reusing the player's
			 // tasks entry; once done, nothing follows.
			 this.task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this,new Runnable() {
				   Integer chars = 0;
				   Integer taskId;
				   Boolean firstRun = true;
					@Override
					public void run() {
						if(firstRun) {

						taskId = tasks.get(p.getName());
						firstRun = false;
						}
						Integer i = 0;
						if(chars + 1 == subtitle.length()) {
							tasks.remove(p.getName());
							Bukkit.getScheduler().cancelTask(taskId);
						}
						String s = "";
						while(!(i - 1 == chars)) {

							if(String.valueOf(subtitle.charAt(chars)).equalsIgnoreCase("&")) chars = Math.min(chars + 2, subtitle.length() - 1);
							s = s + subtitle.charAt(i);
							i++;
						}
						
						chars = Math.min(chars + 1, subtitle.length() - 1);

						// The component is serialized here, so creatAndSend skips its own
						// serialize step.
						creatAndSend("SUBTITLE", serialize("{\"text\": \"" + s.replaceAll("&", "§") + "\"}"), p);
						setTime(p);
						
					}
					
			}, 0, this.timepercharsub);
			 tasks.put(p.getName(), task);
		}
	}
		
	
}
