// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A flat YAML file of keys. A key not set in the file falls back to the defaults; save writes the keys
 * set, and the defaults too once copyDefaults(true) is set.
 */
public class FileConfiguration {
	private final Map<String, Object> defaults;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final File file;
	private boolean copyDefaults;
	
	public FileConfiguration(InputStream defaults, File file) {
		this.defaults = new Yaml().load(defaults);
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.putAll(new Yaml().<Map<String, Object>>load(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
	
	private Object get(String key) {
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}
	
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
	
	public int getInt(String key) {
		Object value = get(key);
		// A value that is set but is not a number gives 0 here, where Bukkit falls back to the
		// default's number.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	public double getDouble(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
	
	public boolean getBoolean(String key) {
		// Likewise a set value that is not a boolean gives false, where Bukkit would use the
		// default's boolean.
		return Boolean.TRUE.equals(get(key));
	}
	
	public void set(String key, Object value) {
		values.put(key, value);
	}
	
	public FileConfiguration options() {
		return this;
	}
	
	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
	
	public void save() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			Map<String, Object> saved = new LinkedHashMap<String, Object>();
			if (copyDefaults) {
				saved.putAll(defaults);
			}
			saved.putAll(values);
			new Yaml(options).dump(saved, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
