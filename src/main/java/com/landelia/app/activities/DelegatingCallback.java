/*
 * Implements many single-method callback interfaces from the platform and libraries in one class,
 * forwarding each call to the object given to its constructor. Each constructor stores that object
 * in delegate, along with a kind code. c and h switch on kind to choose what to do. Every other
 * method casts delegate straight to the type it expects. An instance therefore works only through
 * the interface that matches the constructor used. A call through any other interface fails with a
 * ClassCastException when delegate is cast.
 */
package com.landelia.app.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.facebook.login.t;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.q;
import com.google.android.datatransport.runtime.scheduling.persistence.o;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.RequirementsWatcher;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.util.EventDispatcher;
import com.google.firebase.crashlytics.internal.common.i0;
import com.google.firebase.crashlytics.internal.common.l0;
import com.google.firebase.crashlytics.internal.common.x;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.EventListener;

public final class DelegatingCallback
        implements com.google.android.datatransport.runtime.synchronization.b.a, o.d, o.b, com.google.firebase.crashlytics.internal.analytics.a, com.facebook.internal.r.a, com.facebook.internal.b0.a, com.facebook.appevents.internal.h.a, androidx.activity.result.b, EventDispatcher.Event, RequirementsWatcher.Listener, TrackSelectionUtil.AdaptiveTrackSelectionFactory, EventListener.Factory, com.google.android.gms.tasks.a {
    /**
     * Set once by the constructor to record which type was passed in; only c and h read it.
     */
    public final int kind;

    /**
     * The object every callback forwards to; its real type must match the interface being called.
     */
    public final Object delegate;

    public DelegatingCallback(ActivitySignInNew delegate) {
        this.kind = 0;
        this.delegate = delegate;
    }

    public DelegatingCallback(ProfilePictureView delegate) {
        this.kind = 4;
        this.delegate = delegate;
    }

    public DelegatingCallback(com.google.android.datatransport.runtime.scheduling.persistence.d delegate) {
        this.kind = 5;
        this.delegate = delegate;
    }

    public DelegatingCallback(DefaultDrmSessionManager.MissingSchemeDataException delegate) {
        this.kind = 8;
        this.delegate = delegate;
    }

    public DelegatingCallback(DownloadManager delegate) {
        this.kind = 9;
        this.delegate = delegate;
    }

    public DelegatingCallback(RandomTrackSelection.Factory delegate) {
        this.kind = 10;
        this.delegate = delegate;
    }

    public DelegatingCallback(com.google.firebase.crashlytics.b delegate) {
        this.kind = 11;
        this.delegate = delegate;
    }

    public DelegatingCallback(i0 delegate) {
        this.kind = 12;
        this.delegate = delegate;
    }

    public DelegatingCallback(String delegate) {
        this.kind = 1;
        this.delegate = delegate;
    }

    public DelegatingCallback(List delegate) {
        this.kind = 2;
        this.delegate = delegate;
    }

    public DelegatingCallback(CountDownLatch delegate) {
        this.kind = 13;
        this.delegate = delegate;
    }

    public DelegatingCallback(kotlin.jvm.functions.l delegate) {
        this.kind = 3;
        this.delegate = delegate;
    }

    public DelegatingCallback(EventListener delegate) {
        this.kind = 14;
        this.delegate = delegate;
    }

    @Override // androidx.activity.result.b
    public final void c(Object output) {
        switch (this.kind) {
            case 0: {
                ActivitySignInNew activitySignInNew = (ActivitySignInNew) this.delegate;
                androidx.activity.result.a result = (androidx.activity.result.a) output;
                int ignored = ActivitySignInNew.DEFAULT_FLAG;
                Objects.requireNonNull(activitySignInNew);
                // The sign-in task is built and handled only when result.b_3 is -1; any other
                // value drops the result.
                if (result.b_3 == -1) {
                    activitySignInNew.handleGoogleSignInTask(com.google.android.gms.auth.api.signin.a.a(result.c));
                    return;
                }
                return;
            }
            default: {
                kotlin.jvm.functions.l callback = (kotlin.jvm.functions.l) this.delegate;
                androidx.activity.result.a result = (androidx.activity.result.a) output;
                int ignored = t.y0;
                callback.d(result);
                return;
            }
        }
    }

    @Override // com.facebook.internal.b0.a
    public final void f(boolean enabled) {
        String str = (String) this.delegate;
        int ignored = q.b_3;
        if (enabled) {
            try {
                com.facebook.internal.instrument.errorreport.a errorReport = new com.facebook.internal.instrument.errorreport.a(str);
                // The report is passed on only when its b and c are both non-null. Any exception
                // while building or sending it is swallowed.
                if (errorReport.b != null && errorReport.c != null) {
                    com.facebook.internal.instrument.f.f(errorReport.a, errorReport.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override // com.google.android.gms.tasks.a
    public final Object h(com.google.android.gms.tasks.i task) {
        switch (this.kind) {
            case 12:
                Objects.requireNonNull((i0) this.delegate);
                boolean enqueued;
                if (task.m()) {
                    x report = (x) task.i();
                    com.google.firebase.crashlytics.internal.d logger = com.google.firebase.crashlytics.internal.d.a;
                    logger.b("Crashlytics report successfully enqueued to DataTransport: " + report.c());
                    File reportFile = report.b();
                    // A failed delete is only logged; the report still counts as enqueued, so true
                    // is returned.
                    if (reportFile.delete()) {
                        logger.b("Deleted report file: " + reportFile.getPath());
                    } else {
                        logger.e("Crashlytics could not delete report file: " + reportFile.getPath());
                    }
                    enqueued = true;
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.h());
                    enqueued = false;
                }
                return enqueued;
            default:
                CountDownLatch latch = (CountDownLatch) this.delegate;
                ExecutorService ignored = l0.a;
                latch.countDown();
                return null;
        }
    }

    @Override // com.facebook.internal.r.a, com.facebook.appevents.internal.h.a
    public final void d(File file) {
        List<com.facebook.appevents.ml.f.b> rules = (List) this.delegate;
        com.facebook.appevents.ml.b ignored = com.facebook.appevents.ml.b.m;
        Map<String, com.facebook.appevents.ml.a> weights = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The buffer is sized by available(), and every bounds check below compares against
            // that count.
            int available = fileInputStream.available();
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            byte[] bytes = new byte[available];
            dataInputStream.readFully(bytes);
            dataInputStream.close();
            // The file is laid out as a 4-byte little-endian header length n, then n bytes of JSON
            // header, then the tensors. Data therefore starts at offset n + 4; for example, n = 20
            // gives 24.
            if (available >= 4) {
                ByteBuffer header = ByteBuffer.wrap(bytes, 0, 4);
                header.order(ByteOrder.LITTLE_ENDIAN);
                int headerLength = header.getInt();
                int offset = headerLength + 4;
                if (available >= offset) {
                    String headerJson = new String(bytes, 4, headerLength, kotlin.text.a.a);
                    org.json.c shapes = new org.json.c(headerJson);
                    // The header's key names are tensor names, and each key's value is that
                    // tensor's shape array.
                    org.json.a names = shapes.l();
                    String[] keys = new String[names.g()];
                    int lastKey = names.g() - 1;
                    if (lastKey >= 0) {
                        int index = 0;
                        while (true) {
                            int next = index + 1;
                            keys[index] = names.f(index);
                            if (next > lastKey) {
                                break;
                            }
                            index = next;
                        }
                    }
                    // Tensors are stored one after another in sorted key order, so this sort
                    // decides which bytes belong to which name.
                    if (keys.length > 1) {
                        Arrays.sort(keys);
                    }
                    HashMap<String, com.facebook.appevents.ml.a> loaded = new HashMap<>();
                    for (String key : keys) {
                        // Null keys are skipped and take up no bytes.
                        if (key != null) {
                            org.json.a shape = shapes.e(key);
                            // size is the product of the shape. Shape [2, 3] gives 6 floats, or 24
                            // bytes, so a tensor starting at offset 24 ends at 48, where the next
                            // one begins. An empty shape leaves size at 1.
                            int[] dimensions = new int[shape.g()];
                            int size = 1;
                            int lastDimension = shape.g() - 1;
                            if (lastDimension >= 0) {
                                int index = 0;
                                while (true) {
                                    int next = index + 1;
                                    dimensions[index] = shape.c(index);
                                    size *= dimensions[index];
                                    if (next > lastDimension) {
                                        break;
                                    }
                                    index = next;
                                }
                            }
                            int byteCount = 4 * size;
                            int end = offset + byteCount;
                            if (end > available) {
                                // truncated file: no weights are used
                                loaded = null;
                                break;
                            }
                            // The floats are read little-endian and copied into tensor.c.
                            ByteBuffer data = ByteBuffer.wrap(bytes, offset, byteCount);
                            data.order(ByteOrder.LITTLE_ENDIAN);
                            com.facebook.appevents.ml.a tensor = new com.facebook.appevents.ml.a(dimensions);
                            data.asFloatBuffer().get(tensor.c, 0, size);
                            loaded.put(key, tensor);
                            offset = end;
                        }
                    }
                    // Stays null if the header is too short or the read throws; the catch below
                    // swallows any exception, leaving no weights.
                    weights = loaded;
                }
            }
        } catch (Exception e) {
        }
        // Names listed in b.n are replaced by their mapped name. A name mapped to null throws away
        // every weight, so no model is built.
        Map<String, String> renames = com.facebook.appevents.ml.b.n;
        HashMap<String, com.facebook.appevents.ml.a> renamedWeights = null;
        if (weights != null) {
            renamedWeights = new HashMap<>();
            for (Map.Entry<String, com.facebook.appevents.ml.a> entry : weights.entrySet()) {
                String name = entry.getKey();
                if (renames.containsKey(entry.getKey())) {
                    name = renames.get(entry.getKey());
                    if (name == null) {
                        renamedWeights = null;
                        break;
                    }
                }
                renamedWeights.put(name, entry.getValue());
            }
        }
        com.facebook.appevents.ml.b model = null;
        // A constructor exception leaves model null, and then no rule is processed.
        if (renamedWeights != null) {
            try {
                model = new com.facebook.appevents.ml.b(renamedWeights, null);
            } catch (Exception e) {
            }
        }
        if (model != null) {
            for (com.facebook.appevents.ml.f.b rule : rules) {
                StringBuilder sb = new StringBuilder();
                sb.append(rule.a);
                sb.append('_');
                sb.append(rule.d);
                sb.append("_rule");
                // The cache file name joins the rule's a and d fields; for example, a = "x" and d
                // = "1" give "x_1_rule".
                String ruleFileName = sb.toString();
                String ruleUrl = rule.c;
                com.facebook.appevents.codeless.b onRuleLoaded = new com.facebook.appevents.codeless.b(rule, model);
                File ruleFile = new File(com.facebook.appevents.ml.h.a(), ruleFileName);
                // The rule file is downloaded only when a URL exists and no cached file is
                // present. Otherwise onRuleLoaded.d gets the file directly, even if it does not
                // exist and there is no URL.
                if (ruleUrl != null && !ruleFile.exists()) {
                    new com.facebook.appevents.internal.h(ruleUrl, ruleFile, onRuleLoaded).execute(new String[0]);
                } else {
                    onRuleLoaded.d(ruleFile);
                }
            }
        }
    }

    @Override // com.google.android.datatransport.runtime.synchronization.b.a
    public final Object execute() {
        return ((com.google.android.datatransport.runtime.scheduling.persistence.d) this.delegate).f();
    }

    @Override // com.google.android.datatransport.runtime.scheduling.persistence.o.b
    public final Object a(Object cursorObject) {
        o store = (o) this.delegate;
        Cursor cursor = (Cursor) cursorObject;
        com.google.android.datatransport.b ignored = o.y;
        Objects.requireNonNull(store);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String string = cursor.getString(1);
            store.l(id, com.google.android.datatransport.runtime.firebase.transport.c.a.MAX_RETRIES_REACHED, string);
        }
        return null;
    }

    @Override // com.google.android.datatransport.runtime.scheduling.persistence.o.d
    public final Object e() {
        SQLiteDatabase database = (SQLiteDatabase) this.delegate;
        com.google.android.datatransport.b ignored = o.y;
        database.beginTransaction();
        return null;
    }

    @Override // com.google.android.exoplayer2.scheduler.RequirementsWatcher.Listener
    public final void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int requirements) {
        DownloadManager.a((DownloadManager) this.delegate, requirementsWatcher, requirements);
    }

    @Override // com.google.firebase.crashlytics.internal.analytics.a
    public final void b(String str, Bundle bundle) {
        ((com.google.firebase.crashlytics.b) this.delegate).b.b(str, bundle);
    }

    @Override // com.google.android.exoplayer2.util.EventDispatcher.Event
    public final void sendTo(Object listener) {
        DefaultDrmSessionManager.a((DefaultDrmSessionManager.MissingSchemeDataException) this.delegate, (DefaultDrmSessionEventListener) listener);
    }

    @Override // com.google.android.exoplayer2.trackselection.TrackSelectionUtil.AdaptiveTrackSelectionFactory
    public final TrackSelection createAdaptiveTrackSelection(TrackSelection.Definition definition) {
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) this.delegate, definition);
    }

    @Override // okhttp3.EventListener.Factory
    public final EventListener create(Call call) {
        EventListener listener = (EventListener) this.delegate;
        byte[] ignored = okhttp3.internal.b.a_4;
        return listener;
    }
}
