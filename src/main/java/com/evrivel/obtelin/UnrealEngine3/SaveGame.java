package com.evrivel.obtelin.UnrealEngine3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The game's save, as the cloud keeps it: named entries whose values the engine writes, stored as
 * bytes in java.util.Properties form.
 */
public class SaveGame
{
	private final Properties entries = new Properties();

	/** Adds the entries of another save that this one lacks; entries already here stay as they are. */
	public synchronized void unionWith(byte[] data) throws IOException
	{
		Properties other = new Properties();
		other.load(new ByteArrayInputStream(data));
		for (String name : other.stringPropertyNames()) {
			if (entries.getProperty(name) == null) {
				entries.setProperty(name, other.getProperty(name));
			}
		}
	}

	public synchronized byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entries.store(out, null);
		return out.toByteArray();
	}
}
