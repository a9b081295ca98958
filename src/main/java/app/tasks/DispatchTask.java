package app.tasks;

import activity.BackPressHelper;
import activity.PendingRunner;

import app.compat.MapReaders;
import app.compat.TraceConfig;

import app.discovery.PcDiscovery;

import app.pairing.PairingStore;

import app.stream2.EngineHolder;
import app.stream2.HandleMessageJob;
import app.stream2.StreamEngine;

import app.task.NotifyRunnable;

import app.ui.ComposeScreens;
import app.ui.ComposeUtils;

import actions.ScheduledCallback;

import async.TaskScope;

import capture.ContentChangeTracker;

import checks.Intrinsics;

import collections.CollectionTransforms;
import collections.ItemDeque;

import compose.AndroidComposeViewHolder;

import core.ArrayPool;

import dispatch.MessageRouter;

import fonts.FontResult;

import geom.Points;

import input.ImeAction;
import input.ImeRequest;

import json.Json;

import keyboard.ImeController;

import lang.LazyValue;
import lang.ResultFailure;
import lang.ResultSupport;

import maps.IntKeyMap;

import metadata.FontMetadata;

import pcam.pairing.BitrateController;
import pcam.pairing.Feedback;
import pcam.pairing.Frame;
import pcam.pairing.MessageTypes;
import pcam.pairing.OutboundQueue;
import pcam.pairing.PacketBuffer;
import pcam.pairing.PcSession;
import pcam.pairing.ProtocolException2;
import pcam.pairing.ProtocolJson;

import platform.AndroidComposeView;
import platform.ComposeLayoutHost;
import platform.NodeEntry;
import platform.NodeSnapshot;

import richtext.StyledText;

import semantics.SemanticConfig;
import semantics.SemanticNode;
import semantics.SemanticProperties;

import spans.SpanCheckerBase;

import text.emoji.FontLoader;

import typefaces.TypefaceCreator;

import util.MathUtils;

import vectors.ObjectVector;

import android.content.Context;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbevio.app.MainActivity;
import com.torbevio.app.service.StreamingService;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.MappedByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs one of several unrelated jobs chosen by opcode. The receiver must be the type the chosen
 * case casts to, otherwise run throws ClassCastException. Opcodes 2 and 3 do the same thing, and
 * any opcode outside 0 to 15 takes the default branch.
 */
public final class DispatchTask implements Runnable {
    public final int opcode;
    public final Object receiver;

    public DispatchTask(int i, Object obj) {
        this.opcode = i;
        this.receiver = obj;
    }

