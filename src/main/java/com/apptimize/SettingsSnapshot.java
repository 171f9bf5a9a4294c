/*
 * Holds an immutable bundle of targeting inputs: a session lookup, attribute, property, flag and
 * group maps, server settings and an integer level. Each with method builds a new snapshot that
 * changes one field and passes every other field through the full constructor. The constructor
 * copies each map into a fresh HashMap behind an unmodifiable view, so later changes to the
 * caller's maps are not seen. Equality and hashing let snapshots be compared by content.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SettingsSnapshot {
  public SettingsSnapshot(ValueLookup session, Map<String, Object> attributes, Map<String, Object> properties,
                          Map<String, Boolean> flags, Map<String, Set<String>> groups,
                          ServerSettings serverSettings, int level) {
    // The old value is read first so that, when Flags.enabled is set, the global
    // TargetingCondition.debugEnabled is inverted. Because the with methods also call this
    // constructor, each of them flips it as well.
    boolean wasDebugEnabled = TargetingCondition.debugEnabled;
    this.session = session;
    // The HashMap copy constructor throws NullPointerException if a map argument is null, so all
    // four maps must be non-null.
    this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
    this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    this.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));
    this.groups = Collections.unmodifiableMap(new HashMap<String, Set<String>>(groups));
    this.level = level;
    this.serverSettings = serverSettings;
    if (Flags.enabled) {
      TargetingCondition.debugEnabled = !wasDebugEnabled;
    }
  }

  public SettingsSnapshot withFlags(Map<String, Boolean> newFlags) {
    // The unchanged maps are copied again by the constructor, so each with call costs time in
    // proportion to the size of the maps.
    return new SettingsSnapshot(session, attributes, properties, newFlags, groups, serverSettings, level);
  }

  public SettingsSnapshot withGroups(Map<String, Set<String>> newGroups) {
    return new SettingsSnapshot(session, attributes, properties, flags, newGroups, serverSettings, level);
  }

  public SettingsSnapshot withLevel(int newLevel) {
    return new SettingsSnapshot(session, attributes, properties, flags, groups, serverSettings, newLevel);
  }

  public ValueLookup getSession() {
    return session;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public Map<String, Boolean> getFlags() {
    return flags;
  }

  public Map<String, Set<String>> getGroups() {
    return groups;
  }

  public ServerSettings getServerSettings() {
    return serverSettings;
  }

  public int getLevel() {
    return level;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SettingsSnapshot)) {
      return false;
    }
    SettingsSnapshot other = (SettingsSnapshot) o;
    // The attribute and property maps are compared through MapUtils.equal, while flags and groups
    // use plain Map.equals. A null session or serverSettings on this side throws
    // NullPointerException here.
    return session.equals(other.getSession()) &&
           MapUtils.equal(attributes, other.getAttributes()) &&
           MapUtils.equal(properties, other.getProperties()) &&
           flags.equals(other.getFlags()) &&
           groups.equals(other.getGroups()) &&
           serverSettings.equals(other.getServerSettings()) &&
           level == other.getLevel();
  }

  @Override
  public int hashCode() {
    // Attributes and properties are left out of the hash. The fields that are hashed are all
    // compared with equals above, so two equal snapshots still produce the same hash.
    return Objects.hash(session, flags, groups, serverSettings, level);
  }

  @Override
  public String toString() {
    // The format string receives the identity form from Object.toString, then the session,
    // attributes, properties, flags and level. Groups and serverSettings are not passed to it.
    return String.format(toStringFormat, super.toString(),
        this.session, this.attributes, this.properties, this.flags, this.level);
  }

  private final ValueLookup session;
  private final Map<String, Object> attributes;
  private final Map<String, Object> properties;
  private final Map<String, Boolean> flags;
  private final Map<String, Set<String>> groups;
  private final ServerSettings serverSettings;
  private final int level;

  private static final String toStringFormat = decode("");

  // Reverses the XOR obfuscation of the string literal.
  private static String decode(String encoded) {
    // The key cycles through five constants by index % 5, so index 6 takes the case 1 key. The
    // result is interned.
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 12;
        break;
      case 1: 
        key = 24;
        break;
      case 2: 
        key = 92;
        break;
      case 3: 
        key = 38;
        break;
      default: 
        key = 58;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars).intern();
  }
}
