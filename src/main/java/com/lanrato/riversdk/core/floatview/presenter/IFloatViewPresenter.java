/*
 * Contract for the floating layer's logic. loadFunctionList delivers a FunctionInfo asynchronously
 * through its callback. That FunctionInfo is what onFunctionListLoaded, hasRedPoint and
 * onMenuClick take, and onMenuClick also receives the tapped MenuFunctionInfo. statisticClick
 * reports a click with its ext, function name and source.
 */
package com.lanrato.riversdk.core.floatview.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface IFloatViewPresenter {

    boolean onMenuClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo item);

    void statisticClick(Activity activity, String ext, String functionName, String documentSource);

    void loadFunctionList(Context context, ResultCallback<FunctionInfo> callback);

    boolean onFunctionListLoaded(Activity activity, FunctionInfo functionInfo);

    boolean hasRedPoint(FunctionInfo functionInfo);
}
