/*
 * Holds process-wide call state as static flags, keeps the contact shown with a call, and sets up
 * the contact store on creation. dialNumber first checks BootService registration, the number and
 * the echo-cancel flag. It then waits 300 ms, hands the number to BootService, enters call audio
 * mode and asks IncomingCall_activity to connect. A connect result of 1, or any value not handled
 * by its own case, goes on to send the number. A send result of 1 saves the number in preferences
 * and opens HoldCall_activity. ContactHandler fills contactName and contactPhoto before it calls
 * dialNumber.
 */
package com.taltevio.mobilepstn.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.activities.IncomingCall_activity;
import com.taltevio.mobilepstn.contacts.DialPadRightFragment;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.mobilepstn.utils.ToastHelper;

public class MyApplication extends Application {
    public static boolean callInProgress = false;
    public static Context appContext;

    public static boolean muted;

    public static boolean ringing;

    public static boolean recording = false;

    public static boolean vibrating = false;

    /** 通话记录有变化，切换到通话记录页时刷新 */
    public static boolean callLogChanged = false;

    /** 通话备忘有变化，切换到备忘页时刷新 */
    public static boolean memoChanged = false;

    public static boolean contactTabOpened = false;

    private static ContactInfo callInfo;

    private static ContactInfo pendingCallInfo;

    public static ContactInfo getCallInfo() {
        return callInfo;
    }

    public static void setCallInfo(ContactInfo callInfo) {
        MyApplication.callInfo = callInfo;
    }

    public static void setPendingCallInfo(ContactInfo pendingCallInfo) {
        MyApplication.pendingCallInfo = pendingCallInfo;
    }

    /**
     * ContactHandler writes this for numbers found in the contact store. It is left unchanged when
     * a number is dialled without a match.
     */
    String contactName = "";

    byte[] contactPhoto = null;

    public SharedPreferences recentPrefs;

    public SharedPreferences.Editor prefsEditor;

    public EntryStore contactManager;

    public Handler importHandler,

    lookupHandler, dialHandler, callHandler, statusHandler,
            timerHandler, networkHandler;

    public static boolean autoConnect = true;

    public static boolean dialing = false;// 拨号成功并跳转到通话界面时置为true

    public PinyinConverter phoneUtils = new PinyinConverter();

    /**
     * Created with this instance, so the messages it handles call back into this object's
     * dialNumber.
     */
    public Handler messageHandler = new ContactHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        dialing = false;
        appContext = getApplicationContext();
        // ContactHandler's 1002 path reads contactManager, so it relies on onCreate having run.
        contactManager = EntryStore.getInstance(getApplicationContext());
    }

    /**
     * 检查base连接和线路状态后拨打号码，成功时跳转到HoldCall_activity
     */
    public final void dialNumber(String number, Context context, String name,
                                 byte[] photo, int contactId) {
        // The reset runs before any check, so even a dial that is refused below clears BootService
        // state.
        BootService.resetAllState();

        // Only a registerStatus of exactly 1 lets the dial go on.
        if (BootService.registerStatus != 1) {
            ToastHelper.show(context, "未连接base，无法建立通话，请检查网络!");
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so both are refused here.
        if (TextUtils.isEmpty(number)) {
            ToastHelper.show(context, "拨叫号码不能为空，请输入");
            return;
        }
        if (BootService.echoCancelEnabled) {
            ToastHelper.show(context, "线路忙，请稍后再拨");
            return;
        }

        // 拨号前稍作延时
        try {
                // Blocks the calling thread for 300 ms. An interrupt only prints the trace and the
                // dial goes on.
                Thread.sleep(300);
                } catch (InterruptedException e) {
                e.printStackTrace();
        }

        // The number is stored and the flag raised before connecting, so BootService already sees
        // the pending call.
        BootService.pendingStrA = number;
        BootService.pendingStrB = number;
        BootService.pendingFlag = true;

        // 进入音频通话模式
        BootService.enterCallAudioMode();
        int iRet = IncomingCall_activity.connectCall();
        int sipResp;
        // 返回值不为1时恢复音频状态
        if (iRet != 1) {
            BootService.restoreAudioMode();
            BootService.audioOutState = 1;
            BootService.audioEncState = 1;
            BootService.audioDecState = 1;
        }

        // Result 1 and any unlisted value, such as 2 or 3, fall to default and send the number.
        // For example, iRet 1 leads to sendPhoneNumber, while iRet -2 only shows a toast, with
        // audio already restored.
        switch (iRet) {
            default:
                sipResp = DialPadRightFragment.sendPhoneNumber(number);
                switch (sipResp) {
                    case 1:// 跳转到HoldCall_activity
                        dialing = true;
                        ClickGuard.isRepeatFlag(true);
                        DialPadRightFragment.clearDigits();
                        // commit writes synchronously, so "recentlyNum" is saved before the
                        // activity starts.
                        recentPrefs = getSharedPreferences("RecentlyNumber",
                                Context.MODE_PRIVATE);
                        prefsEditor = recentPrefs.edit();
                        prefsEditor.putString("recentlyNum", number);
                        prefsEditor.commit();

                        Intent intent4 = new Intent(context,
                                HoldCall_activity.class);
                        intent4.putExtra("isdialing", true);
                        intent4.putExtra("phone_number", number);
                        intent4.putExtra("name", name);
                        // The photo and contactId extras are added only when present. A null photo
                        // or an id of -1 therefore reaches HoldCall_activity as a missing extra.
                        if (photo != null) {
                            intent4.putExtra("photo", photo);
                        }
                        if (contactId != -1) {
                            intent4.putExtra("contactId", contactId);
                        }
                        // startActivity is called on the Application, not an Activity, so Android
                        // requires FLAG_ACTIVITY_NEW_TASK.
                        intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent4);
                        HoldCall_activity.callInProgress = true;
                        Log.i("lss", "跳转到HoldCall_activity");
                        break;
                    case -1:
                        IncomingCall_activity.resetLineState();
                        // A duration of 0 is the value of Toast.LENGTH_SHORT.
                        Toast.makeText(context, "当前网络异常或正在通话，不能建立新通话！", 0).show();

                        break;

                    default:
                        break;
                }
                break;
            case -5:
                Toast.makeText(context, "呼叫失败，请稍后再拨...", 0).show();
                break;
            case -4:
                Toast.makeText(context, "创建流设备失败,无法进行通话,请检查网络!", 0)
                        .show();
                break;
            case -3:
                Toast.makeText(context, "未知错误，不能建立新通话", 0).show();
                break;
            case -2:
                Toast.makeText(context, "正在通话中，不能建立新通话", 0).show();
                break;
            case -1:
                Toast.makeText(context, "未连接base，无法建立通话，请检查网络!",
                        Toast.LENGTH_SHORT).show();
                // Only the -1 result restarts BootService; the other failures just show a toast.
                startService(new Intent(context,
                        com.taltevio.mobilepstn.service.BootService.class));
                break;
            case 4:
                Toast.makeText(context, "线路忙，请稍后再拨!", 0).show();
                break;
            case 5:
                Toast.makeText(context, "未插电话线", 0).show();
                break;
        }

    }

}
