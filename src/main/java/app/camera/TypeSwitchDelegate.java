/*
 * Provides one object type that implements many unrelated single-method interfaces, most of them
 * answered with fixed defaults such as identity, UNKNOWN camera states, capacity 16 or an
 * immediate START. Only get() and toString() read the per-instance kind. The class also holds
 * standalone helpers: showing the snap tip dialog, creating the shared BillingManager once,
 * turning an RPC Task into a Bundle, and reading and writing DataStore preferences through their
 * protobuf map form, with the writer mirroring the reader's eight value cases. It also walks
 * modifier-node delegates for pointer dispatch and registers model encoders. Shared state is
 * limited to the static INSTANCE and BillingManager.instance, each created lazily under a lock.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.util.Log;

import androidx.camera.core.impl.CameraCaptureMetaData;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.preferences.PreferencesProto.Value.ValueCase;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.protobuf.ByteString;
import androidx.datastore.preferences.protobuf.CodedOutput;
import androidx.datastore.preferences.protobuf.CodedOutputStream;
import androidx.datastore.preferences.protobuf.Internal;
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;
import androidx.datastore.preferences.protobuf.LiteMessage;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Provider;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

import okio.BufferedSink;
import okio.BufferedSource;

import qr.barcode.scanner.anyscan.guide.SnapTipDialog;
import qr.barcode.scanner.billing.BillingManager;

/**
 * kind is fixed per instance, and every interface method is shared by all kinds except get() and
 * toString().
 */
public final class TypeSwitchDelegate implements MutationPolicy, PolicySource, Function<Object, Object>, CapacitySource, DefaultIdSource, ActivityAttachListener, Provider<Object>, Continuation<Object, Object>, ResourceCloser, HitTestSource, CameraCaptureResult, SharingStarted, Arrangement.Horizontal, DelegateDispatcher, ComponentFactory<Object> {
    /**
     * Null until ensureInstance runs, which then sets it once with kind 0.
     */
    public static TypeSwitchDelegate INSTANCE;
    public final int kind;
    /**
     * Of kinds 1 to 8, only KIND_SIX has its own toString text, and all eight take get()'s default
     * branch.
     */
    public static final TypeSwitchDelegate KIND_ONE
            = new TypeSwitchDelegate(1);
    public static final TypeSwitchDelegate KIND_TWO
            = new TypeSwitchDelegate(2);
    public static final TypeSwitchDelegate KIND_THREE
            = new TypeSwitchDelegate(3);
    public static final TypeSwitchDelegate KIND_FOUR
            = new TypeSwitchDelegate(4);
    public static final TypeSwitchDelegate KIND_FIVE
            = new TypeSwitchDelegate(5);
    public static final TypeSwitchDelegate KIND_SIX
            = new TypeSwitchDelegate(6);
    public static final TypeSwitchDelegate KIND_SEVEN
            = new TypeSwitchDelegate(7);
    public static final TypeSwitchDelegate KIND_EIGHT
            = new TypeSwitchDelegate(8);

