package app.camera;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ExploreData;
import qr.barcode.scanner.camerax.anyscan.ScannerDefaults;

public final class DefaultValueFactory implements DefaultFactory {
    /**
     * Any value other than 0 to 28, negatives included, falls through to the default branch, which
     * reads initial_credit.
     */
    public final int kind;

    public DefaultValueFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        String value;
        Long l = null;
        Object remoteValue = null;
        switch (this.kind) {
            case 0:
                // Region variants use the Android resource qualifier form, such as zh-rCN.
                List locales = CollectionsKt.listOf(new String[]{"en", "ar", "de", "es", "fr", "in", "it", "ja", "ko", "ms", "pt",
                        "ru", "th", "tr", "vi", "nl", "sv", "zh-rCN", "zh-rTW"});
                List localeOptions = CollectionsKt.listOf(new LocaleOption[]{LocaleOption.primary, LocaleOption.secondary, LocaleOption.tertiary});
                return new LocaleSettings(locales, 6, localeOptions);
            case 1:
                return new ListCodec(ItemSerializer.INSTANCE, 0);
            case 2:
                return Unit.INSTANCE;
            case 3:
                // Kinds 3, 10, 15 and 17 to 21 have no default and throw IllegalStateException;
                // kind 25 reports an error first and then throws.
                throw new IllegalStateException("Character cannot be null");
            case 4:
                String chatAid = RemoteConfig.getString("explore_chat_aid");
                // Same empty-means-unset rule as kind 5, with "6" as the fallback.
                if (chatAid.length() > 0) {
                    remoteValue = chatAid;
                }
                return remoteValue == null ? "6" : remoteValue;
            case 5:
                String chatVersion = RemoteConfig.getString("explore_chat_version");
                // An empty remote string counts as unset, so the result falls back to "3_17_1".
                if (chatVersion.length() > 0) {
                    remoteValue = chatVersion;
                }
                return remoteValue == null ? "3_17_1" : remoteValue;
            case 6:
                return ExploreData.INSTANCE.current();
            case 7:
                return new ListCodec(CompositionSerializer.INSTANCE, 0);
            case 8:
                AccountInfo account = VipStatus.getAccount();
                // A missing account and a null bucket both become the empty string, which selects
                // the app-options path below.
                if (account == null || (value = account.storageBucket) == null) {
                    value = "";
                }
                if (value.length() == 0) {
                    FirebaseApp app = FirebaseApp.getInstance();
                    FirebaseOptions options = app.getOptions();
                    String bucket = options.getStorageBucket();
                    if (bucket == null) {
                        // With no bucket configured, the service is created with a null location
                        // instead of a parsed URL.
                        return StorageService.create(app, null);
                    }
                    try {
                        return StorageService.create(app, StorageUris.normalize("gs://" + app.getOptions().getStorageBucket()));
                    } catch (Exception e) {
                        // the parser can throw UnsupportedEncodingException without declaring it
                        if (!(e instanceof UnsupportedEncodingException)) {
                            throw e;
                        }
                        Log.e("FirebaseStorage", "Unable to parse bucket:".concat(bucket), e);
                        // Only an UnsupportedEncodingException is logged and turned into
                        // IllegalArgumentException; every other exception leaves unchanged.
                        throw new IllegalArgumentException("The storage Uri could not be parsed.");
                    }
                }
                String url = "gs://".concat(value);
                Intrinsics.checkNotNullParameter(url, "url");
                FirebaseApp app = FirebaseApp.getInstance();
                if (!url.toLowerCase().startsWith("gs://")) {
                    throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
                }
                try {
                    return StorageService.create(app, StorageUris.normalize(url));
                } catch (Exception e) {
                    // the parser can throw UnsupportedEncodingException without declaring it
                    if (!(e instanceof UnsupportedEncodingException)) {
                        throw e;
                    }
                    Log.e("FirebaseStorage", "Unable to parse url:".concat(url), e);
                    throw new IllegalArgumentException("The storage Uri could not be parsed.");
                }
            case 9:
                return new ProviderDefault(0);
            case 10:
                throw new IllegalStateException("No local ImageTransformer");
            case 11:
                return new MappedConfig(MapsKt.emptyMap());
            case 12:
                return new CachedConfig(new ObjectCache(16));
            case 13:
                return new EmptyConfig();
            case 14:
                return RuntimeChecks.defaultValue();
            case 15:
                throw new IllegalStateException("No local MarkdownAnimations");
            case 16:
                return new ProviderDefault(1);
            case 17:
                throw new IllegalStateException("CompositionLocal ReferenceLinkHandler not present");
            case 18:
                throw new IllegalStateException("No local MarkdownColors");
            case 19:
                throw new IllegalStateException("No local MarkdownTypography");
            case 20:
                throw new IllegalStateException("No local Padding");
            case 21:
                throw new IllegalStateException("No local MarkdownDimens");
            case 22:
                // Packs 1.0f into both halves of a long: the mask keeps the low word free of sign
                // extension and the shifted copy fills the high word, giving 0x3F8000003F800000.
                return new PackedScale(Float.floatToRawIntBits(1.0f) & 4294967295L | ((long) Float.floatToRawIntBits(1.0f)) << 32);
            case 23:
                return new OffsetValue(Offsets.pack(0.0f, 0.0f));
            case 24:
                return null;
            case 25:
                RuntimeErrors.reportError("Unexpected call to default provider");
                throw new KotlinNothingValueException();
            case 26:
                long entryCount = RemoteConfig.getLong("loyal_entry_anyscan_cnt");
                // Zero counts as unset and gives 10; any other value, negatives included, is
                // returned as is.
                if (entryCount != 0) {
                    l = Long.valueOf(entryCount);
                }
                return l != null ? l.longValue() : 10L;
            case 27:
                return 1.0f;
            case 28:
                long maxCredit = RemoteConfig.getLong("max_credit");
                // Only positive values are used, otherwise 30; the result is narrowed to int, so
                // values above Integer.MAX_VALUE wrap around.
                if (maxCredit > 0) {
                    l = Long.valueOf(maxCredit);
                }
                return (int) (l != null ? l.longValue() : 30);
            default:
                int initialCredit = (int) RemoteConfig.getLong("initial_credit");
                // The long is already narrowed to int: -1 takes ScannerDefaults.defaultCredit, 0
                // gives 5, and any other value such as 12 is returned unchanged.
                return initialCredit != -1 ? initialCredit != 0 ? initialCredit : 5 : ScannerDefaults.defaultCredit.getValue().intValue();
        }
    }
}
