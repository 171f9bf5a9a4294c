/*
 * Connects the SDK's lifecycle flags, its managers and a transport StateMachine that carries JSON
 * messages both ways. Opt-out, upload, active and stopped flags decide whether the transport is
 * registered or unregistered. Commands coming back from the transport go through handleCommand,
 * which dispatches on their type field to the experiment or config manager, the listener, or the
 * transport itself. Outgoing records are wrapped and sent at once, or buffered in pendingQueue
 * until a ready command arrives. The flags are read and written in synchronized methods, so
 * changes to them are serialized on this instance.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientMessenger {
    final String sessionKey;
    final String clientKey;
    final String deviceId;
    private final String instanceId;

    final StateMachine transport;
    private final ExperimentManager experimentManager;
    private final ConfigManager configManager;
    Environment environment;

    /**
     * Holds records that sendOrQueue receives before the ready command. flushQueue drains them in
     * one pass once ready is set. The buffer is created with room for ten entries.
     */
    private final RingBuffer<JSONObject> pendingQueue = new RingBuffer<>(10);

    /**
     * Set only by the ready command in handleCommand. It decides whether sendOrQueue sends a
     * record now or buffers it.
     */
    private boolean ready = false;
    private boolean active = true;
    private boolean optedOut;
    private boolean stopped = false;
    private boolean uploadEnabled;
    /**
     * Latches after the first registration attempt that passes every gate, so the device log and
     * identity message happen once per instance.
     */
    private boolean registrationSent = false;
    private boolean debugMode;

    CommandListener listener;

    // Flow switch; when set, construction toggles the shared flag in Flags.
    public static boolean altFlow;
    static boolean debugFlag;

    static final String logTag = ClientMessenger.class.getSimpleName();

    // Encoded string table; every entry is XOR-decoded on class load.
    private static final String[] STRINGS = new String[71];

    static {
        for (int index = 0; index < STRINGS.length; index++) {
            STRINGS[index] = decode("");
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 17;
            case 1:
                return 56;
            case 2:
                return 125;
            case 3:
                return 83;
            default:
                return 18;
        }
    }

    public ClientMessenger(String sessionKey, String clientKey, String deviceId, String instanceId, RequestFactory requestFactory,
                           ExperimentManager experimentManager, ConfigManager configManager,
                           Environment environment, boolean optedOut, boolean uploadEnabled, boolean debugMode) {
        this.sessionKey = sessionKey;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.instanceId = instanceId;

        // The callback and the store handler both receive this instance, so transport events and
        // experiment-manager events come back into the same messenger.
        this.transport = new StateMachine(instanceId, requestFactory, new TransportCallback(this, null), environment);
        this.experimentManager = experimentManager;
        this.configManager = configManager;
        this.environment = environment;

        this.optedOut = optedOut;
        this.uploadEnabled = uploadEnabled;
        this.debugMode = debugMode;
        experimentManager.registerHandler(new StoreHandler(this, null));

        // The shared flag is inverted on every construction while altFlow is set. Building two
        // messengers in a row leaves Flags.altFlow at its starting value.
        if (altFlow) {
            Flags.altFlow = !Flags.altFlow;
        }
    }

    /**
     * Only retries registration. Queued records are not touched here; they go out only when the
     * ready command arrives.
     */
    public synchronized void flush() {
        trySendRegistration();
    }

    private synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    /**
     * Calls the callback synchronously with a new handle, on the caller's thread.
     */
    public void attach(ResultCallback callback) {
        callback.onResult(new MessengerHandle(this, null));
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Passing true unregisters the transport. Passing false attempts registration, which
     * trySendRegistration allows only while active is false. Unlike the setters below, there is no
     * early return when the value is unchanged.
     */
    synchronized void setActive(boolean active) {
        this.active = active;
        if (active) {
            disconnect();
        } else {
            trySendRegistration();
        }
    }

    /**
     * Sets the opt out status.
     */
    public synchronized void setOptedOut(boolean optedOut) {
        // A repeated value does nothing. For example, calling setOptedOut(true) twice unregisters
        // once, and calling it with false re-registers only after a real change.
        if (this.optedOut == optedOut) {
            return;
        }
        this.optedOut = optedOut;
        if (optedOut) {
            disconnect();
        } else {
            trySendRegistration();
        }
    }

    /**
     * Enabling uploads tries registration and disabling unregisters. A repeated value returns
     * early, as in setOptedOut.
     */
    public synchronized void setUploadEnabled(boolean uploadEnabled) {
        if (this.uploadEnabled == uploadEnabled) {
            return;
        }
        this.uploadEnabled = uploadEnabled;
        if (uploadEnabled) {
            trySendRegistration();
        } else {
            disconnect();
        }
    }

    /**
     * stopped is never cleared in this class, so after stop every later trySendRegistration
     * returns at once, and any path that would re-register has no effect.
     */
    public synchronized void stop() {
        stopped = true;
        disconnect();
    }

    private void disconnect() {
        transport.unregister();
    }

    private synchronized void trySendRegistration() {
        if (stopped) {
            return;
        }

        // Registration only goes out when not opted out, not active and uploads are enabled.
        if (optedOut || active || !uploadEnabled) {
            return;
        }

        // Log the device details only once.
        if (!registrationSent) {
            // The device id is written at release log level. With debugMode set, an identity
            // message goes through sendOrQueue and is buffered if the transport is not yet ready.
            String deviceIdLogMessage = String.format(STRINGS[61], deviceId);
            SdkLog.infoRelease(logTag, deviceIdLogMessage);
            if (debugMode) {
                sendIdentity(STRINGS[63]);
            }
            SdkLog.debug(logTag, STRINGS[62] + instanceId);
            registrationSent = true;
        }

        // register is called on every attempt that passes the gates, not only the first one.
        this.transport.register();
    }

    /**
     * Most recognised types handle the command without calling transport.advance. The transport is
     * advanced only for a null type, for an error command whose code is not 8, and for unknown
     * types.
     */
    public void handleCommand(JSONObject command, Environment environment) {
        String type = command.optString(STRINGS[19]);
        if (type == null) {
            SdkLog.error(logTag, STRINGS[16]);
            this.transport.advance();
            return;
        }

        if (type.equals(STRINGS[0])) {
            experimentManager.refresh();
            if (listener == null) return;
            listener.onChanged();

        } else if (type.equals(STRINGS[3])) {
            handleLog(command);

        } else if (type.equals(STRINGS[23])) {
            // rejectCommand always throws, so this type ends handleCommand with an
            // UnsupportedOperationException that reaches the caller.
            rejectCommand(command);

        } else if (type.equals(STRINGS[27])) {
            resetStore();

        } else if (type.equals(STRINGS[10])) {
            return;
        } else if (type.equals(STRINGS[15])) {
            configManager.reload();
        } else  if (type.equals(STRINGS[13])) {
            if (listener == null) {
                SdkLog.warningQuiet(logTag, STRINGS[24]);
                return;
            }
            listener.onPreview(command);
        } else  if (type.equals(STRINGS[18])) {
            if (listener == null) {
                SdkLog.warningQuiet(logTag, STRINGS[29]);
                return;
            }
            listener.onOverride(command);
        } else if (type.equals(STRINGS[5])) {
            if (listener == null) {
                SdkLog.warningQuiet(logTag, STRINGS[11]);
                return;
            }
            listener.onForce(command);
        } else if (type.equals(STRINGS[25])) {
            if (listener == null) {
                SdkLog.warningQuiet(logTag, STRINGS[30]);
                return;
            }
            listener.onClear(command);
        } else if (type.equals(STRINGS[20])) {
            // On update the listener is told twice, first with the command and then with
            // onChanged. Without a listener the command is only logged.
            if (listener == null) {
                SdkLog.warningQuiet(logTag, STRINGS[26]);
            } else {
                listener.onUpdate(command);
                listener.onChanged();
            }
        } else if (type.equals(STRINGS[21])) {
            // The flag is set before the queue is flushed. Records arriving through sendOrQueue
            // during the flush therefore go straight to sendMessage instead of back into the
            // buffer.
            setReady(true);
            ReadyNotifier.notifyReady();
            flushQueue();

        } else if (type.equals(STRINGS[22])) {
            if (listener == null) {
                SdkLog.warningQuiet(logTag, STRINGS[1]);
                return;
            }
            listener.onEvent(command);

        } else if (type.equals(STRINGS[14])) {
            try {
                // The metadata is read from a nested object in the command and submitted to the
                // experiment manager. Its variants are then reported together with a snapshot of
                // the manager's current settings, attributes, feature flags and tags.
                MetaDataV4 experiment = MetaDataV4.fromJsonV4(command.getJSONObject(STRINGS[31]), environment);
                experimentManager.submitEvent(experiment);
                List<Variant> query;
                query = experiment.collectVariants();
                final SettingsSnapshot snapshot = new SettingsSnapshot(experimentManager.getSettings(), experimentManager.getAttributes(),
                        experimentManager.getDeviceAttributes(), experimentManager.getFeatureFlags(), experimentManager.getTags(), SdkState.current(), -1);
                sendAssignments(query, snapshot);
            } catch (ConfigException e) {
                SdkLog.warning(logTag, STRINGS[4], e);
            } catch (JSONException e) {
                SdkLog.warning(logTag, STRINGS[7], e);
            }
        } else if (type.equals(STRINGS[28])) {
            sendKnownKeys();
        } else if (type.equals(STRINGS[8])) {
            // Code 8 stops the messenger for good. The endpoint is added to the error text only
            // when it differs from Defaults.endpoint(), so for the default endpoint the message is
            // just the two fixed parts.
            if (command.optInt(STRINGS[9]) == 8) {
                this.stop();

                String message = "";
                String transportId = this.transport.getEndpoint();

                if (!Defaults.endpoint().equals(transportId)) {
                    message = STRINGS[2] + this.transport.getEndpoint();
                }
                SdkLog.errorRelease(logTag, STRINGS[12] + message + STRINGS[17]);
            } else {
                SdkLog.warnRelease(logTag, STRINGS[6] + command);
                this.transport.advance();
            }
        } else {
            SdkLog.warnRelease(logTag, STRINGS[32] + command);
            this.transport.advance();
        }
    }

    public boolean isOnline() {
        return transport.isConnected();
    }

    /**
     * Wraps the record under a fixed type key and sends it immediately, even if the ready command
     * has not arrived. Callers that must wait for readiness use sendOrQueue instead.
     */
    public void sendMessage(JSONObject record) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[44], STRINGS[45]);
            message.put(STRINGS[43], record);
            this.transport.send(message);
        } catch (JSONException e) {
            SdkLog.errorQuiet(logTag, STRINGS[46], e);
        }
    }

    /**
     * Because isReady and this method lock the same instance, a record cannot slip in between the
     * ready flag being set and the queue being drained.
     */
    public synchronized void sendOrQueue(JSONObject record) {
        if (isReady()) {
            sendMessage(record);
        } else {
            pendingQueue.add(record);
        }
    }

    private synchronized void flushQueue() {
        for (JSONObject message : pendingQueue.drain()) {
            sendMessage(message);
        }
    }

    /**
     * Reads a required string field. If it is missing, getString throws and the failure is logged
     * instead of the message.
     */
    public void handleLog(JSONObject record) {
        try {
            String message = record.getString(STRINGS[66]);
            SdkLog.infoReleaseQuiet(logTag, STRINGS[65] + message);
        } catch (JSONException e) {
            SdkLog.errorQuiet(logTag, STRINGS[64], e);
        }
    }

    private void rejectCommand(JSONObject command) {
        throw new UnsupportedOperationException(STRINGS[38]);
    }

    private void resetStore() {
        experimentManager.refresh();
    }

    /**
     * Send a track event message.
     * @param eventName The name of the event
     * @param eventType The source of the event
     * @param properties Additional metadata associated with this event
     */
    public void sendTrackEvent(String eventName, EventSource eventType, Map<String, Object> properties) {
        // This bypasses the queue. Track events built before the ready command are sent right away
        // through sendMessage.
        try {
            final JSONObject eventMessage = new JSONObject();

            eventMessage.put(STRINGS[54], STRINGS[56]);
            eventMessage.put(STRINGS[53], eventName);
            eventMessage.put(STRINGS[55], eventType.getKey());
            eventMessage.put(STRINGS[51], new JSONObject(properties));
            sendMessage(eventMessage);
        } catch(JSONException e) {
            SdkLog.error(logTag, STRINGS[52]);
        }
    }

    /**
     * Identity is routed through sendOrQueue, so it waits in the buffer if the transport is not
     * ready yet.
     */
    public void sendIdentity(String identity) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[48], STRINGS[50]);
            message.put(STRINGS[47], identity);
            sendOrQueue(message);
        } catch(JSONException e) {
            SdkLog.error(logTag, STRINGS[49]);
        }
    }

    /**
     * The elapsed value goes through sendOrQueue, and the trace line is logged after queueing or
     * sending whether or not the record went out.
     */
    public void sendElapsed(long elapsed) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[36], STRINGS[34]);
            message.put(STRINGS[37], elapsed);
            sendOrQueue(message);
            EventLogger.logMessageTraced(STRINGS[33]);
        } catch (JSONException e) {
            SdkLog.error(logTag, STRINGS[35]);
        }
    }

    public void sendAssignments(List<Variant> assignments, SettingsSnapshot settingSnapshot) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[69], STRINGS[70]);
            JSONArray all = new JSONArray();
            // For example, three variants where one has a null id give an array of two entries. An
            // empty list still sends a message with an empty array.
            for (Variant assignment : assignments) {
                // Only assignments with an id are sent.
                Long id = assignment.getId();
                if (id != null) {
                    all.put(new VariantJson(this, id, assignment, settingSnapshot));
                }
            }

            message.put(STRINGS[68], all);
            sendMessage(message);
        } catch (JSONException e) {
            SdkLog.error(logTag, STRINGS[67]);
        }
    }

    /**
     * The message goes straight to the transport without the sendMessage envelope or the ready
     * check. The array holds the attribute names the filter keeps, in the map's key order.
     */
    public void sendKnownKeys() {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[59], STRINGS[60]);
            JSONArray keys = new JSONArray();
            for (String k : experimentManager.getAttributesFor(QualifiedMap.createFilter()).keySet()) {
                keys.put(k);
            }
            message.put(STRINGS[58], keys);
            this.transport.send(message);
        } catch (JSONException e) {
            SdkLog.error(logTag, STRINGS[57]);
        }
    }

    /**
     * Every list in the registry is flattened into one array with one entry per variable, carrying
     * its name and current value. The message is sent directly to the transport without the
     * envelope.
     */
    public void sendVariables() {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[42], STRINGS[40]);
            JSONArray variableMap = new JSONArray();

            for (List<ApptimizeVar> vars : VariableRegistry.getVariables().values()) {
                for (ApptimizeVar step : vars) {
                    final String reusedName = VarAccess.getName(step);
                    Object value = VarAccess.getValue(step);
                    variableMap.put(new VariableEntry(this, step, reusedName, value));
                }
            }
            message.put(STRINGS[41], variableMap);
            this.transport.send(message);
        } catch (JSONException e) {
            SdkLog.error(logTag, STRINGS[39]);
        }
    }
}
