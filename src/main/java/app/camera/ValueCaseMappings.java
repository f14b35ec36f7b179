package app.camera;

import androidx.datastore.preferences.PreferencesProto.Value.ValueCase;

/**
 * The preferences serializer's switch over a value's case: the branch number of each case.
 */
final class ValueCaseMappings {
    static final int[] BRANCH_BY_ORDINAL = new int[ValueCase.values().length];

    static {
        ValueCase[] branches = {ValueCase.BOOLEAN, ValueCase.FLOAT, ValueCase.DOUBLE, ValueCase.INTEGER, ValueCase.LONG,
                ValueCase.STRING, ValueCase.STRING_SET, ValueCase.BYTES, ValueCase.VALUE_NOT_SET};
        for (int i = 0; i < branches.length; i++) {
            BRANCH_BY_ORDINAL[branches[i].ordinal()] = i + 1;
        }
    }
}

