package com.uc.vmlite.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Binder;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IInterface;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elverix.base.util.ProcessUtil;
import com.uc.vmlite.ui.ugc.status.whatsapp.WaStatusFeedCard;
import com.uc.vmlite.utils.ProcessUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: the program in Robolectric, its host, as a tap on the launcher icon starts it.
 * Run with: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartProgram {
    static final String APPLICATION = "com.uc.vmlite.common.BaseApplication";
    static final String LAUNCHER = "com.uc.vmlite.ui.EntranceActivity";
    static final String HOME = "com.uc.vmlite.ui.MainActivity";

    @Test
    public void start() throws Exception {
        for (String name : new String[] {APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("The program is not yet in the build: " + name
                        + " is still left out (see the README), so there is nothing to start.");
                return;
            }
        }
        // The app's servers are the stand-in's, unless -Dvmlite.server names another.
        boolean ownServer = System.getProperty("vmlite.server") == null;
        if (ownServer) {
            System.setProperty("vmlite.server", StandInServer.start());
            System.out.println("Stand-in server: " + System.getProperty("vmlite.server"));
        }
        try {
            Result result = JUnitCore.runClasses(Launch.class);
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
            assertTrue("the start failed", result.wasSuccessful());
        } finally {
            if (ownServer) {
                StandInServer.stop();
                System.clearProperty("vmlite.server");
            }
        }
    }

    /** Gives the program what a phone's host has and Robolectric's lacks or answers otherwise. */
    public static void actAsAPhone(Application app) {
        // A phone has free storage: Robolectric's StatFs reports none unless told.
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20);
        // A phone's external storage is mounted: Robolectric's reports it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A phone's usage access stays off until the user turns it on; Robolectric's app ops allow every op.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // A phone's Settings app opens the screens where the user turns on usage access and drawing over other apps.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        IntentFilter overlay = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        for (IntentFilter filter : new IntentFilter[] {new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS), overlay}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        }
    }

    /** Android's FileObserver watches nothing where the folder is missing; Robolectric's throws. */
    @Implements(FileObserver.class)
    public static class PhoneFileObserver extends ShadowFileObserver {
        @Implementation
        @Override
        protected synchronized void startWatching() throws IOException {
            try {
                super.startWatching();
            } catch (NoSuchFileException e) {
                // as inotify on a device, which adds no watch for a missing folder
            }
        }
    }

    /**
     * A phone's video encoder takes its frames through an input surface, which Robolectric's codec
     * lacks: here an encoder configured for it gives one, and each frame that EGL swaps onto that
     * surface goes in as one input buffer, at the time that the app set for it. Robolectric's GL
     * draws no pixels, so the buffer holds none: each sample stands for its frame.
     */
    @Implements(MediaCodec.class)
    public static class PhoneMediaCodec extends ShadowMediaCodec {
        /** The encoders by their input surface, and by the EGL surface made on it. */
        private static final Map<Object, PhoneMediaCodec> inputs = Collections.synchronizedMap(new IdentityHashMap<>());
        private long presentationTimeUs;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(false));
            inputs.put(surface, this);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            inputs.values().removeIf(this::equals);
            queueFrame(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        private void queueFrame(int flags) {
            int index = native_dequeueInputBuffer(-1);
            native_queueInputBuffer(index, 0, flags == 0 ? getBuffer(true, index).capacity() : 0, presentationTimeUs, flags);
        }
    }

    /** EGL's side of the encoder's input surface: what the app swaps onto it, and the time it set. */
    @Implements(EGL14.class)
    public static class PhoneEGL14 extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            PhoneMediaCodec encoder = PhoneMediaCodec.inputs.get(window);
            if (encoder != null) {
                PhoneMediaCodec.inputs.put(surface, encoder);
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            PhoneMediaCodec encoder = PhoneMediaCodec.inputs.get(surface);
            if (encoder != null) {
                encoder.queueFrame(0);
            }
            return true;
        }
    }

    /** The time that the app sets for the frame that it swaps next onto an encoder's input surface. */
    @Implements(EGLExt.class)
    public static class PhoneEGLExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nanoseconds) {
            PhoneMediaCodec encoder = PhoneMediaCodec.inputs.get(surface);
            if (encoder != null) {
                encoder.presentationTimeUs = nanoseconds / 1000;
            }
            return true;
        }
    }

    /**
     * A phone's MediaExtractor reads the tracks of a media file; Robolectric's knows only those that it
     * is given. Here the H.264 and AAC tracks of an MP4 file are read from its boxes and given to
     * Robolectric's, each with its samples one after another.
     */
    @Implements(MediaExtractor.class)
    public static class PhoneMediaExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            Map<DataSource, ?> known = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
            if (new File(path).isFile() && !known.containsKey(DataSource.toDataSource(path))) {
                try {
                    addTracks(path, ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            super.setDataSource(path);
        }

        private static void addTracks(String path, ByteBuffer file) {
            ByteBuffer moov = box(file, "moov");
            for (ByteBuffer trak; moov != null && (trak = box(moov, "trak")) != null; ) {
                ByteBuffer table = box(box(box(trak, "mdia"), "minf"), "stbl");
                ByteBuffer entry = box(table.duplicate(), "stsd");
                String type = new String(entry.array(), entry.arrayOffset() + 12, 4, StandardCharsets.US_ASCII);
                MediaFormat format = type.equals("mp4a") ? MediaFormat.createAudioFormat("audio/mp4a-latm", entry.getInt(40) >>> 16, entry.getShort(32))
                        : type.equals("avc1") ? MediaFormat.createVideoFormat("video/avc", entry.getShort(40), entry.getShort(42)) : null;
                if (format != null) {
                    addTrack(DataSource.toDataSource(path), format, samples(file, table));
                }
            }
        }

        /** The samples of a track, one after another, from its sample table: sizes, chunk offsets, and runs of chunks. */
        private static byte[] samples(ByteBuffer file, ByteBuffer table) {
            ByteBuffer sizes = box(table.duplicate(), "stsz");
            ByteBuffer chunks = box(table.duplicate(), "stco");
            ByteBuffer runs = box(table.duplicate(), "stsc");
            ByteArrayOutputStream samples = new ByteArrayOutputStream();
            for (int chunk = 0, sample = 0; chunk < chunks.getInt(4); chunk++) {
                // the last run that starts at or before this chunk gives its number of samples
                int run = runs.getInt(4) - 1;
                while (runs.getInt(8 + run * 12) > chunk + 1) {
                    run--;
                }
                for (int i = 0, at = chunks.getInt(8 + chunk * 4); i < runs.getInt(12 + run * 12); i++, sample++) {
                    int size = sizes.getInt(4) != 0 ? sizes.getInt(4) : sizes.getInt(12 + sample * 4);
                    samples.write(file.array(), at, size);
                    at += size;
                }
            }
            return samples.toByteArray();
        }

        /** The content of the next box of the type among those from where the boxes stand, which pass it; or null. */
        private static ByteBuffer box(ByteBuffer boxes, String type) {
            for (int start = boxes.position(), size; boxes.remaining() >= 8 && (size = boxes.getInt(start)) >= 8
                    && start + size <= boxes.limit(); start += size) {
                boxes.position(start + size);
                if (new String(boxes.array(), boxes.arrayOffset() + start + 4, 4, StandardCharsets.US_ASCII).equals(type)) {
                    ByteBuffer content = boxes.duplicate();
                    content.limit(start + size).position(start + 8);
                    return content.slice();
                }
            }
            return null;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {PhoneFileObserver.class, PhoneMediaCodec.class, PhoneEGL14.class, PhoneEGLExt.class, PhoneMediaExtractor.class})
    public static class Launch {
        /** What the start runs, in order, for close(). */
        private static final List<ComponentController<?, ?>> started = new ArrayList<>();
        /** The services that run, by class name, and the app's other processes that run. */
        private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private static final Set<String> processes = new HashSet<>();

        @Test
        public void tapLauncherIcon() throws Exception {
            Activity home = launch();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.throwable != null) {
                    System.out.println("Logged by " + item.tag + ": " + item.msg);
                    item.throwable.printStackTrace(System.out);
                }
            }
            System.out.println("Home screen: " + home.getClass().getName() + ", feed items: " + feedItems(home));
            View root = home.getWindow().getDecorView();
            print(root, "");
            // target/start-screenshot.png, or in the folder that -DbuildDir names
            File png = new File(System.getProperty("buildDir", "target"), "start-screenshot.png");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            close();
        }

        /**
         * Taps the launcher icon, then starts each activity and service that the program starts in
         * turn while the main looper runs, until the home screen shows its feed (10 s at most).
         * Answers the home screen, MainActivity.
         */
        static Activity launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            actAsAPhone(app);
            // A bind on a phone reaches the service's own binder, the service running first; Robolectric's answers none.
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Intent intent = new Intent().setClassName(info.packageName, info.name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return service(intent).get().onBind(intent).queryLocalInterface(descriptor);
                    }
                });
            }
            Activity home = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            int startId = 0;
            // Once the feed shows, the main looper runs one second more, for its pictures.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Activity activity = start(next);
                    home = HOME.equals(activity.getClass().getName()) ? activity : home;
                } else if ((next = shadowOf(app).getNextStartedService()) != null && next.getComponent() != null) {
                    service(next).withIntent(next).startCommand(0, ++startId);
                } else {
                    if (feedItems(home) > 0) {
                        end = Math.min(end, System.currentTimeMillis() + 1000);
                    }
                    // The feed arrives from the server on background threads: time passes for the main looper.
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
            }
            return home;
        }

        /** Ends what the start ran, the last first, as leaving the app does. */
        static void close() {
            for (int i = started.size() - 1; i >= 0; i--) {
                if (started.get(i) instanceof ActivityController) {
                    ((ActivityController<?>) started.get(i)).pause().stop().destroy();
                } else {
                    started.get(i).destroy();
                }
            }
            started.clear();
            services.clear();
            processes.clear();
            ShadowLooper.idleMainLooper();
        }

        /**
         * The running service that the intent names. A service runs once; each later start reaches
         * the running one, as on a device. One that the manifest puts in another process starts
         * there on a device, after that process's Application start: Robolectric runs one process,
         * so the start runs that Application start first, as that process, once.
         */
        private static ServiceController<? extends Service> service(Intent intent) {
            String name = intent.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) {
                    Application app = RuntimeEnvironment.getApplication();
                    String process = app.getPackageManager().getServiceInfo(intent.getComponent(), 0).processName;
                    if (!process.equals(Application.getProcessName()) && processes.add(process)) {
                        startProcess(app, process);
                    }
                    System.out.println("Starting service " + name);
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(type, intent).create());
                    started.add(services.get(name));
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return services.get(name);
        }

        /**
         * A new process of the app, as a device starts it: its own pid, listed under its name by the
         * activity manager, and its own Application, created from the manifest and started. The
         * program's static fields are shared here: the process name that the program looks up once
         * is looked up again in each process, and the Application's own fields go back to the main
         * process's Application.
         */
        private static void startProcess(Application app, String process) throws ReflectiveOperationException {
            System.out.println("Starting process " + process);
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(manager.getRunningAppProcesses());
            int main = Process.myPid();
            int pid = main + running.size();
            running.add(new ActivityManager.RunningAppProcessInfo(process, pid, null));
            shadowOf(manager).setProcesses(running);
            Map<Field, Object> own = new HashMap<>();
            for (Class<?> type = app.getClass(); type != Application.class; type = type.getSuperclass()) {
                for (Field field : statics(type)) {
                    own.put(field, field.get(null));
                }
            }
            String mainName = Application.getProcessName();
            ShadowProcess.setPid(pid);
            ShadowProcess.setProcessName(process);
            forgetProcessName();
            Application other = (Application) Class.forName(app.getApplicationInfo().className).getDeclaredConstructor().newInstance();
            ReflectionHelpers.callInstanceMethod(Application.class, other, "attach",
                    ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
            other.onCreate();
            ShadowProcess.setPid(main);
            ShadowProcess.setProcessName(mainName);
            forgetProcessName();
            for (Map.Entry<Field, Object> field : own.entrySet()) {
                field.getKey().set(null, field.getValue());
            }
        }

        /** Forgets the process name and kind that the program keeps once it has looked them up. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static void forgetProcessName() throws ReflectiveOperationException {
            for (Class<?> type : new Class<?>[] {ProcessUtils.class, ProcessUtil.class}) {
                for (Field field : statics(type)) {
                    field.set(null, field.getType().isEnum() ? Enum.valueOf((Class) field.getType(), "UNKNOWN") : null);
                }
            }
        }

        /** The static fields of the class that are no constants. */
        private static List<Field> statics(Class<?> type) {
            List<Field> fields = new ArrayList<>();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        }

        /** The feed items that the home screen shows: the video cards of its visible video list. */
        static int feedItems(Activity activity) {
            View list = activity.findViewById(com.uc.vmlite.R.id.rv_ugc_videos);
            if (!(list instanceof RecyclerView) || !list.isShown()) {
                return 0;
            }
            int cards = 0;
            for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
                RecyclerView.ViewHolder holder = ((RecyclerView) list).getChildViewHolder(((RecyclerView) list).getChildAt(i));
                cards += holder instanceof WaStatusFeedCard && ((WaStatusFeedCard) holder).getVideo() != null ? 1 : 0;
            }
            return cards;
        }

        private static Activity start(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Starting " + type.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            if (!controller.get().isFinishing()) {
                controller.windowFocusChanged(true);
            }
            Activity activity = controller.get();
            ShadowLooper.idleMainLooper();
            return activity;
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    line.append(" #").append(view.getId());
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