    public TypeSwitchDelegate(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public MutationPolicy getPolicy() {
        // Returns the shared structural-equality policy, not this object, for every kind.
        return MutationPolicy.structuralEquality;
    }

    @Override
    public Object apply(Object obj) {
        // Identity mapping: the argument comes back unchanged, null included.
        return obj;
    }

    @Override
    public int getCapacity() {
        // The capacity is 16 and the default id below is -1, whatever the kind.
        return 16;
    }

    @Override
    public long getDefaultId() {
        return -1L;
    }

    @Override
    public void onActivityAttached(FragmentActivity fragmentActivity) {
    }

    public static void showSnapTipGuide(FragmentActivity fragmentActivity, String planId, String category, long timeMillis, SnapTipCallback callback) {
        // callback is not null-checked, so a null callback is stored as given.
        Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
        Intrinsics.checkNotNullParameter(planId, "planId");
        Intrinsics.checkNotNullParameter(category, "category");
        // The event is logged before the try, so it is recorded even when building or showing the
        // dialog throws and the exception is dropped.
        Analytics.logEvent("snap_tip_show");
        try {
            SnapTipDialog dialog = new SnapTipDialog();
            dialog.callback = callback;
            dialog.planId = planId;
            dialog.timeMillis = timeMillis;
            dialog.category = category;
            // The dialog is shown with a null tag, so it cannot be found later by tag.
            dialog.show(fragmentActivity.getSupportFragmentManager(), null);
        } catch (Exception ignored) {
        }
    }

    public static synchronized void ensureInstance() {
        // static synchronized locks the class, so concurrent first calls still create a single
        // instance, and later calls keep it.
        if (INSTANCE == null) {
            INSTANCE = new TypeSwitchDelegate(0);
        }
    }

    @Override
    public boolean isEqual(Object first, Object second) {
        // Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
        // first.equals(second) decides.
        return Intrinsics.areEqual(first, second);
    }

    @Override
    public Object get() {
        // Kind 18 returns the shared jf5.a and kind 20 a new k15 on each call. Every other kind,
        // all KIND constants included, gets a new vq9(26) each time.
        switch (this.kind) {
            case 18 -> {
                return jf5.a;
            }
            case 20 -> {
                return new k15();
            }
            default -> {
                return new vq9(26);
            }
        }
    }

    public synchronized BillingManager getBillingManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The manager is built from context.getApplicationContext(), not from the context passed
        // in, and later calls return the same instance and ignore their context.
        if (BillingManager.instance == null) {
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            BillingManager.instance = new BillingManager(applicationContext);
        }
        BillingManager billingManager = BillingManager.instance;
        Intrinsics.checkNotNull(billingManager);
        return billingManager;
    }

    @Override
    public Object then(Task task) {
        if (task.isSuccessful()) {
            // A successful task's result is cast to Bundle, and a null result comes back as null.
            return (Bundle) task.getResult();
        }
        if (Log.isLoggable("Rpc", Log.DEBUG)) {
            String.valueOf(task.getException());
        }
        // Failure surfaces as IOException "SERVICE_NOT_AVAILABLE" with the task's exception as cause,
        // thrown unchecked through sneakyThrow.
        throw sneakyThrow(new IOException("SERVICE_NOT_AVAILABLE", task.getException()));
    }

