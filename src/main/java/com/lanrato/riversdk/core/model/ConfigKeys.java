/*
 * Names the SDK configuration entries, each value prefixed with "RiverSDK.". RequestEntity reads
 * PUBLISH_PLATFORM and PID from the SDK's DataBundle with these keys to fill its publish platform,
 * channel id and jgPid fields.
 */
package com.lanrato.riversdk.core.model;

public final class ConfigKeys {
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";
    public static final String PID = "RiverSDK.Pid"; //jgPid
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";
    public static final String VERSION = "RiverSDK.Version";
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
    public static final String STORE = "RiverSDK.Store";
    public static final String DEEP_LINK = "RiverSDK.DeepLink";
    public static final String SLD = "RiverSDK.SLD";
    public static final String TLD = "RiverSDK.TLD";
    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";
    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";
    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";
    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";
    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";
    public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";
}
