/*
 * Bundles many unrelated callback, provider and loader behaviours into one object. The int kind
 * chosen at construction and the untyped target field decide which behaviour applies, and each
 * interface method casts target to the type it expects, so it throws ClassCastException unless the
 * instance was built with a matching target. The Context constructor stores the application
 * context. The kind-only constructor builds its own target: a camera config, a main-looper
 * executor, an empty list or an ad request builder. The two-argument constructor stores any target
 * as given. get, onSuccess and onError branch on kind, and the file helpers near the end name,
 * find and write entries in a cache directory for network-loaded animations.
 */
package app.camera;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.emoji2.text.EmojiCompat;
import com.airbnb.lottie.network.FileExtension;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.firebase.FirebaseApp;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.flowables.ConnectableFlowable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class TaggedWrapper implements MapSource, TypeSource, SettingsSource, EventSink, Provider<Object>, ClientSource, AdapterSource, Pausable, ResultCallback, AssetOpener, UrlFilter, AccessCheck, ByteInputFactory, DatabaseFunction, EmojiCompat.MetadataRepoLoader, Callback, TaskConverter {
    /**
     * Shared instance of kind 1 whose target is null, so any method that casts and reads target
     * fails on it.
     */
    public static final TaggedWrapper INSTANCE = new TaggedWrapper(1, false);
    // Selects which of the merged behaviours this instance provides.
    public final int kind;
    /**
     * The one object every behaviour works on; it is null after the (int, boolean) constructor and
     * set by each other constructor.
     */
    public Object target;

    /**
     * Sets only kind and leaves target null.
     */
    public TaggedWrapper(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Keeps the application context instead of the given one, so the instance does not hold a
     * shorter-lived context such as an Activity.
     */
    public TaggedWrapper(final Context context) {
        this.kind = 11;
        this.target = context.getApplicationContext();
    }

    public TaggedWrapper(int kind) {
        this.kind = kind;
        // Kind 6 makes a camera config, 10 a main-looper executor and 22 an empty list; any other
        // value makes an ad request builder with one test device preset.
        switch (kind) {
            case 6:
                MutableConfig config = MutableConfig.create();
                this.target = config;
                Object targetName = null;
                Class targetClass = null;
                try {
                    // retrieve throws IllegalArgumentException when the option is absent; the
                    // catch leaves targetClass null so that case passes the check.
                    targetClass = (Class) config.retrieve(TargetOptions.TARGET_CLASS);
                } catch (IllegalArgumentException e) {
                    // option not set
                }
                // Only an unset target class or the CameraXInstance class is accepted. Any other
                // class fails before the config is changed.
                if (targetClass != null && !targetClass.equals(ProcessCameraProvider.CameraXInstance.class)) {
                    throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
                }
                config.insert(TargetOptions.TARGET_CLASS, ProcessCameraProvider.CameraXInstance.class);
                try {
                    targetName = config.retrieve(TargetOptions.TARGET_NAME);
                } catch (IllegalArgumentException e) {
                    // option not set
                }
                // A name is generated only when none is set: the class's canonical name, a dash
                // and a random UUID, so separate configs get distinct names.
                if (targetName == null) {
                    String name = ProcessCameraProvider.CameraXInstance.class.getCanonicalName() + "-" + UUID.randomUUID();
                    config.insert(TargetOptions.TARGET_NAME, name);
                }
                break;
            case 10:
                this.target = LooperExecutor.forLooper(Looper.getMainLooper());
                break;
            case 22:
                this.target = Collections.EMPTY_LIST;
                break;
            default:
                // The preset test device can later be removed by putAdMobExtras.
                AdRequestBuilder adRequest = new AdRequestBuilder();
                this.target = adRequest;
                adRequest.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
                break;
        }
    }

    private final void ignoreError(Throwable th) {
    }

    @Override
    public void load(final EmojiCompat.MetadataRepoLoaderCallback callback) {
        // At most one worker thread and no core threads; with allowCoreThreadTimeOut the thread
        // exits after 15 idle seconds, so nothing stays alive once loading ends, while extra tasks
        // wait in the unbounded deque.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new NamedThreadFactory("EmojiCompatInitializer"));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The executor is handed to the task together with the callback.
        threadPoolExecutor.execute(new MergedRunnable(this, callback, threadPoolExecutor, 18));
    }

    @Override
    public ByteInput createByteSource() {
        // target must be a byte array.
        return new ByteArrayInput((byte[]) this.target);
    }

    @Override
    public Map getMap() {
        // target must be a HashMap.
        return (HashMap) this.target;
    }

    @Override
    public HostSettings getSettings() {
        return ((DelegateHost) this.target).settings;
    }

    @Override
    public HostClient getClient() {
        return ((DelegateHost) this.target).getClient();
    }

    @Override
    public void pause() {
        PausableTimer timer = ((TimedTask) this.target).timer;
        // Pause and resume lock the same timer, so they cannot interleave; the paused flag makes a
        // second pause do nothing.
        synchronized (timer) {
            if (timer.paused) {
                return;
            }
            if (timer.firstFuture == null || timer.firstFuture.isCancelled()) {
                // -1 marks that there was nothing pending to restart.
                timer.firstRemaining = -1L;
            } else {
                // cancel(false) lets a task that is already running finish; only a pending run is
                // stopped.
                timer.firstFuture.cancel(false);
                // Saves the time still left, e.g. deadline 10000 ms and now 7500 ms leaves 2500
                // ms; an overdue deadline gives zero or less, which resume skips.
                timer.firstRemaining = timer.firstDeadline - SystemClock.elapsedRealtime();
            }
            if (timer.secondFuture == null || timer.secondFuture.isCancelled()) {
                timer.secondRemaining = -1L;
            } else {
                timer.secondFuture.cancel(false);
                timer.secondRemaining = timer.secondDeadline - SystemClock.elapsedRealtime();
            }
            timer.paused = true;
        }
    }

    @Override
    public void resume() {
        PausableTimer timer = ((TimedTask) this.target).timer;
        synchronized (timer) {
            // Resuming an unpaused timer does nothing.
            if (!timer.paused) {
                return;
            }
            if (timer.firstRemaining > 0L) {
                // Only a future that is still cancelled is rescheduled, and only with a positive
                // remaining time; a future that is not cancelled is left alone.
                if (timer.firstFuture != null && timer.firstFuture.isCancelled()) {
                    timer.scheduleFirst(timer.firstRemaining);
                }
            }
            if (timer.secondRemaining > 0L) {
                if (timer.secondFuture != null && timer.secondFuture.isCancelled()) {
                    timer.scheduleSecond(timer.secondRemaining);
                }
            }
            // Cleared even when nothing was rescheduled, so the next pause records fresh values.
            timer.paused = false;
        }
    }

    @Override
    public Object applySchema(Object database) {
        // Writes the schema into the given database and returns null as the function's result.
        SchemaWriter.write((SQLiteDatabase) database, (DatabaseSchema) this.target);
        return null;
    }

    @Override
    public boolean shouldHandle(ResourceUrl url) {
        return ((DelegateHost) this.target).shouldHandle(url);
    }

    @Override
    public InputStream openAsset(String path) {
        // Drops the first character of the path, e.g. "/fonts/a.ttf" opens "fonts/a.ttf"; an empty
        // path throws StringIndexOutOfBoundsException.
        String assetName = path.substring(1);
        try {
            return ((AssetManager) this.target).open(assetName);
        } catch (IOException unused) {
            // A missing or unreadable asset gives null instead of an exception, so callers must
            // check for null.
            return null;
        }
    }

    @Override
    public boolean isAllowed(AccessRequest request) {
        return ((DelegateHost) this.target).isAllowed(request);
    }

    @Override
    public HostAdapter getAdapter() {
        return ((DelegateHost) this.target).adapter;
    }

    @Override
    public Object asFlow(PendingTask task) {
        TaskDeferred deferred = new TaskDeferred(task);
        // The callback is attached to the task before the deferred is returned.
        task.addCallback(new MergedCallback(6, deferred));
        return deferred;
    }

    @Override
    public Object get() {
        // Kind 3 builds a component factory for the default FirebaseApp, 9 returns the service
        // from the provider, 17 a new hot flowable, and any other kind a settings object built
        // from the provided dependency.
        switch (this.kind) {
            case 3:
                AppHolder appHolder = (AppHolder) this.target;
                return new ComponentFactory(18, FirebaseApp.getInstance());
            case 9:
                ProvidedService service = (ProvidedService) ((ServiceModule) this.target).serviceProvider.get();
                // Throws NullPointerException when the provider yields null, instead of returning
                // null.
                Intrinsics.checkNotNull(service);
                return service;
            case 17:
                MergedCallback callback = (MergedCallback) this.target;
                TaggedHolder holder = new TaggedHolder(22, callback);
                // publish plus an immediate connect starts the source at once, buffering without
                // bound; each subscriber sees only events emitted after it subscribes.
                ConnectableFlowable flowable = Flowable.create(holder, BackpressureStrategy.BUFFER).publish();
                flowable.connect();
                return flowable;
            default:
                SessionDependency dependency = (SessionDependency) ((Provider) this.target).get();
                return new com.google.firebase.sessions.settings.c(dependency);
        }
    }

    @Override
    public boolean isEnabled() {
        return ((DelegateHost) this.target).state.isEnabled();
    }

    @Override
    public void sendEvent(AdEvent event) {
        // A RemoteException from the listener is logged and swallowed, so the event is dropped
        // without notice to the caller.
        try {
            ((AdEventListener) this.target).onEvent(event.toPayload());
        } catch (RemoteException e) {
            AdLog.error("", e);
        }
    }

    @Override
    public void logEvent(Bundle bundle) {
        ((AnalyticsConnector) this.target).logEvent("clx", "_ae", bundle);
    }

    /**
     * A transport failure resumes the waiting continuation with a failed result carrying the
     * exception.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        ((Continuation) this.target).resumeWith(ResultKt.createFailure(t));
    }

    @Override
    public void onResponse(Call call, Response response) {
        Continuation continuation = (Continuation) this.target;
        // isSuccessful means an HTTP code from 200 to 299; the body, which may be null, becomes
        // the result, and any other code resumes with an HttpException holding the response.
        if (response.isSuccessful()) {
            continuation.resumeWith(response.body());
        } else {
            continuation.resumeWith(ResultKt.createFailure(new HttpException(response)));
        }
    }

    public void putAdMobExtras(Bundle bundle) {
        AdRequestBuilder adRequest = (AdRequestBuilder) this.target;
        // Extras are stored under the AdMobAdapter class name as key.
        adRequest.networkExtras.putBundle(AdMobAdapter.class.getName(), bundle);
        // getBoolean yields false when the key is missing, so the preset test device stays unless
        // the bundle sets it true.
        if (bundle.getBoolean("_emulatorLiveAds")) {
            adRequest.testDevices.remove("B3EEABB8EE11C2BE770B684D95219ECB");
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // Kind 21 logs success, and only when the tracking flag is on reports the event and marks
        // the collector initialized; every other kind notifies the held listener.
        switch (this.kind) {
            case 21:
                SignalCollector collector = (SignalCollector) this.target;
                AdLog.info("Initialized webview successfully for SDKCore.");
                ConfigFlag flag = ConfigFlags.webViewInitTracking;
                ConfigStore store = ConfigStore.instance;
                if (((Boolean) store.flags.get(flag)).booleanValue()) {
                    EventReporting.report(collector.reporter, "sgs", new Pair("se", "query_g"), new Pair("ad_format", "BANNER"), new Pair("rtype", Integer.toString(6)), new Pair("scar", "true"), new Pair("sgi_rn", Integer.toString(collector.initAttempts.get())));
                    collector.initialized.set(true);
                }
                return;
            default:
                ((ListenerHolder) this.target).listener.onComplete();
                return;
        }
    }

    @Override
    public void onError(Throwable error) {
        // Kind 21 reports, logs and may retry; every other kind ignores the error.
        switch (this.kind) {
            case 21:
                AdServices.instance.errorReporter.report("SignalGeneratorImpl.initializeWebViewForSignalCollection", error);
                SignalCollector collector = (SignalCollector) this.target;
                EventReporting.report(collector.reporter, "sgf", new Pair("sgf_reason", error.getMessage()), new Pair("se", "query_g"), new Pair("ad_format", "BANNER"), new Pair("rtype", Integer.toString(6)), new Pair("scar", "true"), new Pair("sgi_rn", Integer.toString(collector.initAttempts.get())));
                AdLog.error("Failed to initialize webview for loading SDKCore. ", error);
                ConfigFlag flag = ConfigFlags.webViewInitTracking;
                ConfigStore store = ConfigStore.instance;
                if (((Boolean) store.flags.get(flag)).booleanValue()) {
                    // A retry happens only while the collector is not yet initialized and the
                    // tracking flag is on.
                    if (!collector.initialized.get()) {
                        // retry until the configured attempt limit is reached
                        if (collector.initAttempts.getAndIncrement() < ((Integer) store.flags.get(ConfigFlags.webViewInitMaxRetries)).intValue()) {
                            // getAndIncrement compares the count before adding one: with a limit
                            // of 3 and a count starting at 0, failures at counts 0, 1 and 2 retry
                            // and the failure at 3 stops.
                            collector.initializeWebView();
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public Type getType() {
        // target must be a Type.
        return (Type) this.target;
    }

    /**
     * Checks the final, non-temporary names in the order JSON, ZIP, GZIP and returns the first
     * that exists, or null; temporary files written by writeToCache are never found here.
     */
    public final File findCachedFile(String url) {
        File jsonFile = new File(getCacheDirectory(), cacheFileName(url, FileExtension.JSON, false));
        if (jsonFile.exists()) {
            return jsonFile;
        }
        File zipFile = new File(getCacheDirectory(), cacheFileName(url, FileExtension.ZIP, false));
        if (zipFile.exists()) {
            return zipFile;
        }
        File gzipFile = new File(getCacheDirectory(), cacheFileName(url, FileExtension.GZIP, false));
        if (gzipFile.exists()) {
            return gzipFile;
        }
        return null;
    }

    public final File getCacheDirectory() {
        // If a regular file occupies the directory name it is deleted, then the directory is
        // created if absent.
        File file = new File(((Context) ((TaggedHolder) this.target).value).getCacheDir(), "lottie_network_cache");
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Writes under the temporary name so that findCachedFile never returns a partly written file.
     */
    public final File writeToCache(String url, InputStream inputStream, FileExtension fileExtension) throws IOException {
        String fileName = cacheFileName(url, fileExtension, true);
        File file = new File(getCacheDirectory(), fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                return file;
            } catch (Throwable th) {
                // The output stream is closed on failure too before the exception is rethrown.
                fileOutputStream.close();
                throw th;
            }
        } finally {
            // The input stream is closed on success and on failure alike.
            inputStream.close();
        }
    }

    public static String cacheFileName(String url, FileExtension fileExtension, boolean isTemp) {
        String suffix;
        if (isTemp) {
            suffix = ".temp" + fileExtension.extension;
        } else {
            suffix = fileExtension.extension;
        }
        StringBuilder sb = new StringBuilder("lottie_cache_");
        String name = url.replaceAll("\\W+", "");
        // Stripped names up to 242 minus the suffix length are kept whole, so with the
        // 13-character prefix the name stays within 255 characters.
        if (name.length() <= 242 - suffix.length()) {
            sb.append(name);
            sb.append(suffix);
            return sb.toString();
        }
        try {
            // Longer names are replaced by the 32-character hex MD5 digest of the stripped name.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(name.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            name = hex.toString();
        } catch (NoSuchAlgorithmException unused) {
            // Without MD5 the name is cut to the largest length that fits.
            name = name.substring(0, 242 - suffix.length());
        }
        sb.append(name);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Stores any target as given.
     */
    public TaggedWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
