/*
 * Routes every log call through one formatting step to either logcat or the asynchronous file
 * writer. Each public level method calls printLog, which uses wrapperContent to choose a tag, turn
 * the arguments into text and build a "[thread:callerTag] " header. Non-JSON text then goes to
 * print, which cuts it into 4000-character chunks. printMsg sends each chunk to LogcatWriter when
 * DEBUG is set, otherwise to LogWriter. init(…, false) is what starts the file writer's thread,
 * and resumePrint reopens its queue after it has quit.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;

import com.lanrato.riversdk.common.log.writer.LogcatWriter;
import com.lanrato.riversdk.common.log.writer.LogWriter;
import com.lanrato.riversdk.common.log.writer.StructuredLogWriter;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThrowableUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * 作用：打印日志的帮助类<br>
 * 调试模式下输出到logcat，否则异步写入本地日志文件
 */

public final class LogHelper {
    /**
     * When non-empty, this replaces the caller-derived tag for every message that passes through
     * wrapperContent, so the caller's class then shows only in the header.
     */
    public static String LOG_TAG = "RiverSDKLog";
    /**
     * Read on each chunk in printMsg and in printStackTrace. Clearing it with setDebugable alone
     * routes text to LogWriter, which only buffers messages until it has a context to start with.
     */
    private static boolean DEBUG = true;
    /**
     * Levels run from 1 to 5 because LogWriter looks up the level letter as LOGLEVEL[level - 1],
     * so V (1) maps to 'V' and E (5) maps to 'E'.
     */
    public final static int V = 1;
    public final static int D = 2;
    public final static int I = 3;
    public final static int W = 4;
    public final static int E = 5;

    public final static char[] LOGLEVEL = {'V', 'D', 'I', 'W', 'E'};

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private static final String DEFAULT_MESSAGE = "execute";
    private static final String NULL_TIPS = "Log with null object";
    private static final String NULL = "null";
    private static final String PARAM = "Param";
    private static final String SUFFIX = ".java";

    /**
     * Message types above E. printLog hands JSON to StructuredLogWriter, while XML goes through
     * print like an ordinary level.
     */
    private static final int JSON = 0x6;
    private static final int XML = 0x7;

    /**
     * Chunk size for print. A 9000-character message goes out as [0,4000), [4000,8000) and then
     * [8000,9000).
     */
    private static final int MAX_LENGTH = 4000;

    /**
     * Position of the caller's frame in the current thread's stack trace. The path through a
     * public method, then printLog, then wrapperContent is one frame deeper than the path through
     * printStackTrace and wrapperContent, so it uses 5 instead of 4. Adding any wrapper method
     * shifts both values.
     */
    private static final int STACK_TRACE_INDEX_4 = 4;
    private static final int STACK_TRACE_INDEX_5 = 5;

    // ================初始化===================================
    public static void init(Context context, String tag, boolean isDebug) {
        // The tag is applied in both modes. Only the non-debug branch starts the writer thread,
        // and it passes the application context so that no shorter-lived context is kept.
        LOG_TAG = tag;
        if (isDebug) {
            DEBUG = true;
        } else {
            DEBUG = false;
            LogWriter.startLogging(context.getApplicationContext());
        }
    }

    public static void setDebugable(boolean flag) {
        DEBUG = flag;
    }

    // ================Logcat===================================
    public static void v() {
        // With no arguments, the fixed text "execute" is logged as a marker.
        printLog(V, null, DEFAULT_MESSAGE);
    }

    public static void v(String msg) {
        printLog(V, null, msg);
    }

    public static void v(String tag, String msg) {
        printLog(V, tag, msg);
    }

    /**
     * A call with one String resolves to the (tag, msg) overload. Other values land here, and
     * passing two or more of them prints them as numbered Param lines.
     */
    public static void v(String tag, Object... msgs) {
        printLog(V, tag, msgs);
    }

    public static void d() {
        printLog(D, null, DEFAULT_MESSAGE);
    }

    public static void d(String msg) {
        printLog(D, null, msg);
    }

    public static void d(String tag, String msg) {
        printLog(D, tag, msg);
    }

    public static void d(String tag, Object... msgs) {
        printLog(D, tag, msgs);
    }

    public static void i() {
        printLog(I, null, DEFAULT_MESSAGE);
    }

    public static void i(String msg) {
        printLog(I, null, msg);
    }

    public static void i(String tag, String msg) {
        printLog(I, tag, msg);
    }

    public static void i(String tag, Object... msgs) {
        printLog(I, tag, msgs);
    }

    public static void w() {
        printLog(W, null, DEFAULT_MESSAGE);
    }

    public static void w(String msg) {
        printLog(W, null, msg);
    }

    public static void w(String tag, String msg) {
        printLog(W, tag, msg);
    }

    public static void w(String tag, Object... msgs) {
        printLog(W, tag, msgs);
    }

    public static void e() {
        printLog(E, null, DEFAULT_MESSAGE);
    }

    public static void exception(String tag, Exception e) {
        // The stack trace is turned into text first, so it is logged at E like any other message
        // and split into chunks if it is long.
        printLog(E, tag, ThrowableUtils.getStackTraceText(e));
    }

    public static void e(String msg) {
        printLog(E, null, msg);
    }

    public static void e(String tag, String msg) {
        printLog(E, tag, msg);
    }

    public static void e(String tag, Object... msgs) {
        printLog(E, tag, msgs);
    }


    /**
     * JSON skips print, so it is never split into chunks and is written whole with its header.
     */
    public static void json(String tag, String msg) {
        printLog(JSON, tag, msg);
    }

    public static void xml(String tag, String msg) {
        printLog(XML, tag, msg);
    }

