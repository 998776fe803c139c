/*
 * Appends log lines to daily files on one dedicated thread. startLogging submits a task that
 * prepares a LogLooper (creating today's file and deleting week-old ones), creates the LogHandler,
 * sets ready, sends any buffered messages, and then loops for good. That loop takes pooled
 * LogMessages from a LogMessageQueue and either runs a callback or formats and appends a line.
 * Callers on other threads use writeLog and post; until ready is set, messages wait in
 * pendingMessages. A main-thread Handler closes the lazily opened file writer after 10 ms and
 * clears the cached time text after one second.
 */
package com.lanrato.riversdk.common.log.writer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作用:异步的方式把日志写入本地文件<br>
 */
public class LogWriter {
    /**
     * Guards the lazy creation of logHandler in getLogHandler.
     */
    private static final Object lock = new Object();
    // 缓存队列
    private static final ConcurrentLinkedQueue<LogMessage> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * Single worker thread. Because loop() never returns, any task submitted after the first one
     * waits behind it.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "RiverSDKLogThread");
        }
    });
    /**
     * Assigned on the logging thread and read by callers on other threads, so it is volatile.
     */
    private static volatile LogHandler logHandler;
    /**
     * Cached directory with a trailing separator. It stays empty until a context is known.
     */
    private static String logDirPath = "";
    /**
     * 保存程序日志文件目录名字
     */
    private static final String LOG_DIR_NAME = "log";
    private static Context appContext;
    // 执行器是否准备好了
    private static volatile boolean ready;

    /**
     * 设置全局的context
     * 为了拿到缓存路径
     */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void startLogging(Context context) {
        appContext = context.getApplicationContext();
        // prepare must come before new LogHandler(), because that constructor reads this thread's
        // looper from a ThreadLocal.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogLooper.prepare();
                logHandler = new LogHandler();
                ready = true;
                while (!pendingMessages.isEmpty()) {
                    // poll can return null if writeLog on another thread took the last element
                    // first. sendMessage returns false for null.
                    logHandler.sendMessage(pendingMessages.poll());
                }
                // Blocks this thread for good while it serves the queue.
                LogLooper.loop();
            }
        });

    }

    public static void resumeLogging(Context pContext) {
        if (pContext != null && ready) {
            // A quit queue only means enqueue refuses messages; the loop thread is still running.
            // Resuming clears that flag.
            if (logHandler.looper.isQuit()) {
                appContext = pContext.getApplicationContext();
                logHandler.looper.resume();
            }
        }

    }

    public static void writeLog(int type, String tag, String msg) {
        // Each call made while not ready, with a context known, submits another startLogging task.
        // Messages are held in a plain LogMessage that enters the pool later when it is recycled.
        if (!ready) { // 日志线程未就绪，先缓存
            if (appContext != null) {
                startLogging(appContext);
            }
            LogMessage logMessage = new LogMessage();
            logMessage.level = type;
            logMessage.tag = tag;
            logMessage.msg = msg;
            pendingMessages.offer(logMessage);
        } else {
            // Buffered messages are sent first so that they stay ahead of the new one.
            while (!pendingMessages.isEmpty()) {
                logHandler.sendMessage(pendingMessages.poll());
            }
            LogHandler logHandler = getLogHandler();
            logHandler.sendMessage(type, tag, msg);
        }
    }

    /**
     * Runs r on the logging thread. Returns false before ready or while the queue has quit.
     */
    public static boolean post(Runnable r) {
        if (!ready) {
            return false;
        }
        return getLogHandler().postCallback(r);
    }

    private static LogHandler getLogHandler() {
        if (logHandler == null) {
            synchronized (lock) {
                if (logHandler == null) {
                    logHandler = new LogHandler(LogLooper.mainLogLooper());
                }
            }
        }
        return logHandler;
    }

    /**
     * formatAndWrite skips writing while this returns empty text, which happens until a context
     * has been set.
     */
    public static String getLogDir() {
        if (StringUtils.isEmpty(logDirPath) && appContext != null) {
            // 保存路径
            File dir = FileUtils.getDir(appContext, LOG_DIR_NAME);
            logDirPath = dir.getAbsolutePath() + File.separator;

        }
        return logDirPath;
    }

    /**
     * Pooled message. Free instances form a singly linked list through next, capped at 50.
     * FLAG_IN_USE stops the same instance from being queued twice until obtain clears it.
     */
    private static final class LogMessage {
        static final int FLAG_IN_USE = 1 << 0;
        private static final int MAX_POOL_SIZE = 50;
        private static final Object sPoolLock = new Object();
        private static LogMessage sPool;
        private static int sPoolSize = 0;
        /* package */ int flags;
        /* package */ LogMessage next;
        public int level;
        public String tag;
        public String msg;
        public Runnable callback;

        public Object obj;

        /**
         * Pops the head of the pool when there is one, otherwise allocates. Either way the in-use
         * flag starts clear.
         */
        public static LogMessage obtain() {
            synchronized (sPoolLock) {
                if (sPool != null) {
                    LogMessage pop = sPool;
                    sPool = sPool.next;
                    pop.next = null;
                    pop.flags = 0; // clear in-use flag
                    sPoolSize--;
                    return pop;
                }
            }
            return new LogMessage();
        }

        /**
         * Copies level, tag, msg and obj but not the callback or flags, so the copy can be queued
         * while the original is recycled.
         */
        public static LogMessage obtain(LogMessage origin) {
            LogMessage obtain = obtain();
            obtain.level = origin.level;
            obtain.tag = origin.tag;
            obtain.msg = origin.msg;
            obtain.obj = origin.obj;
            return obtain;
        }

        /**
         * Fields are cleared so that pooled instances hold no text. Once the pool has 50 entries,
         * further instances are left for garbage collection.
         */
        void recycle() {
            obj = null;
            level = 0;
            tag = null;
            msg = null;
            callback = null;
            synchronized (sPoolLock) {
                if (sPoolSize < MAX_POOL_SIZE) {
                    next = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }

        boolean isInUse() {
            return (flags & FLAG_IN_USE) == FLAG_IN_USE;
        }

        void markInUse() {
            flags |= FLAG_IN_USE;
        }

        @Override
        public String toString() {
            return "LogMessage{" +
                    "level=" + level +
                    ", tag='" + tag + '\'' +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /**
     * One instance per thread, held in INSTANCES. The static fields (writer, cached time text,
     * current path) are shared state for file output.
     */
    public static class LogLooper {
        private static final String TAG = "LogLooper";
        /**
         * In deleteOldLogs, a file is deleted when its date is at most this many days before the
         * new file's day. A file exactly seven days older is deleted because the test is <=.
         */
        private static final int RETAIN_DAYS = 7;//保存最近7天的日志
        private static final String LOG_PREFIX = "RiverLog";
        public static final String LOG_SUFFIX = ".log";
        static final ThreadLocal<LogLooper> INSTANCES = new ThreadLocal<>();
        private static SimpleDateFormat timeFormat;
        private static BufferedWriter writer = null;

        private static String dateTimeText;
        private static Date currentDate;
        private static String dayText;
        private static String timeText;
        private static StringBuilder lineBuilder;
        /**
         * 当前写入日志文件路径
         */
        private static String currentLogPath;

        /**
         * Posts to the main thread's looper. The timers for clearing the time cache and closing
         * the writer run there, not on the logging thread.
         */
        private static Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Keeps a lazily opened writer open for 10 ms, so lines written in a burst share one
         * stream before closeWriter flushes it.
         */
        private static int FLUSH_DELAY_MS = 10;//打开写入器后延迟关闭(刷新)的时间

        private static boolean fileReady = false;//日志文件是否已创建

        final LogMessageQueue queue;

        /**
         * Must run on the logging thread before loop() and before the no-argument LogHandler
         * constructor.
         */
        public static void prepare(){
            if (INSTANCES.get() != null) {
                Log.e(TAG, "Only one LogLooper may be created per log thread");
                return;
            }
            INSTANCES.set(new LogLooper());
            //写默认路径
            String defaultPath = LogWriter.getLogDir() + LOG_PREFIX + "_" + getDayText() + LOG_SUFFIX;
            //创建日志目录和文件
            fileReady = createLogFile(defaultPath,getDayText());
            if(!fileReady){
                Log.e(LogHelper.LOG_TAG, "LogHelper create " + defaultPath +  " failed!");
            }
        }

        private LogLooper() {
            queue = new LogMessageQueue();
        }

        public static LogLooper mainLogLooper() {
            return INSTANCES.get();
        }

        public static void loop() {
            LogLooper loopThread = mainLogLooper();
            if (loopThread == null) {
                Log.e(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
                return;
            }
            LogMessageQueue queue = loopThread.queue;
            while (true) {
                // Blocks until a message arrives. Retries queued by writeToFile are served before
                // new messages.
                LogMessage message = queue.next();
                if (message.callback != null) {
                    message.callback.run();
                } else {
                    formatAndWrite(message);
                }
                // Every message goes back to the pool right after handling, which is why
                // writeToFile retries with a copy.
                message.recycle();
            }
        }

        /**
         * A line looks like "12:30:05 D/RiverSDKLog:hello". The time text keeps the trailing space
         * from the format, and the level letter comes from LOGLEVEL[level - 1].
         */
        private static void formatAndWrite(LogMessage msg) {
            if(StringUtils.isEmpty(getLogDir())){
                return;
            }
            if(lineBuilder == null){
                lineBuilder = new StringBuilder(256);
            }else{
                lineBuilder.delete(0,lineBuilder.length());
            }
            lineBuilder.append(getTimeText())
                .append(LogHelper.LOGLEVEL[msg.level - 1]).append("/").append(msg.tag)
                .append(":").append(msg.msg).append(LogHelper.LINE_SEPARATOR);
            writeToFile(msg, getLogFilePath(), lineBuilder.toString());
        }

        /**
         * Computed once on the first write. clearCache leaves it unchanged, so the path stays
         * fixed after that.
         */
        private static String getLogFilePath(){
            if(StringUtils.isEmpty(currentLogPath)){
                currentLogPath = getLogDir() + LOG_PREFIX + "_" + getDayText() + LOG_SUFFIX;
            }
            return currentLogPath;
        }

        private static String getDayText() {
            if(StringUtils.isEmpty(dayText)){
                dayText = getDateTimeText().substring(0, 10);
            }
            return dayText;
        }

        /**
         * Takes the text from index 11 onward, "HH:mm:ss ". The main thread clears it one second
         * later, so until then every line reuses this value.
         */
        private static String getTimeText() {
            if(StringUtils.isEmpty(timeText)){
                timeText = getDateTimeText().substring(11);
                // 一秒后清除缓存的时间文本
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearCache();
                    }
                },1000L);
            }
            return timeText;
        }

        /**
         * Clearing all four values makes the next call format a new Date.
         */
        private static void clearCache(){
            dateTimeText = null;
            currentDate = null;
            dayText = null;
            timeText = null;
        }


        private static Date getCurrentDate() {
            if(currentDate == null){
                currentDate = new Date();
            }
            return currentDate;
        }


        /**
         * On IOException a copy goes on the pending list, because loop() recycles the original
         * right after this returns. next() serves that list before new messages. Header text (msg
         * null) and a copy that failed again are not retried, and a null writer drops the text.
         */
        private static void writeToFile(final LogMessage msg, final String path, final String text) {
            try {
                BufferedWriter bw = openWriter(path);
                if (bw != null) {
                    bw.write(text);
                }
            } catch (IOException e) {
                Log.e(TAG, "write to file failed!!!msg=" + e.toString());
                Log.d(TAG, "write to file failed!!!content=" + text);
                Log.d(TAG, "start recover enqueue msg!!!!");
                if(msg != null && msg.obj == null){
                    LogLooper loopThread = mainLogLooper();
                    if (loopThread == null) {
                        Log.e(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
                        return;
                    }
                    LogMessage retry = LogMessage.obtain(msg);
                    retry.obj = Boolean.TRUE;
                    loopThread.queue.enqueuePending(retry);
                    Log.d(TAG, "recover enqueue msg success!!!!");

                }

            }
        }

        /**
         * Discards every queued message. From then on enqueue refuses messages until resume is
         * called.
         */
        public void quit() {
            queue.quit();
        }

        public boolean isQuit() {
            return queue.isQuit();
        }

        public void resume() {
            queue.resume();
        }

        /**
         * Returns the shared writer if it is already open. Otherwise it opens the file in append
         * mode as UTF-8 and schedules its close. On either failure the writer stays null and null
         * is returned.
         */
        private static BufferedWriter openWriter(String path) {
            if (writer == null) {
                try {
                    // prepare may have failed to create the file, so creation is attempted again
                    // before opening.
                    if(!fileReady){
                        createLogFile(path,getDayText());
                    }
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeWriter();
                        }
                    },FLUSH_DELAY_MS);
                    return writer;
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    closeWriter();
                    // The file could not be opened, so the queue is stopped. resumeLogging reopens
                    // it.
                    mainLogLooper().quit();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return writer;
        }

        /**
         * The close and the reset to null sit in finally, so a failed flush still leaves the next
         * openWriter free to open a fresh stream.
         */
        private static void closeWriter() {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    writer = null;
                }
            }
        }
        /**
         * 创建日志
         * @param path   文件路径（包含文件夹）
         * @param date   日期（方便最近日志命名）
         */
        private static boolean createLogFile(String path,String date) {
            File file = new File(path);
            // An existing path counts as ready only if it is a regular file.
            if (file.exists()) {
                return file.isFile();
            }
            File dir = file.getParentFile();
            if (!ensureDirectory(dir)) {
                return false;
            }
            try {
                // Old files are pruned before today's file is created, and the header is written
                // only into a file that was just created.
                deleteOldLogs(path,date);
                boolean createSuc = file.createNewFile();
                if(createSuc){
                    writeHead(path,date);
                }
                return createSuc;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        private static void writeHead(String path,String date){
            // These defaults stay when there is no app context or when a lookup throws.
            String versionName = "0.0", versionCode = "0", deviceInfo = "None";
            try {
                if(appContext != null){
                    versionCode = AppInfoUtils.getVersionCode(appContext);
                    versionName = AppInfoUtils.getVersionName(appContext);
                }
                deviceInfo = DeviceUtil.getDeviceInfo();
            }catch (Exception e){
                e.printStackTrace();
            }
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("************* RiverSDKLog Head ****************\n")
                    .append("Date of Log        : " + date + " " + deviceInfo +"\n")
                    .append("Device Manufacturer: " + Build.MANUFACTURER +"\n")
                    .append("Device Model       : " + Build.MODEL +"\n")
                    .append("Android Version    : " + Build.VERSION.RELEASE +"\n")
                    .append("Android SDK        : " + Build.VERSION.SDK_INT +"\n")
                    .append("App VersionName    : " + versionName +"\n")
                    .append("App VersionCode    : " + versionCode  +"\n")
                    .append("************* RiverSDKLog Head ****************\n\n");
            writeToFile(null,path, infoBuilder.toString());
        }

        private static boolean ensureDirectory(File dir) {
            // A null parent directory counts as failure.
            if (dir != null) {
                if (dir.exists()) {
                    return dir.isDirectory();
                } else {
                    return dir.mkdirs();
                }
            }
            return false;
        }

        private static void deleteOldLogs(String path,String date) {
            File logs = new File(path);
            File[] logFiles = logs.getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return isLogFileName(name);
                }
            });
            if (logFiles == null || logFiles.length <= 0) {
                return;
            }
            // Dates are parsed as day starts. The cutoff is the new file's day minus 7 ×
            // 86,400,000 = 604,800,000 ms. A file name whose date fails to parse ends the pass for
            // the remaining files.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            try {
                long currentTimeMillis = inputFormat.parse(date).getTime();
                long dateRetainMs = RETAIN_DAYS * 24 * 60 * 60 * 1000L;
                long deleteAfterMs = currentTimeMillis - dateRetainMs;
                for (File logFile : logFiles) {
                    String logName = logFile.getName();
                    int end = logName.length();

                    String logDate =  extractDate(logName);
                    long logTimeMillis = inputFormat.parse(logDate).getTime();
                    if (logTimeMillis <= deleteAfterMs) {
                        boolean isDeletable = logFile.delete();
                        if (!isDeletable) {
                            Log.e(LogHelper.LOG_TAG, "LogHelper delete " + logFile + " failed!");
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        private static boolean isLogFileName(String name) {
            // Matches "RiverLog_" followed by a four-digit, two-digit and two-digit group joined
            // by underscores, with any text after them.
            return name.matches("^" + LOG_PREFIX + "_" + "[0-9]{4}_[0-9]{2}_[0-9]{2}.*$");
        }

        /**
         * Returns the first date-shaped group in the name, or empty text when there is none.
         */
        private static String extractDate(String name) {
            // like RiverLog_yyyy_MM_dd.xxx
            Pattern p = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}");
            Matcher m = p.matcher(name);
            if (m.find()) {
                return m.group();
            } else {
                return "";
            }
        }

        private static SimpleDateFormat getTimeFormat() {
            if (timeFormat == null) {
                // The trailing space becomes the separator between the time and the level letter
                // in each line.
                timeFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss ", Locale.getDefault());
            }
            return timeFormat;
        }

        private static String getDateTimeText() {
            if(StringUtils.isEmpty(dateTimeText)){
                dateTimeText = getTimeFormat().format(getCurrentDate());
            }
            return dateTimeText;
        }

    }

    private static class LogHandler {
        final LogLooper looper;
        final LogMessageQueue queue;

        /**
         * Reads the ThreadLocal looper, so it must be called on the logging thread after prepare.
         */
        public LogHandler() {
            looper = LogLooper.mainLogLooper();
            queue = looper.queue;
        }

        public LogHandler(LogLooper looper) {
            this.looper = looper;
            queue = this.looper.queue;
        }

        public final boolean sendMessage(int level, String tag, String msg) {
            LogMessage logMessage = LogMessage.obtain();
            logMessage.level = level;
            logMessage.tag = tag;
            logMessage.msg = msg;
            return queue.enqueue(logMessage);
        }

        public final boolean sendMessage(LogMessage logMessage) {
            if (logMessage == null) {
                return false;
            }
            return queue.enqueue(logMessage);
        }

        public final boolean postCallback(Runnable r) {
            if (r == null) {
                return false;
            }
            LogMessage obtain = LogMessage.obtain();
            obtain.callback = r;
            return queue.enqueue(obtain);
        }

    }

    /**
     * messages is the cross-thread blocking queue. pendingMessages holds retries and is used only
     * on the logging thread, by writeToFile and next.
     */
    private static class LogMessageQueue {
        private static final String TAG = "LogMessageQueue";
        final LinkedBlockingQueue<LogMessage> messages = new LinkedBlockingQueue<>();//unbound queue of log message
        final LinkedList<LogMessage> pendingMessages = new LinkedList<>();
        private boolean quit;

        public LogMessageQueue() {
        }

        boolean enqueue(LogMessage msg) {
            // A refused message is recycled when the queue has quit, but a message that is already
            // in use is left untouched.
            if (quit) {
                IllegalStateException e = new IllegalStateException("sending message to a Handler on a dead thread");
                Log.w(TAG, e.getMessage(), e);
                msg.recycle();
                return false;
            }
            if (msg.isInUse()) {
                Log.e(TAG, msg + " This message is already in use.");
                return false;
            }
            msg.markInUse();
            return messages.offer(msg);
        }

        boolean enqueuePending(LogMessage msg) {
            if (quit) {
                IllegalStateException e = new IllegalStateException("sending message to a Handler on a dead thread");
                Log.w(TAG, e.getMessage(), e);
                msg.recycle();
                return false;
            }
            if (msg.isInUse()) {
                Log.e(TAG, msg + " This message is already in use.");
                return false;
            }
            msg.markInUse();
            return pendingMessages.offer(msg);
        }

        /**
         * On any exception, such as an interrupted take, it returns a blank pooled message instead
         * of letting the exception end the loop.
         */
        LogMessage next() {
            try {
                if(!pendingMessages.isEmpty()){
                    return pendingMessages.poll();
                }
                return messages.take();
            } catch (Exception e) {
                e.printStackTrace();
                return LogMessage.obtain();
            }
        }

        void quit() {
            // Idempotent: a second quit returns at once without touching the queues.
            synchronized (this) {
                if (quit) {
                    return;
                }
                quit = true;
                recycleAll();
            }
        }

        private void recycleAll() {
            while(!pendingMessages.isEmpty()){
                pendingMessages.poll().recycle();
            }
            while (!messages.isEmpty()) {
                messages.poll().recycle();
            }
        }

        public boolean isEmpty() {
            return messages.size() == 0;
        }

        public int count() {
            return messages.size();
        }

        public boolean isQuit() {
            return quit;
        }

        public void resume() {
            quit = false;
        }
    }


}
