// Stand-in for libpd (Pure Data for Android), which no registry here serves: its native engine
// cannot run on this host. It opens patches as text, learns their receivers ([r name],
// [receive name] and [notein] for notes) and records every message that reaches one, in order.
package org.puredata.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PdBase {
    /** What one receiver got: its name and the message's atoms. */
    public record Message(String receiver, List<Object> args) {}

    /** Returned by a send that no open patch receives, as libpd does. */
    private static final int NO_RECEIVER = -1;

    private static final List<File> openPatches = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> receivers = Collections.synchronizedSet(new HashSet<>());
    private static final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private static PdReceiver receiver;

    private PdBase() {}

    public static void setReceiver(PdReceiver pdReceiver) {
        receiver = pdReceiver;
    }

    public static int subscribe(String symbol) {
        return 0;
    }

    /** Reads the patch's objects; throws like libpd when the file cannot be read. */
    public static int openPatch(File file) throws IOException {
        for (String statement : Files.readString(file.toPath()).split("(?<!\\\\);")) {
            String[] atoms = statement.trim().split("\\s+");
            if (atoms.length < 5 || !atoms[0].equals("#X") || !atoms[1].equals("obj")) continue;
            if (atoms[4].equals("notein")) receivers.add("notein");
            if ((atoms[4].equals("r") || atoms[4].equals("receive")) && atoms.length > 5) receivers.add(atoms[5]);
        }
        openPatches.add(file);
        return openPatches.size();
    }

    public static int sendFloat(String recv, float x) {
        return send(recv, x);
    }

    public static int sendList(String recv, Object... args) {
        return send(recv, args);
    }

    public static int sendNoteOn(int channel, int pitch, int velocity) {
        return send("notein", channel, pitch, velocity);
    }

    private static int send(String recv, Object... args) {
        if (!receivers.contains(recv)) return NO_RECEIVER;
        messages.add(new Message(recv, Arrays.asList(args)));
        return 0;
    }

    /** The patches opened so far, in order. */
    public static List<File> openPatches() {
        return openPatches;
    }

    /** Every message that reached a receiver, in order; clear it to start afresh. */
    public static List<Message> messages() {
        return messages;
    }
}
