/*
 * Keeps attribute maps keyed by EventType in a QualifiedMap and persists them through a Dispatcher
 * that holds two entries backed by this store. Each change runs under the instance lock. If the
 * MethodRegistry invoker was built, the change goes to invoker.recordOnce with the new checksum;
 * otherwise scheduleSave marks the component dirty and asks for a delayed save. After a dispatcher
 * commit, onCommitted records the checksum, and the constructor restores saved state before
 * returning.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class AttributeStore implements EventTarget {
  static final String logTag;

  QualifiedMap attributes = new QualifiedMap();

  private Dispatcher dispatcher;
  private CrossProcessInvoker invoker;

  private Environment environment;

  /**
   * Five values filled by the static block; indexes 1 and 2 name the registered methods, 3 is the
   * lookup error message, and 4 and 0 are the recordOnce keys for set and clear.
   */
  private static final String[] strings;

  // Decodes the obfuscated strings
  static {
    String[] values = new String[5];
    String[] target = values;
    int index = 0;
    String encoded = "";
    int next = -1;
    // Each pass XORs every char of the encoded text with one of five keys picked by position
    // modulo 5, interns the result and stores it; next selects the following slot, so passes fill
    // indexes 0 to 4 in turn and the pass with current 3 ends the loop.
    decode: while (true) {
      int current = next;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int at = position;
          while (true) {
            char ch = work[at];
            int key;
            switch (position % 5) {
              case 0:
                key = 38;
                break;
              case 1:
                key = 94;
                break;
              case 2:
                key = 108;
                break;
              case 3:
                key = 57;
                break;
              default:
                key = 12;
                break;
            }
            work[at] = (char) (ch ^ key);
            position++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            at = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= position) {
          String decoded = new String(buffer).intern();
          switch (current) {
            case 0:
              target[index] = decoded;
              target = values;
              index = 2;
              encoded = "";
              next = 1;
              continue decode;
            case 1:
              target[index] = decoded;
              target = values;
              index = 3;
              encoded = "";
              next = 2;
              continue decode;
            case 2:
              target[index] = decoded;
              target = values;
              index = 4;
              encoded = "";
              next = 3;
              continue decode;
            case 3:
              target[index] = decoded;
              break decode;
            default:
              target[index] = decoded;
              target = values;
              index = 1;
              encoded = "";
              next = 0;
              continue decode;
          }
        }
        state = 0;
      }
    }
    strings = values;
    logTag = AttributeStore.class.getSimpleName();
  }

  public AttributeStore(
      Store store,
      Environment environment) {
    this.dispatcher = new Dispatcher(this, store, environment);
    this.environment = environment;

    // Registration order is the order in which loadAll restores and saveAll serializes; both
    // entries use the JSON object serializer.
    dispatcher.register(Dispatcher.objectSerializer, new AttributesEntry(this));
    dispatcher.register(Dispatcher.objectSerializer, new StateEntry(this));

    // If either method lookup fails, the error is logged and invoker stays null, which makes
    // setAttributes and clearAttributes schedule a local save instead.
    try {
      invoker = new MethodRegistry(this)
         .register(strings[2], AttributeStore.class.getDeclaredMethod("", EventType.class, Map.class))
         .register(strings[1], AttributeStore.class.getDeclaredMethod("", EventType.class))
         .build(environment.getComponent());
    } catch (NoSuchMethodException e) {
      SdkLog.errorRelease(logTag, strings[3], e);
    }

    // Load state
    load();
  }

  @Override
  public synchronized void load() {
    dispatcher.loadAll();
  }

  /**
   * Dispatcher.scheduleDefault asks for a save after 2000 ms, and Dispatcher.schedule does nothing
   * while the component is disabled.
   */
  @Override
  public void scheduleSave() {
    environment.getComponent().markDirty();

    dispatcher.scheduleDefault();
  }

  /**
   * Called by Dispatcher.saveAll after its transaction commits, so the recorded checksum matches
   * what was just saved.
   */
  @Override
  public synchronized void onCommitted() {
    environment.getComponent().markDirty();

    if (invoker != null) {
      invoker.recordTime(checksum());
    }
  }

  @Override
  public long checksum() {
    return PayloadUtils.checksumMap(attributes.getCache());
  }

  protected synchronized boolean setAttributes(EventType type, Map<String, Object> attributes) {
    // One copy is handed to both putAll and recordOnce, so later edits to the caller's map reach
    // neither.
    Map<String, Object> cache = new HashMap<>(attributes);
    boolean accepted = this.attributes.putAll(type, cache);
    if (accepted && invoker == null) {
      scheduleSave();
    } else if (accepted) {
      invoker.recordOnce(strings[4], checksum(), type, cache);
    }
    return accepted;
  }

  protected synchronized void clearAttributes(EventType type) {
    // Clearing has no acceptance check, so a save or record follows every call, even when the type
    // held no attributes.
    attributes.removeQualified(type);
    if (invoker == null) {
      scheduleSave();
      return;
    }
    invoker.recordOnce(strings[0], checksum(), type);
  }

  protected synchronized Map<String, Object> getCustomAttributes() {
    return attributes.getUnqualified(EventType.USER);
  }

  protected synchronized Map<String, Object> getDeviceAttributes() {
    return attributes.getUnqualified(EventType.DEVICE);
  }

  protected synchronized Map<String, Object> getAllAttributes() {
    return attributes.getCache();
  }

  protected synchronized Map<String, Object> getAttributesFor(EntryFilter term) {
    return attributes.filter(term);
  }

  protected synchronized Map<String, Object> getAttributes(EventType type) {
    return attributes.getUnqualified(type);
  }

  protected synchronized Object getAttribute(EventType type, String attribute) {
    return attributes.get(type, attribute);
  }

}
