/*
 * Persists a list of serializer-and-listener registrations in the store. loadAll reads every
 * registered key in one storage session, then hands each value, deserialized or null, to its
 * listener. saveAll serializes every listener while holding the event target's lock, then writes
 * or removes each key in one transaction and calls onCommitted on the target. A stop flag turns
 * both into no-ops, while remove and schedule only check that the component is enabled. Disk
 * access runs under a StrictMode policy that permits writes, and the previous policy is restored
 * afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dispatcher {
  private final String tag = Dispatcher.class.getSimpleName();

  private final SessionTimer sessionTimer;
  private final Store store;
  private final EventTarget eventTarget;
  Environment environment;
  /**
   * Kept in registration order; loadAll and saveAll walk it in that order.
   */
  private List<Registration<?>> listeners = new ArrayList<>();

  private boolean stopped = false;

  /**
   * Three messages filled by the static block: index 0 prefixes serialize failures, 1 JSON restore
   * failures and 2 number restore failures, each followed by the key.
   */
  private static final String[] messages;

  //===============================================================
  // Default serializers
  //===============================================================

  public static Serializer<JSONObject> objectSerializer;
  public static Serializer<JSONArray> arraySerializer;
  public static Serializer<Long> longSerializer;

  // Decodes the obfuscated log messages, then creates the default serializers
  static {
    String[] values = new String[3];
    String[] target = values;
    int index = 0;
    String encoded = "";
    int next = -1;
    // Same scheme as in AttributeStore: each char is XORed with a key chosen by position modulo 5,
    // slots 0, 1 and 2 are filled in turn, and the pass with current 1 ends the loop.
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
                key = 42;
                break;
              case 1:
                key = 98;
                break;
              case 2:
                key = 43;
                break;
              case 3:
                key = 11;
                break;
              default:
                key = 39;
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
    messages = values;
    objectSerializer = new JsonObjectSerializer();
    arraySerializer = new JsonArraySerializer();
    longSerializer = new LongSerializer();
  }

  public Dispatcher(EventTarget eventTarget, Store store, Environment environment) {
    this.eventTarget = eventTarget;
    this.store = store;
    this.environment = environment;
    this.sessionTimer = environment.timers().create(new FlushDispatcherTask(this));
  }

  /**
   * Remember this object in our catalog of serializers
   */
  public <T> void register(Serializer<T> serializer, Persistable<T> listener) {
    // Keys are not checked for duplicates; two registrations with one key share a map entry in
    // loadAll and saveAll, so the later one's value wins in saveAll.
    Registration<T> record = new Registration<>();
    record.serializer = serializer;
    record.listener = listener;
    listeners.add(record);
  }

  /**
   * Bootstrap
   */
  public void loadAll() {
    // When RuntimeFlags.stopEarly is set, only the first registration is read and restored.
    boolean stopEarly = RuntimeFlags.stopEarly;
    if (stopped) {
      return;
    }
    Map<String, String> serialized = new HashMap<>();

    // Load all
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
    // allowThreadDiskWrites returned the previous policy, which the outer finally restores even if
    // storage access throws.
    try {
      Storage storage = store.getProvider().createStorage();
      try {
        for (Registration<?> each : listeners) {
          String value = storage.get(each.listener.key());
          serialized.put(each.listener.key(), value);
          if (stopEarly) {
            break;
          }
        }
        // Values are collected first and restored only after storage.end, so listener code never
        // runs while the storage session is open.
        storage.commit();
      } finally {
        storage.end();
      }
    } finally {
      StrictMode.setThreadPolicy(policy);
    }

    // Inject all
    for (Registration<?> each : listeners) {
      restore(serialized.get(each.listener.key()), each);
      if (stopEarly) {
        break;
      }
    }
  }

  private <T> void restore(String serialized, Registration<T> bundle) {
    try {
      T object = null;
      if (serialized != null) {
        object = bundle.serializer.deserialize(serialized);
      }
      bundle.listener.restore(object);
    } catch (JSONException je) {
      SdkLog.warning(tag, messages[1] + bundle.listener.key(), je);
    } catch (NumberFormatException ne) {
      SdkLog.warning(tag, messages[2] + bundle.listener.key(), ne);
    }
  }

  /**
   * Immediate sync.
   */
  final void saveAll() {
    boolean stopEarly = RuntimeFlags.stopEarly;
    if (stopped) {
      return;
    }

    if (!environment.getComponent().isEnabled()) {
      return;
    }

    Map<String, String> serialized = new HashMap<>();
    // Locking the target keeps serialization from interleaving with its synchronized mutators,
    // such as AttributeStore.setAttributes.
    synchronized (eventTarget) {
      for (Registration<?> each : listeners) {
        // A null in the map becomes a remove at commit, so a cleared listener or one that
        // serializes to null deletes its key.
        if (each.listener.isCleared()) {
          // we intentionally remove an item
          serialized.put(each.listener.key(), null);
          if (!stopEarly) {
            continue;
          }
        }

        try {
          Object value = each.listener.serialize();
          if (value == null) {
            // also remove an item
            serialized.put(each.listener.key(), null);
            if (stopEarly) {
              serialized.put(each.listener.key(), value.toString());
            }
          } else {
            serialized.put(each.listener.key(), value.toString());
          }
        } catch (JSONException e) {
          SdkLog.warning(tag, messages[0] + each.listener.key(), e);
          this.environment.getEventQueue().post(TaskQueue.REPORTING,
              new SaveFailureTask(this, each, e));
        }
        if (stopEarly) {
          break;
        }
      }
    }
    // Commit all
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
    try {
      StoreTransaction editor = store.getProvider().createTransaction();
      try {
        for (Map.Entry<String, String> each : serialized.entrySet()) {
          if (each.getValue() != null) {
            editor.put(each.getKey(), each.getValue());
            if (stopEarly) {
              editor.remove(each.getKey());
            }
          } else {
            editor.remove(each.getKey());
          }
          if (stopEarly) {
            break;
          }
        }
        // onCommitted runs only after commit returns; if commit throws, editor.end still runs and
        // the target is not notified.
        editor.commit();
        eventTarget.onCommitted();
      } finally {
        editor.end();
      }
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }

  /**
   * Immediate single key removal.
   */
  public void remove(String key) {
    // Does nothing while the component is disabled and, unlike saveAll, ignores the stop flag.
    if (environment.getComponent().isEnabled()) {
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
      try {
        StoreTransaction editor = store.getProvider().createTransaction();
        try {
          editor.remove(key);
          editor.commit();
        } finally {
          editor.end();
        }
      } finally {
        StrictMode.setThreadPolicy(policy);
      }
    }
  }

  public void schedule(long delayMillis) {
    if (environment.getComponent().isEnabled()) {
      sessionTimer.schedule(delayMillis);
    }
  }

  /**
   * Two-second default delay, used by AttributeStore.scheduleSave.
   */
  public void scheduleDefault() {
    schedule(2000);
  }

  public void stop() {
    // Only loadAll and saveAll check this flag, and nothing here resets it.
    stopped = true;
  }
}