    /**
     * net and router call print directly. They get no header and no LOG_TAG substitution, and the
     * tag is used exactly as given.
     */
    public static void net(int logLevel, String tag, String msg) {
        print(logLevel, tag, msg);
    }

    public static void router(int logLevel, String tag, String msg) {
        print(logLevel, tag, msg);
    }

    public static void printStackTrace() {
        if (!DEBUG) {
            return;
        }
        // A fresh Throwable captures the current stack. Its printed form is split on the "\n\t"
        // that comes before each frame.
        Throwable t = new Throwable();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        String[] array = sw.toString().split("\\n\\t");
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (String s : array) {
            // Frames from this class are dropped, so the trace starts at the code that asked for
            // it.
            if (s.contains("at com.lanrato.riversdk.common.log.LogHelper")) {
                continue;
            }
            sb.append(s).append("\n");
        }
        // Uses 4 because this method calls wrapperContent directly, without going through
        // printLog.
        String[] tagAndMsgArray = wrapperContent(STACK_TRACE_INDEX_4, null, sb.toString());
        String tag = tagAndMsgArray[0];
        String msg = tagAndMsgArray[1];
        String headString = tagAndMsgArray[2];
        printLog(D, tag, headString + msg);
    }

    // ================核心方法===================================
    private static void printLog(int type, String tagStr, Object... objects) {

        // 先拿到日志的tag和msg信息：
        String[] contents = wrapperContent(STACK_TRACE_INDEX_5, tagStr, objects);
        // 组装数据：
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];

        // 除JSON外都直接打印：
        if (type != JSON) {
            // The header is joined to the front of the message, so only the first chunk of a long
            // message carries it.
            print(type, tag, headString + msg);
        } else {
            StructuredLogWriter.write(tag, msg, headString);
        }

    }

    private static String[] wrapperContent(int stackTraceIndex, String tagStr,
                                           Object... objects) {
        String resultTag = tagStr;
        // The stack is walked only when no tag was given.
        if (StringUtils.isEmpty(resultTag)) {
            // 未指定tag时用调用者的类名
            String className = Thread.currentThread().getStackTrace()[stackTraceIndex].getClassName();
            String[] classNameInfo = className.split("\\.");
            // For the class name "com.example.ui.MainActivity$1", this step gives
            // "MainActivity$1.java", and the next step cuts it to "MainActivity.java".
            resultTag = classNameInfo.length > 0 ? classNameInfo[classNameInfo.length - 1] + SUFFIX : className;
            if (resultTag.contains("$")) {
                resultTag = resultTag.split("\\$")[0] + SUFFIX;
            }
        }
        String tag = StringUtils.isNotEmpty(LOG_TAG) ? LOG_TAG : resultTag;
        // objects is null only when a caller passes a null array to a varargs overload.
        String msg = (objects == null) ? NULL_TIPS : getObjectsString(objects);

        // Returns [tag, message, header]. The header uses the derived or given tag, not LOG_TAG.
        return new String[]{
                tag,
                msg,
                "[" + Thread.currentThread().getName() + ":" + resultTag + "] "

        };
    }


    // =================Private====================================
    private static String getObjectsString(Object... objects) {
        // For example, d("T", 1, "a") builds "\nParam[0] = 1\nParam[1] = a\n".
        if (objects.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                sb.append(PARAM).append("[").append(i).append("]").append(" = ")
                        .append(object2String(object)).append("\n");
            }
            return sb.toString();
        } else if (objects.length == 1) {
            return object2String(objects[0]);
        } else {// 没有参数
            // An empty varargs call, such as d("T") resolving to the Object... overload, logs the
            // text "null".
            return NULL;
        }
    }

    /**
     * 所有类型都转换为String
     *
     * @param object
     * @return
     */
    private static String object2String(Object object) {
        if (object == null) {
            return NULL;
        }
        // 普通
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        // array类型：
        return array2String(object);
    }

    /**
     * 把数组转换为String
     *
     * @param object
     * @return
     */
    private static String array2String(Object object) {
        // Object[] uses deepToString so that nested arrays print their contents. Each primitive
        // array type needs its own Arrays.toString overload.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        } else if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        } else if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        } else if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        } else if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        } else if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        } else if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        } else if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        } else if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        return object + "can't convert to array string!";
    }

    // ================最基本的打印方法===================================
    private static void print(int type, String tag, String msg) {
        // repeatCount is the number of full 4000-character chunks. The remainder after them is
        // always printed as one final chunk.
        int msgLength = msg.length();
        int repeatCount = msgLength / MAX_LENGTH;
        if (repeatCount > 0) {
            int msgStartIndex = 0;
            int msgEndIndex = 0;
            for (int i = 0; i < repeatCount; i++) {
                msgEndIndex = msgStartIndex + MAX_LENGTH;
                String childMsg = msg.substring(msgStartIndex, msgEndIndex);
                printMsg(type, tag, childMsg);
                msgStartIndex = msgEndIndex;
            }
            printMsg(type, tag, msg.substring(msgStartIndex, msgLength));
        } else {
            printMsg(type, tag, msg);
        }
    }

    private static void printMsg(int type, String tag, String msg) {
        if (DEBUG) {
            // log cat 直接打印出来即可
            LogcatWriter.writeLog(type, tag, msg);
        } else {
            // 以文本的形式追加到本地
            LogWriter.writeLog(type, tag, msg);
        }
    }

    /**
     * Only file mode has a writer to resume. It reopens the queue after the writer quit because a
     * log file could not be opened.
     */
    public static void resumePrint(Context pContext) {
        if (!DEBUG) {
            LogWriter.resumeLogging(pContext.getApplicationContext());
        }
    }

}
