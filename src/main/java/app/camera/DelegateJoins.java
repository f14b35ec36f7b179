package app.camera;

import androidx.compose.foundation.layout.Arrangement;
import androidx.datastore.preferences.PreferencesProto.Value.ValueCase;

/**
 * The preferences serializer's switch over a value's case: the branch number of each case.
 */
final class ValueCaseMappings {
    static final int[] $SwitchMap$androidx$datastore$preferences$PreferencesProto$Value$ValueCase = new int[ValueCase.values().length];

    static {
        ValueCase[] branches = {ValueCase.BOOLEAN, ValueCase.FLOAT, ValueCase.DOUBLE, ValueCase.INTEGER, ValueCase.LONG,
                ValueCase.STRING, ValueCase.STRING_SET, ValueCase.BYTES, ValueCase.VALUE_NOT_SET};
        for (int i = 0; i < branches.length; i++) {
            $SwitchMap$androidx$datastore$preferences$PreferencesProto$Value$ValueCase[branches[i].ordinal()] = i + 1;
        }
    }
}

/**
 * Compose's Arrangement under its lost name: b places the sizes one after another from the start
 * (Arrangement's own placeLeftOrTop, internal to Kotlin callers).
 */
final class vj {
    static void b(int[] size, int[] outPosition, boolean reverseInput) {
        Arrangement.INSTANCE.placeLeftOrTop$foundation_layout_release(size, outPosition, reverseInput);
    }
}