    /**
     * Parses the preferences proto from input and rebuilds each entry under a Preferences.Key with its
     * typed value. A parse failure, a null value case or an unset value becomes
     * CorruptionException. Any other unmatched case raises NoWhenBranchMatchedException.
     */
    public MutablePreferences readPreferences(BufferedSource input) {
        InputStream stream = input.inputStream();
        PreferenceMapMessage preferencesProto;
        try {
            // Lets the checked parse exception be caught.
            if (false) {
                throw (InvalidProtocolBufferException) null;
            }
            // The whole stream is parsed into the proto map before any entry is copied, so a parse
            // failure leaves nothing partly filled.
            preferencesProto = PreferenceMapMessage.parseFrom(stream);
        } catch (InvalidProtocolBufferException e) {
            throw sneakyThrow(new CorruptionException("Unable to parse preferences proto.", e));
        }
        Preferences.Pair[] emptyPairs = new Preferences.Pair[0];
        // Starts from an empty, unfrozen map, and LinkedHashMap keeps the entries in the order the
        // proto map yields them.
        MutablePreferences mutablePreferences = new MutablePreferences(new LinkedHashMap(), false);
        Preferences.Pair[] pairs = Arrays.copyOf(emptyPairs, 0);
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        mutablePreferences.checkNotFrozen$datastore_preferences_core();
        if (pairs.length > 0) {
            Preferences.Pair firstPair = pairs[0];
            throw null;
        }
        Map preferencesMap = preferencesProto.getPreferencesMap();
        Intrinsics.checkNotNullExpressionValue(preferencesMap, "preferencesProto.preferencesMap");
        // Proto map keys are distinct, so each name is set once, and every branch stores its value
        // under a new Key with that name.
        for (Map.Entry entry : (Set<Map.Entry>) preferencesMap.entrySet()) {
            String key = (String) entry.getKey();
            ValueMessage value = (ValueMessage) entry.getValue();
            Intrinsics.checkNotNullExpressionValue(key, "name");
            Intrinsics.checkNotNullExpressionValue(value, "value");
            ValueCase valueCase = value.getValueCase();
            // A null case maps to -1, and any other case is turned into a branch number by looking
            // up its ordinal in BRANCH_BY_ORDINAL.
            switch (valueCase == null ? -1
                    : ValueCaseMappings.BRANCH_BY_ORDINAL[valueCase.ordinal()]) {
                case -1:
                    throw sneakyThrow(new CorruptionException("Value case is null.", null));
                case 1:
                    mutablePreferences.set(new Preferences.Key(key), value.getBoolean());
                    break;
                case 2:
                    mutablePreferences.set(new Preferences.Key(key), value.getFloat());
                    break;
                case 3:
                    mutablePreferences.set(new Preferences.Key(key), value.getDouble());
                    break;
                case 4:
                    mutablePreferences.set(new Preferences.Key(key), value.getInteger());
                    break;
                case 5:
                    mutablePreferences.set(new Preferences.Key(key), value.getLong());
                    break;
                case 6:
                    Preferences.Key stringKey = new Preferences.Key(key);
                    String stringValue = value.getString();
                    Intrinsics.checkNotNullExpressionValue(stringValue, "value.string");
                    mutablePreferences.set(stringKey, stringValue);
                    break;
                case 7:
                    Preferences.Key stringSetKey = new Preferences.Key(key);
                    List<String> strings = value.getStringSet().getStringsList();
                    Intrinsics.checkNotNullExpressionValue(strings, "value.stringSet.stringsList");
                    // toSet drops repeated strings, for example [a, a, b] becomes a set of two.
                    mutablePreferences.set(stringSetKey, CollectionsKt.toSet(strings));
                    break;
                case 8:
                    Preferences.Key bytesKey = new Preferences.Key(key);
                    ByteString byteString = value.getBytes();
                    int size = byteString.size();
                    // An empty ByteString reuses Internal.EMPTY_BYTE_ARRAY instead of allocating. Only a nonempty
                    // value is copied, e.g. size 5 allocates 5 bytes and copies them.
                    byte[] bytes = size == 0 ? Internal.EMPTY_BYTE_ARRAY : new byte[size];
                    if (size != 0) {
                        byteString.copyTo(bytes, 0);
                    }
                    Intrinsics.checkNotNullExpressionValue(bytes, "value.bytes.toByteArray()");
                    mutablePreferences.set(bytesKey, bytes);
                    break;
                case 9:
                    throw sneakyThrow(new CorruptionException("Value not set.", null));
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        // The working instance was built with false. The result wraps what MapsKt.toMutableMap
        // returns for its map, this time with true.
        return new MutablePreferences(MapsKt.toMutableMap(mutablePreferences.asMap()), true);
    }

    /**
     * preferences must be a MutablePreferences instance. Each value is matched by runtime type to
     * one proto value case. Float and Double, and Integer and Long, stay separate cases and are not
     * widened into each other.
     */
    public void writePreferences(Object preferences, BufferedSink output) {
        Map map = ((MutablePreferences) preferences).asMap();
        MessageBuilder preferencesBuilder = PreferenceMapMessage.newBuilder();
        // Types are tested in a fixed order, Boolean, Float, Double, Integer, Long, String, Set,
        // byte[], and the first match decides the value case.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Preferences.Key key = (Preferences.Key) entry.getKey();
            Object value = entry.getValue();
            String name = key.getName();
            ValueMessage protoValue;
            if (value instanceof Boolean) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                boolean booleanValue = ((Boolean) value).booleanValue();
                // Each setter is preceded by copyOnWrite so the builder mutates its own copy of
                // the message, not one that an earlier build() handed out.
                valueBuilder.copyOnWrite();
                ValueMessage.setBoolean((ValueMessage) valueBuilder.instance, booleanValue);
                protoValue = (ValueMessage) valueBuilder.build();
            } else if (value instanceof Float) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                float floatValue = ((Number) value).floatValue();
                valueBuilder.copyOnWrite();
                ValueMessage.setFloat((ValueMessage) valueBuilder.instance, floatValue);
                protoValue = (ValueMessage) valueBuilder.build();
            } else if (value instanceof Double) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                double doubleValue = ((Number) value).doubleValue();
                valueBuilder.copyOnWrite();
                ValueMessage.setDouble((ValueMessage) valueBuilder.instance, doubleValue);
                protoValue = (ValueMessage) valueBuilder.build();
            } else if (value instanceof Integer) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                int intValue = ((Number) value).intValue();
                valueBuilder.copyOnWrite();
                ValueMessage.setInteger((ValueMessage) valueBuilder.instance, intValue);
                protoValue = (ValueMessage) valueBuilder.build();
            } else if (value instanceof Long) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                long longValue = ((Number) value).longValue();
                valueBuilder.copyOnWrite();
                ValueMessage.setLong((ValueMessage) valueBuilder.instance, longValue);
                protoValue = (ValueMessage) valueBuilder.build();
            } else if (value instanceof String) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                String stringValue = (String) value;
                valueBuilder.copyOnWrite();
                ValueMessage.setString((ValueMessage) valueBuilder.instance, stringValue);
                protoValue = (ValueMessage) valueBuilder.build();
            } else if (value instanceof Set) {
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                MessageBuilder stringSetBuilder = StringSetMessage.newBuilder();
                Set set = (Set) value;
                stringSetBuilder.copyOnWrite();
                StringSetMessage.addAllStrings((StringSetMessage) stringSetBuilder.instance, set);
                valueBuilder.copyOnWrite();
                ValueMessage.setStringSet((ValueMessage) valueBuilder.instance, (StringSetMessage) stringSetBuilder.build());
                protoValue = (ValueMessage) valueBuilder.build();
            } else {
                // Any other type, for example a Short, fails with IllegalStateException naming its
                // class. A null value reaches here too and throws NullPointerException from
                // getClass().
                if (!(value instanceof byte[])) {
                    throw new IllegalStateException("PreferencesSerializer does not support type: ".concat(value.getClass().getName()));
                }
                MessageBuilder valueBuilder = ValueMessage.newBuilder();
                byte[] bytes = (byte[]) value;
                // copyFrom copies the array, so later changes to bytes do not reach the message.
                ByteString byteString = ByteString.copyFrom(bytes, 0, bytes.length);
                valueBuilder.copyOnWrite();
                ValueMessage.setBytes((ValueMessage) valueBuilder.instance, byteString);
                protoValue = (ValueMessage) valueBuilder.build();
            }
            preferencesBuilder.copyOnWrite();
            // Names come from the preferences map and are distinct, so each put adds a new proto
            // entry.
            Map protoMap = PreferenceMapMessage.mutablePreferencesMap((PreferenceMapMessage) preferencesBuilder.instance);
            protoMap.put(name, protoValue);
        }
        LiteMessage message = (PreferenceMapMessage) preferencesBuilder.build();
        OutputStream outputAdapter = output.outputStream();
        // For example, a 100-byte message gets a 100-byte buffer, while a message larger than
        // DEFAULT_BUFFER_SIZE gets a buffer of exactly that size and is written in several chunks.
        int bufferSize = message.getSerializedSize(null);
        if (bufferSize > CodedOutputStream.DEFAULT_BUFFER_SIZE) {
            bufferSize = CodedOutputStream.DEFAULT_BUFFER_SIZE;
        }
        CodedOutput codedOutput = new CodedOutput(outputAdapter, bufferSize);
        message.writeTo(codedOutput);
        if (codedOutput.bytesWritten > 0) {
            // The flush pushes buffered bytes on to the sink's stream, and the stream is not
            // closed here.
            codedOutput.flush();
        }
    }

    /**
     * Exceptions from close() are not caught here despite the name. A resource that is not a
     * CloseableResource fails with ClassCastException. Always returns null.
     */
    @Override
    public Object closeQuietly(Object resource) {
        ((CloseableResource) resource).close();
        return null;
    }

    @Override
    public String toString() {
        // Only kinds 6, 10, 14, 19 and 29 have names. Among the instances created in this class
        // only KIND_SIX matches, and the rest fall back to Object.toString.
        switch (this.kind) {
            case 6:
                return "StructuralEqualityPolicy";
            case 10:
                return "AbsoluteArrangement#Left";
            case 14:
                return "Empty";
            case 19:
                return "IdentityFunction";
            case 29:
                return "SharingStarted.Eagerly";
            default:
                return super.toString();
        }
    }

    @Override
    public boolean shouldHitTestChildren(HitTestNode layoutNode) {
        // Children are always hit-tested, whatever the node or kind.
        return true;
    }

    @Override
    public CaptureResult getCaptureResult() {
        // No camera2 CaptureResult backs this object, so null is returned, and the four state
        // getters below report UNKNOWN.
        return null;
    }

    /**
     * Forwards all arguments unchanged to the node's hitTest().
     */
    @Override
    public void childHitTest(HitTestNode layoutNode, long position,
            HitTestResult result, int pointerType, boolean isInLayer) {
        layoutNode.hitTest(position, result, pointerType, isInLayer);
    }

    @Override
    public CameraCaptureMetaData.AeState getAeState() {
        return CameraCaptureMetaData.AeState.UNKNOWN;
    }

    @Override
    public CameraCaptureMetaData.AfState getAfState() {
        return CameraCaptureMetaData.AfState.UNKNOWN;
    }

    @Override
    public CameraCaptureMetaData.AwbState getAwbState() {
        return CameraCaptureMetaData.AwbState.UNKNOWN;
    }

    @Override
    public CameraCaptureMetaData.FlashState getFlashState() {
        return CameraCaptureMetaData.FlashState.UNKNOWN;
    }

    @Override
    public Flow<SharingCommand> command(StateFlow<Integer> subscriptions) {
        // Emits one START and completes, so sharing starts at once and the subscription count
        // never stops it.
        return FlowKt.flowOf(SharingCommand.START);
    }

    /**
     * Positions come from sizes alone, through Arrangement's placeLeftOrTop with false. density, totalSize and
     * layoutDirection do not affect the result.
     */
    @Override
    public void arrange(Density density, int totalSize, int[] sizes,
            LayoutDirection layoutDirection, int[] outPositions) {
        // false keeps the input order, so sizes [10, 20] give positions [0, 10].
        Arrangement.INSTANCE.placeLeftOrTop$foundation_layout_release(sizes, outPositions, false);
    }

    /**
     * The walk is iterative, with no recursion. PointerInputNode nodes get onDispatch(). For a
     * DelegatingNode with bit 16 set in kindSet, the chain from delegate, followed through child, is
     * scanned for children with that bit. Exactly
     * one match becomes the next node directly. With two or more, all matches are pushed on
     * pending and the next node is popped. Always returns false.
     */
    @Override
    public boolean dispatchToDelegates(ModifierNode node) {
        // Visits the node and its matching delegates, keeping extra branches on a pending stack.
        NodeStack pending = null;
        while (node != null) {
            if (node instanceof PointerInputNode) {
                ((PointerInputNode) node).onDispatch();
            } else if ((node.kindSet & 16) != 0
                    && (node instanceof DelegatingNode)) {
                // Only bit 16 of kindSet decides a match, and both the node and each child in the
                // chain are tested for it.
                ModifierNode child = ((DelegatingNode) node).delegate;
                int matchCount = 0;
                while (child != null) {
                    if ((child.kindSet & 16) != 0) {
                        matchCount++;
                        if (matchCount == 1) {
                            // The first match replaces node at once, so a single match needs no
                            // stack.
                            node = child;
                        } else {
                            if (pending == null) {
                                // The stack is created only when a second match appears, starting
                                // with room for 16 nodes.
                                pending = new NodeStack(new ModifierNode[16]);
                            }
                            // The first match, still held in node, is pushed once and node is then
                            // cleared, so a third or later match pushes only itself. For example,
                            // matches A, B and C push A, B and C in that order.
                            if (node != null) {
                                pending.push(node);
                                node = null;
                            }
                            pending.push(child);
                        }
                    }
                    child = child.child;
                }
                // With exactly one match the loop goes on with it. With zero matches, or two or
                // more, the next node comes from pending.
                if (matchCount == 1) {
                    continue;
                }
            }
            // PointerInputNode nodes and nodes without the bit also reach this line, so after
            // handling them the walk moves on to whatever pending holds.
            node = NodeStacks.pop(pending);
        }
        return false;
    }

    /**
     * Looks up the Executor qualified by ExecutorQualifier and wraps it as a coroutine dispatcher.
     */
    @Override
    public Object create(ComponentContainer container) {
        Object executor = container.get(new Qualified(ExecutorQualifier.class, Executor.class));
        Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
        // from wraps the executor as a coroutine dispatcher, so coroutines on it run on that
        // executor's threads.
        return ExecutorsKt.from((Executor) executor);
    }

    public void registerEncoders(EncoderConfig config) {
        // Each model class is paired with the encoder held in the static field a of its partner
        // class, registered on config in this fixed order.
        config.registerEncoder(gb9.class, r68.a);
        config.registerEncoder(kk9.class, qy8.a);
        config.registerEncoder(jb9.class, b78.a);
        config.registerEncoder(hc9.class, g78.a);
        config.registerEncoder(wb9.class, e78.a);
        config.registerEncoder(bc9.class, n78.a);
        config.registerEncoder(j79.class, cu7.a);
        config.registerEncoder(f79.class, ut7.a);
        config.registerEncoder(s99.class, c38.a);
        config.registerEncoder(ij9.class, gu8.a);
        config.registerEncoder(c79.class, jt7.a);
        config.registerEncoder(v69.class, xs7.a);
        config.registerEncoder(md9.class, pc8.a);
        config.registerEncoder(en9.class, e08.a);
        config.registerEncoder(f99.class, t18.a);
        config.registerEncoder(w89.class, sz7.a);
        config.registerEncoder(rd9.class, dd8.a);
        config.registerEncoder(wi9.class, gs8.a);
        config.registerEncoder(bj9.class, at8.a);
        config.registerEncoder(ri9.class, ur8.a);
        config.registerEncoder(uc9.class, w98.a);
        config.registerEncoder(an9.class, yk7.a);
        config.registerEncoder(yc9.class, ia8.a);
        config.registerEncoder(ze9.class, yg8.a);
        config.registerEncoder(lf9.class, ki8.a);
        config.registerEncoder(w7.class, bi8.a);
        config.registerEncoder(df9.class, ph8.a);
        config.registerEncoder(zg9.class, ol8.a);
        config.registerEncoder(dh9.class, ul8.a);
        config.registerEncoder(lh9.class, sn8.a);
        config.registerEncoder(hh9.class, tm8.a);
        config.registerEncoder(rc9.class, l98.a);
        config.registerEncoder(qh9.class, ho8.a);
        config.registerEncoder(w25.class, to8.a);
        config.registerEncoder(zh9.class, gp8.a);
        config.registerEncoder(ci9.class, zp8.a);
        config.registerEncoder(li9.class, oq8.a);
        config.registerEncoder(gi9.class, dr8.a);
        config.registerEncoder(vg9.class, fk8.a);
        config.registerEncoder(qa9.class, r58.a);
        config.registerEncoder(og9.class, xk8.a);
        config.registerEncoder(kg9.class, mk8.a);
        config.registerEncoder(sg9.class, bl8.a);
        config.registerEncoder(fj9.class, st8.a);
        config.registerEncoder(hl9.class, v19.a);
        config.registerEncoder(v49.class, on7.a);
        config.registerEncoder(m49.class, sm7.a);
        config.registerEncoder(j49.class, gm7.a);
        config.registerEncoder(s49.class, dn7.a);
        config.registerEncoder(g59.class, no7.a);
        config.registerEncoder(b59.class, bo7.a);
        config.registerEncoder(m59.class, vo7.a);
        config.registerEncoder(q59.class, hp7.a);
        config.registerEncoder(w59.class, tp7.a);
        config.registerEncoder(b69.class, fq7.a);
        config.registerEncoder(f69.class, uq7.a);
        config.registerEncoder(s07.class, qi7.a);
        config.registerEncoder(h27.class, vj7.a);
        config.registerEncoder(r17.class, dj7.a);
        config.registerEncoder(ja9.class, q48.a);
        config.registerEncoder(o79.class, ru7.a);
        config.registerEncoder(lg6.class, v37.a);
        config.registerEncoder(yf6.class, h47.a);
        config.registerEncoder(n89.class, tx7.a);
        config.registerEncoder(eh6.class, b57.a);
        config.registerEncoder(wg6.class, a67.a);
        config.registerEncoder(el6.class, v97.a);
        config.registerEncoder(hk6.class, fa7.a);
        config.registerEncoder(ji6.class, l67.a);
        config.registerEncoder(rh6.class, f77.a);
        config.registerEncoder(tr6.class, oc7.a);
        config.registerEncoder(gq6.class, hd7.a);
        config.registerEncoder(xv6.class, se7.a);
        config.registerEncoder(iv6.class, hf7.a);
        config.registerEncoder(sz6.class, th7.a);
        config.registerEncoder(dz6.class, di7.a);
        config.registerEncoder(uw6.class, uf7.a);
        config.registerEncoder(jw6.class, hg7.a);
        config.registerEncoder(ny6.class, qg7.a);
        config.registerEncoder(px6.class, gh7.a);
        config.registerEncoder(hm9.class, hw8.a);
        config.registerEncoder(ll9.class, bv7.a);
        config.registerEncoder(xl9.class, e98.a);
        config.registerEncoder(ul9.class, w88.a);
        config.registerEncoder(lk.class, s08.a);
        config.registerEncoder(dm9.class, rv8.a);
        config.registerEncoder(zl9.class, bv8.a);
        config.registerEncoder(lm9.class, qw8.a);
        config.registerEncoder(ql9.class, s38.a);
        config.registerEncoder(ym9.class, o29.a);
        config.registerEncoder(sm9.class, v29.a);
        config.registerEncoder(om9.class, g29.a);
        config.registerEncoder(lj9.class, dx8.a);
        config.registerEncoder(fa9.class, e48.a);
        config.registerEncoder(ua9.class, c68.a);
        config.registerEncoder(d49.class, nl7.a);
        config.registerEncoder(j99.class, g28.a);
        config.registerEncoder(na9.class, a58.a);
        config.registerEncoder(r89.class, oy7.a);
        config.registerEncoder(b89.class, hw7.a);
        config.registerEncoder(f89.class, vw7.a);
        config.registerEncoder(y79.class, qv7.a);
        config.registerEncoder(l89.class, ex7.a);
        config.registerEncoder(oc9.class, l88.a);
        config.registerEncoder(kc9.class, z78.a);
        config.registerEncoder(mf6.class, y27.a);
        config.registerEncoder(uk9.class, vz8.a);
        config.registerEncoder(dl9.class, x09.a);
        config.registerEncoder(yk9.class, j09.a);
        config.registerEncoder(u39.class, fk7.a);
        config.registerEncoder(s69.class, ks7.a);
        config.registerEncoder(n69.class, rr7.a);
        config.registerEncoder(i69.class, hr7.a);
        config.registerEncoder(cd9.class, kb8.a);
        config.registerEncoder(jd9.class, dc8.a);
        config.registerEncoder(yt2.class, qb8.a);
        config.registerEncoder(oj6.class, s87.a);
        config.registerEncoder(ri6.class, f97.a);
        config.registerEncoder(wd9.class, td8.a);
        config.registerEncoder(ie9.class, ve8.a);
        config.registerEncoder(be9.class, ce8.a);
        config.registerEncoder(gw4.class, le8.a);
        config.registerEncoder(wn6.class, ta7.a);
        config.registerEncoder(zm6.class, bb7.a);
        config.registerEncoder(rj9.class, ey8.a);
        config.registerEncoder(e36.class, qx8.a);
        config.registerEncoder(mk9.class, dz8.a);
        config.registerEncoder(rk9.class, pz8.a);
        config.registerEncoder(qf9.class, ui8.a);
        config.registerEncoder(gg9.class, zj8.a);
        config.registerEncoder(tf9.class, yi8.a);
        config.registerEncoder(cg9.class, qj8.a);
        config.registerEncoder(cu6.class, yd7.a);
        config.registerEncoder(ws6.class, he7.a);
        config.registerEncoder(o99.class, p28.a);
        config.registerEncoder(y89.class, e18.a);
        config.registerEncoder(le9.class, ff8.a);
        config.registerEncoder(ue9.class, gg8.a);
        config.registerEncoder(pe9.class, xf8.a);
        config.registerEncoder(fp6.class, lb7.a);
        config.registerEncoder(so6.class, cc7.a);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable is rethrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns.
        throw (T) thrown;
    }
}