    @Override
    public final void run() {
        // Every case runs inside one catch that rethrows the original throwable unchanged, checked
        // ones included.
        try {
            switch (this.opcode) {
                case 0:
                    DeferredAction.perform((DeferredAction) this.receiver);
                    return;
                case 1: {
                    // Handles queued keyboard commands in one batch, then applies the combined
                    // outcome once.
                    ImeRequest request = (ImeRequest) this.receiver;
                    request.frameCallback = null;
                    ObjectVector commands = request.commandQueue;
                    Boolean startInput = null;
                    int count = commands.size;
                    Boolean showKeyboard = null;
                    if (count > 0) {
                        Object[] content = commands.content;
                        int index = 0;
                        do {
                            ImeAction action = (ImeAction) content[index];
                            // Start and stop also decide the keyboard, showing on start and hiding
                            // on stop. The last command in the batch wins.
                            switch (action.ordinal()) {
                                case 0:
                                    startInput = Boolean.TRUE;
                                    showKeyboard = startInput;
                                    break;
                                case 1:
                                    startInput = Boolean.FALSE;
                                    showKeyboard = startInput;
                                    break;
                                case 2:
                                case 3:
                                    // Keyboard requests are ignored once input has been stopped
                                    if (!Intrinsics.areEqual(startInput, Boolean.FALSE)) {
                                        showKeyboard = action == ImeAction.ShowKeyboard;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            index++;
                        } while (index < count);
                    }
                    // Cleared before the commands take effect, so the batch is applied exactly
                    // once.
                    commands.clear();
                    boolean restartNow = Intrinsics.areEqual(startInput, Boolean.TRUE);
                    ImeController controller = request.controller;
                    // On start, input restarts before the keyboard is shown. On stop, the keyboard
                    // is hidden first and input restarts afterwards.
                    if (restartNow) {
                        ((InputMethodManager) ((LazyValue) controller.inputMethodManager).getValue()).restartInput((View) controller.view);
                    }
                    if (showKeyboard != null) {
                        if (showKeyboard.booleanValue()) {
                            ((ArrayPool) ((ArrayPool) controller.keyboardHost).delegate).showKeyboard();
                        } else {
                            ((ArrayPool) ((ArrayPool) controller.keyboardHost).delegate).hideKeyboard();
                        }
                    }
                    if (Intrinsics.areEqual(startInput, Boolean.FALSE)) {
                        ((InputMethodManager) ((LazyValue) controller.inputMethodManager).getValue()).restartInput((View) controller.view);
                    }
                    return;
                }
                case 2:
                    ((ScheduledCallback) this.receiver).execute();
                    return;
                case 3:
                    ((ScheduledCallback) this.receiver).execute();
                    return;
                case 4: {
                    ContentChangeTracker tracker = (ContentChangeTracker) this.receiver;
                    if (tracker.isEnabled()) {
                        AndroidComposeView view = tracker.view;
                        // Layout runs before the semantics tree is read, so the comparisons see
                        // the tree as it stands after this pass.
                        view.measureAndLayout(true);
                        tracker.compareTree(view.getSemanticsOwner().getRootNode(), tracker.previousRoot);
                        tracker.compareStructure(view.getSemanticsOwner().getRootNode(), tracker.previousRoot);
                        IntKeyMap currentNodes = tracker.currentNodes();
                        int[] keys = currentNodes.keys;
                        long[] metadata = currentNodes.metadata;
                        // The final metadata word is never scanned as a group, and a metadata
                        // array shorter than 2 skips the walk entirely.
                        int lastGroup = metadata.length - 2;
                        IntKeyMap previousNodes = tracker.previousNodes;
                        // Walks the occupied slots of the map, eight control bytes per group
                        if (lastGroup >= 0) {
                            int group = 0;
                            while (true) {
                                long word = metadata[group];
                                // A group is skipped whole when every control byte has its high
                                // bit set and its low bit clear, since such a group holds no live
                                // entry; any other mix falls through to the per-slot check.
                                if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                    // Evaluates to 8 for every group before the last and to 7 for
                                    // the last one. For example, a metadata array of length 3
                                    // gives lastGroup 1, so group 0 reads slots 0 to 7 and group 1
                                    // reads slots 8 to 14.
                                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                    for (int slot = 0; slot < slotCount; slot++) {
                                        // A control byte below 128 marks an occupied slot; only
                                        // those slots index into keys.
                                        if ((word & 0xffL) < 128L) {
                                            int key = keys[(group << 3) + slot];
                                            NodeSnapshot previous = (NodeSnapshot) previousNodes.get(key);
                                            NodeEntry entryNode = (NodeEntry) currentNodes.get(key);
                                            SemanticNode node;
                                            if (entryNode != null) {
                                                node = entryNode.node;
                                            } else {
                                                node = null;
                                            }
                                            // Every key taken from the map must resolve to a node;
                                            // a missing one raises a semantics error rather than
                                            // being skipped.
                                            if (node == null) {
                                                ComposeScreens.throwSemanticsError("no value for specified key");
                                                throw null;
                                            }
                                            SemanticConfig config = node.config;
                                            int nodeId = node.id;
                                            LinkedHashMap props = config.props;
                                            // A node with no earlier snapshot reports its text
                                            // unconditionally. A known node reports only when the
                                            // first text entry differs from the snapshot.
                                            if (previous == null) {
                                                Iterator it = config.iterator();
                                                while (it.hasNext()) {
                                                    Map.Entry entry = (Map.Entry) it.next();
                                                    if (Intrinsics.areEqual(entry.getKey(), SemanticProperties.text)) {
                                                        Object value = props.get(SemanticProperties.text);
                                                        if (value == null) {
                                                            value = null;
                                                        }
                                                        List list = (List) value;
                                                        // A null list becomes the string "null" through
                                                        // String.valueOf, and that string is still reported.
                                                        tracker.notifyTextChanged(String.valueOf(list != null
                                                                ? (StyledText) CollectionTransforms.firstOrNull(list) : null), nodeId);
                                                    }
                                                }
                                            } else {
                                                Iterator it = config.iterator();
                                                while (it.hasNext()) {
                                                    Map.Entry entry = (Map.Entry) it.next();
                                                    if (Intrinsics.areEqual(entry.getKey(), SemanticProperties.text)) {
                                                        Object oldValue = previous.config.props.get(SemanticProperties.text);
                                                        if (oldValue == null) {
                                                            oldValue = null;
                                                        }
                                                        List oldList = (List) oldValue;
                                                        StyledText oldText = oldList != null ? (StyledText) CollectionTransforms.firstOrNull(oldList) : null;
                                                        Object newValue = props.get(SemanticProperties.text);
                                                        if (newValue == null) {
                                                            newValue = null;
                                                        }
                                                        List newList = (List) newValue;
                                                        StyledText newText;
                                                        if (newList != null) {
                                                            newText = (StyledText) CollectionTransforms.firstOrNull(newList);
                                                        } else {
                                                            newText = null;
                                                        }
                                                        if (!Intrinsics.areEqual(oldText, newText)) {
                                                            tracker.notifyTextChanged(String.valueOf(newText), nodeId);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Shifts the next slot's control byte into the low eight
                                        // bits, which is where the occupancy test reads it.
                                        word >>= 8;
                                    }
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                if (group == lastGroup) {
                                    break;
                                }
                                group++;
                            }
                        }
                        // The snapshots are replaced only after both comparison passes have read
                        // them, so this must stay after the scan above.
                        previousNodes.clear();
                        IntKeyMap latestNodes = tracker.currentNodes();
                        int[] latestKeys = latestNodes.keys;
                        Object[] latestValues = latestNodes.values;
                        long[] latestMetadata = latestNodes.metadata;
                        int latestLastGroup = latestMetadata.length - 2;
                        if (latestLastGroup >= 0) {
                            int group = 0;
                            while (true) {
                                long word = latestMetadata[group];
                                if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                    int slotCount = 8 - (~(group - latestLastGroup) >>> 31);
                                    for (int slot = 0; slot < slotCount; slot++) {
                                        if ((word & 0xffL) < 128L) {
                                            int index = (group << 3) + slot;
                                            int key = latestKeys[index];
                                            SemanticNode node = ((NodeEntry) latestValues[index]).node;
                                            IntKeyMap nodes = tracker.currentNodes();
                                            previousNodes.set(key, new NodeSnapshot(node, nodes));
                                        }
                                        word >>= 8;
                                    }
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                if (group == latestLastGroup) {
                                    break;
                                }
                                group++;
                            }
                        }
                        SemanticNode root = view.getSemanticsOwner().getRootNode();
                        IntKeyMap rootNodes = tracker.currentNodes();
                        // The root snapshot and the cleared pending flag are updated last, so a
                        // throw earlier leaves pendingCheck set.
                        tracker.previousRoot = new NodeSnapshot(root, rootNodes);
                        tracker.pendingCheck = false;
                    }
                    return;
                }
                case 5: {
                    PcDiscovery discovery = (PcDiscovery) this.receiver;
                    discovery.getClass();
                    DatagramSocket datagramSocket;
                    try {
                        // Created unbound so that address reuse can be set before bind, since Java
                        // applies SO_REUSEADDR only before binding.
                        datagramSocket = new DatagramSocket((SocketAddress) null);
                        datagramSocket.setReuseAddress(true);
                        datagramSocket.setBroadcast(true);
                        // The 1-second timeout wakes the loop even when no beacons arrive, so
                        // running is rechecked and stale beacons are pruned at least once a
                        // second.
                        datagramSocket.setSoTimeout(1000);
                        datagramSocket.bind(new InetSocketAddress(47811));
                    } catch (Exception bindError) {
                        Log.e("Discovery", "cannot bind UDP 47811", bindError);
                        // On a bind failure discovery.socket is left untouched and no loop starts.
                        return;
                    }
                    discovery.socket = datagramSocket;
                    byte[] buffer = new byte[2048];
                    DatagramPacket datagramPacket = new DatagramPacket(buffer, 2048);
                    try {
                        while (discovery.running) {
                            try {
                                // Resets the length each round because receive shrinks it to the
                                // size of the last packet.
                                datagramPacket.setLength(2048);
                                datagramSocket.receive(datagramPacket);
                                // Copies because the receive buffer is reused by the next packet.
                                byte[] copyOf = Arrays.copyOf(buffer, datagramPacket.getLength());
                                Intrinsics.d("copyOf(...)", copyOf);
                                InetAddress address = datagramPacket.getAddress();
                                Intrinsics.d("getAddress(...)", address);
                                discovery.onBeaconPacket(copyOf, address);
                            } catch (SocketTimeoutException timeout) {
                            }
                            discovery.pruneStaleBeacons();
                        }
                    } catch (Exception loopError) {
                        // Errors are logged only while running is still true.
                        if (discovery.running) {
                            Log.w("Discovery", "beacon loop ended", loopError);
                        }
                    } finally {
                        // The socket is closed on every exit from the loop.
                        datagramSocket.close();
                    }
                    return;
                }
                case 6: {
                    androidx.lifecycle.z_2 owner = (androidx.lifecycle.z_2) this.receiver;
                    Intrinsics.e("this$0", owner);
                    int resumed = owner.e;
                    androidx.lifecycle.u_2 registry = owner.i;
                    if (resumed == 0) {
                        owner.f = true;
                        registry.d(androidx.lifecycle.m_2.ON_PAUSE);
                    }
                    // ON_STOP is dispatched only when f is set, and the branch above sets f before
                    // it dispatches ON_PAUSE.
                    if (owner.d == 0 && owner.f) {
                        registry.d(androidx.lifecycle.m_2.ON_STOP);
                        owner.g = true;
                    }
                    return;
                }
                case 7: {
                    PendingRunner runner = (PendingRunner) this.receiver;
                    Intrinsics.e("this$0", runner);
                    Runnable runnable = runner.pending;
                    if (runnable != null) {
                        runnable.run();
                        // Cleared only after a normal return. If the runnable throws, pending
                        // stays set.
                        runner.pending = null;
                        return;
                    }
                    return;
                }
                case 8: {
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    try {
                        BackPressHelper.invokeBackPressed(mainActivity);
                        return;
                    } catch (IllegalStateException stateError) {
                        // Swallows only these two exact messages; any other text, including a
                        // reworded platform message, is rethrown.
                        if (!Intrinsics.areEqual(stateError.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                            throw stateError;
                        }
                        return;
                    } catch (NullPointerException nullError) {
                        if (!Intrinsics.areEqual(nullError.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                            throw nullError;
                        }
                        return;
                    }
                }
                case 9:
                    AndroidComposeViewHolder.dispatchUpdate((AndroidComposeViewHolder) this.receiver);
                    return;
                case 10: {
                    StreamingService streamingService = (StreamingService) this.receiver;
                    int flags = StreamingService.NO_FLAGS;
                    TaskScope scope = EngineHolder.scope;
                    StreamEngine engine = EngineHolder.engine;
                    // The engine is taken out of the holder before shutdown, so later reads of
                    // EngineHolder.engine see null.
                    EngineHolder.engine = null;
                    PowerManager.WakeLock wakeLock = streamingService.wakeLock;
                    // Releases only a held lock, because releasing an unheld wake lock throws.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    streamingService.wakeLock = null;
                    streamingService.setForegroundActive(false);
                    streamingService.stopForeground(1);
                    streamingService.running = false;
                    streamingService.stopSelf();
                    // Releasing the engine runs on its own thread, so this task returns without
                    // waiting for it.
                    new Thread(new NotifyRunnable(engine, 1), "pcam-engine-release").start();
                    return;
                }
                case 11: {
                    View view = (View) this.receiver;
                    ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                    return;
                }
                case 12: {
                    OutboundQueue queue = (OutboundQueue) this.receiver;
                    while (true) {
                        ReentrantLock lock = queue.lock;
                        lock.lock();
                        PacketBuffer packet;
                        boolean fromBulk;
                        try {
                            // Signals drained before every wait so that threads waiting for the
                            // queues to empty wake while the sender sits idle. A stop request
                            // breaks the wait and the method returns without sending.
                            while (queue.running && queue.urgentQueue.isEmpty() && queue.normalQueue.isEmpty() && queue.bulkQueue.isEmpty()) {
                                queue.drained.signalAll();
                                queue.available.await();
                            }
                            if (!queue.running) {
                                return;
                            }
                            // Urgent packets go first, then normal ones, then bulk data
                            packet = (PacketBuffer) queue.urgentQueue.removeFirstOrNull();
                            PacketBuffer normal;
                            if (packet == null) {
                                normal = (PacketBuffer) queue.normalQueue.removeFirstOrNull();
                            } else {
                                normal = null;
                            }
                            PacketBuffer bulk;
                            if (packet == null && normal == null) {
                                // Reached only with urgent and normal both empty, and the wait
                                // loop guarantees one queue is non-empty, so bulk cannot be empty
                                // here.
                                bulk = (PacketBuffer) queue.bulkQueue.removeFirst();
                            } else {
                                bulk = null;
                            }
                            if (packet == null) {
                                if (normal == null) {
                                    Intrinsics.checkNotNull(bulk);
                                    packet = bulk;
                                } else {
                                    packet = normal;
                                }
                            }
                            fromBulk = bulk != null;
                            // While sending is true, a packet has been taken off its queue but not
                            // yet written, so empty queues alone do not mean everything went out.
                            queue.sending = true;
                        } finally {
                            lock.unlock();
                        }
                        try {
                            // The write runs outside the lock, so enqueuers and waiters are not
                            // blocked for its duration.
                            queue.writer.writeRecord(packet.length, packet.data);
                        } catch (Throwable writeError) {
                            ReentrantLock failureLock = queue.lock;
                            failureLock.lock();
                            boolean stopped;
                            try {
                                stopped = !queue.running;
                                queue.sending = false;
                                queue.running = false;
                                queue.drained.signalAll();
                            } finally {
                                failureLock.unlock();
                            }
                            // An IOException after running was already cleared is treated as part
                            // of stopping and is not reported. Every other failure goes to the
                            // error handler, and either way the sender stops.
                            if (writeError instanceof IOException && stopped) {
                                return;
                            }
                            queue.errorHandler.invoke(writeError);
                            return;
                        }
                        ReentrantLock doneLock = queue.lock;
                        doneLock.lock();
                        try {
                            queue.sending = false;
                            queue.bytesSent += (long) packet.length;
                            if (fromBulk) {
                                queue.bulkSentCount += 1L;
                            }
                            // Keeps only the 24 most recently sent packets, dropping the oldest
                            // first.
                            queue.recentPackets.addLast(packet);
                            while (true) {
                                kotlin.collections.ArrayDeque recent = queue.recentPackets;
                                if (recent.size() <= 24) {
                                    break;
                                }
                                recent.removeFirst();
                            }
                            // Signals drained only after sending has been cleared, so a waiter
                            // sees a completed write.
                            if (queue.urgentQueue.isEmpty() && queue.normalQueue.isEmpty() && queue.bulkQueue.isEmpty()) {
                                queue.drained.signalAll();
                            }
                        } finally {
                            doneLock.unlock();
                        }
                    }
                }
                case 13: {
                    PcSession session = (PcSession) this.receiver;
                    session.getClass();
                    try {
                        // Reads block for at most 5 seconds. A timeout lands in the Throwable
                        // catch, so 5 seconds without a frame shuts the session down.
                        session.socket.setSoTimeout(5000);
                        while (!session.closed.get()) {
                            Frame frame = session.reader.readRecord();
                            int type = frame.type;
                            if (type == 64) {
                                // PING: echo its first 12 bytes and append the local time
                                OutboundQueue outbound = session.sender;
                                byte[] ping = frame.payload;
                                long now = ((Number) session.context.invoke()).longValue();
                                // A payload shorter than 12 bytes is a protocol error and ends the
                                // session through the catch below. Any bytes past 12 are dropped
                                // from the reply.
                                if (ping.length < 12) {
                                    throw new ProtocolException2("short PING");
                                }
                                byte[] pong = new byte[20];
                                System.arraycopy(ping, 0, pong, 0, 12);
                                // Writes the time big-endian. Index 0 shifts by 56 and takes the
                                // top byte, and index 7 shifts by 0 and takes the lowest, filling
                                // pong[12] through pong[19].
                                for (int index = 0; index < 8; index++) {
                                    pong[12 + index] = (byte) (int) (now >>> 56 - index * 8);
                                }
                                outbound.enqueuePacket(65, pong);
                                continue;
                            }
                            if (type != 66) {
                                if (type != 96) {
                                    Set forwardedTypes = MessageTypes.forwarded;
                                    Integer boxedType = type;
                                    // Forwarded types are handed to the engine as a job and are
                                    // not processed on this reader thread. Any type not listed is
                                    // logged and skipped, not treated as an error.
                                    if (MessageTypes.forwarded.contains(boxedType)) {
                                        StreamEngine engine = session.engine;
                                        int messageType = frame.type;
                                        byte[] payload = frame.payload;
                                        kotlinx.coroutines.BuildersKt.launch(engine.getScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                                (scope, continuation) -> new app.stream2.FrameSender(engine, session, messageType, payload).run(continuation));
                                        continue;
                                    }
                                    session.log.info("ignoring unknown message type " + frame.type);
                                    continue;
                                }
                                Object reason;
                                try {
                                    kotlinx.serialization.json.Json json = ProtocolJson.json;
                                    // A payload that fails to parse becomes a failure value
                                    // instead of throwing, so a malformed BYE still closes the
                                    // session normally.
                                    reason = MapReaders.getString(ProtocolJson.parseObject(frame.payload), "reason");
                                } catch (Throwable parseError) {
                                    reason = kotlin.ResultKt.createFailure(parseError);
                                }
                                String text = (String) (reason instanceof kotlin.Result.Failure ? null : reason);
                                // A missing, null or unparsable reason falls back to "bye".
                                session.peerBye = text == null ? "bye" : text;
                                session.log.info("PC sent BYE (" + session.peerBye + ")");
                                session.shutdown(null, false);
                                return;
                            }
                            Feedback feedback = ComposeScreens.parseFeedback(frame.payload);
                            BitrateController listener = session.bitrateController;
                            if (listener != null) {
                                listener.onFeedback(feedback);
                            }
                        }
                        // The loop ends quietly once closed is set, without calling shutdown
                        // again.
                        return;
                    } catch (EOFException eof) {
                        session.shutdown(eof, false);
                    } catch (Throwable failure) {
                        session.shutdown(failure, false);
                    }
                    return;
                }
                case 14: {
                    FontLoader loader = (FontLoader) this.receiver;
                    synchronized (loader.lock) {
                        // Returns without fetching when no callback is registered.
                        if (loader.callback == null) {
                            return;
                        }
                    }
                    try {
                        FontResult font = loader.fetchFont();
                        int resultCode = font.resultCode;
                        if (resultCode == 2) {
                            synchronized (loader.lock) {
                            }
                        }
                        // Any result other than 0 becomes a failure delivered to onFailure below.
                        if (resultCode != 0) {
                            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                        }
                        Typeface typeface;
                        PairingStore repo;
                        try {
                            int level = TraceConfig.level;
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            SpanCheckerBase helper = loader.fontHelper;
                            Context context = loader.context;
                            helper.getClass();
                            FontResult[] fonts = new FontResult[]{font};
                            MathUtils creator = TypefaceCreator.impl;
                            ComposeUtils.beginTrace("TypefaceCompat.createFromFontInfo");
                            try {
                                typeface = TypefaceCreator.impl.createFromFontInfo(context, fonts);
                            } finally {
                                Trace.endSection();
                            }
                            MappedByteBuffer buffer = Points.mapFontFile(loader.context, font.uri);
                            // A missing mapped file or typeface is reported as a failure rather
                            // than building a repo with nulls.
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                FontMetadata fontMetadata = MapReaders.readMetadata(buffer);
                                repo = new PairingStore(typeface, fontMetadata);
                            } finally {
                                Trace.endSection();
                            }
                        } finally {
                            // Closes the outer buildTypeface section on both success and failure.
                            int level = TraceConfig.level;
                            Trace.endSection();
                        }
                        synchronized (loader.lock) {
                            // The callback is read again under the lock, and a null callback drops
                            // the result silently.
                            ComposeScreens callback = loader.callback;
                            if (callback != null) {
                                callback.onEvent(repo);
                            }
                        }
                        // cleanUp runs after both success and failure.
                        loader.cleanUp();
                        return;
                    } catch (Throwable failure) {
                        synchronized (loader.lock) {
                            ComposeScreens callback = loader.callback;
                            if (callback != null) {
                                callback.onFailure(failure);
                            }
                        }
                        loader.cleanUp();
                        return;
                    }
                }
                case 15: {
                    AndroidComposeView androidComposeView = (AndroidComposeView) this.receiver;
                    androidComposeView.hoverExitReceived = false;
                    MotionEvent motionEvent = androidComposeView.previousMotionEvent;
                    // A previous event must have been stored before this task was posted.
                    Intrinsics.checkNotNull(motionEvent);
                    // The stored event must be a hover exit. Anything else means it was replaced
                    // before this task ran, and that is reported as an illegal state.
                    if (motionEvent.getActionMasked() == 10) {
                        androidComposeView.sendMotionEvent(motionEvent);
                        return;
                    }
                    throw new IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.".toString());
                }
                default: {
                    ComposeLayoutHost composeLayoutHost = (ComposeLayoutHost) this.receiver;
                    Trace.beginSection("measureAndLayout");
                    try {
                        composeLayoutHost.view.measureAndLayout(true);
                    } finally {
                        Trace.endSection();
                    }
                    Trace.beginSection("checkForSemanticsChanges");
                    try {
                        composeLayoutHost.checkForSemanticsChanges();
                    } finally {
                        Trace.endSection();
                    }
                    // Cleared only after both steps finish, so a throw leaves the flag set.
                    composeLayoutHost.semanticsCheckScheduled = false;
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the worker loops without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
