/*
 * Holds shared constants: string message keys paired with string result codes, integer codes
 * grouped by message kind, build switches and remote archive settings, plus one mutable start
 * time.
 */
package org.cocos2dx.javascript.util;

public class MessageDefine {
    public static final String PERMISSION_REQUEST = "permission_request";
    public static final String MESSAGE_PERMISSION_GRANTED = "1";
    public static final String MESSAGE_PERMISSION_DENIED = "2";
    /**
     * Aliases the granted code, so the default value is "1".
     */
    public static final String MESSAGE_DEFAULT_VALUE = MESSAGE_PERMISSION_GRANTED;

    public static final String SDK_CALLUP = "sdk_callup";
    public static final String MESSAGE_VALUE_SDK_CALLUP_SUCCESS = "501";
    public static final String MESSAGE_VALUE_SDK_CALLUP_FAILURE = "502";

    public static final String CLIENT_INIT = "client_init";

    public static final String SDK_LOGIN_SUCCEED = "sdk_login_succeed";
    public static final String MESSAGE_VALUE_SDK_LOGIN_SUCCESS = "601";
    public static final String MESSAGE_VALUE_SDK_LOGIN_FAILURE = "602";
    public static final String LOGO_DISPLAY = "logo_display";
    public static final int MESSAGE_WHAT_NOTIFY_FILE_CHECK_FAIL = 1;
    public static final int MESSAGE_WHAT_NOTIFY_FILE_CHECK_SUCCESS = 2;
    public static final int MESSAGE_WHAT_NOTIFY_UNZIP_OBB_FAIL_NO_PERMISSION = 3;
    public static final int MESSAGE_WHAT_NOTIFY_UNZIP_OBB_FAIL_OTHER_ERROR = 4;
    public static final int MESSAGE_WHAT_NOTIFY_UNZIP_OBB_SUCCESS = 5;
    public static final String UPLOAD_NAME_LOSS = "custom_loss";

    /**
     * The only non-final field; any code can write it, and it reads zero until something sets it.
     */
    public static long startTime;

    /**
     * The compiler inlines these constants into the classes that read them, so changing them
     * requires recompiling every such class.
     */
    public static final boolean IS_SUPPORT_U8SDK = true;
    public static final boolean IS_USE_OBB = true;

    /**
     * These load codes reuse the values 1 to 3, as do the unzip codes below, so a bare integer
     * only has meaning alongside its message kind.
     */
    public static final int OBB_LOAD_PROGRESS = 1;
    public static final int OBB_LOAD_SUCCESS = 2;
    public static final int OBB_LOAD_START = 3;

    public static final int OBB_UNZIP_PROGRESS = 1;
    public static final int OBB_UNZIP_SUCCESS = 2;
    public static final int OBB_UNZIP_FAILURE = 3;
    public static final int OBB_UNZIP_MAX_PROGRESS = 100;

    public static final long OBB_FILE_LENGTH = 235608887;
    public static final String OBB_FILE_MD5 = "123324234";

    public static final int REMOTE_OBB_VERSION = 1;
    public static final String REMOTE_OBB_URL = "https://static.obb-host.example/obb";

    public static final int UPLOAD_DATA_TYPE = 9;
    public static final int CHANNEL_NUMBER =  101;
}
