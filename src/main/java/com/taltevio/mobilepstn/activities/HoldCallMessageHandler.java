/*
 * Dispatches messages sent to a HoldCall_activity by their what code. Depending on the code it
 * flips the recording and mute icons, refreshes the memo image, shows toasts, stores a recording
 * segment, leaves the screen on a new incoming call, or hides a handset-transfer progress bar.
 * Each case works on fields of the held activity, and the recording cases also read static values
 * on BootService. Codes 8 and 11 and unknown codes change nothing, and the base
 * Handler.handleMessage runs after every code.
 */
package com.taltevio.mobilepstn.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.TransferHandsetAdapter;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

final class HoldCallMessageHandler extends Handler
{

    public final void handleMessage(Message message)
    {
        // Codes 4 and 5 switch the record icon between focused and normal. Codes 6 and 7 switch
        // the mute icon between normal and focused.
        switch (message.what)
        {
        case 5: // '\005'
            activity.recordIcon.setImageResource(R.drawable.sound_normal);
            break;

        case 4: // '\004'
            activity.recordIcon.setImageResource(R.drawable.sound_focused);
            break;

        case 7: // '\007'
            activity.muteIcon.setImageResource(R.drawable.mute_holo_focused);
            break;

        case 6: // '\006'
            activity.muteIcon.setImageResource(R.drawable.mute_holo_normal);
            break;

        case 9: // '\t'
            // cropMemoBitmap runs first so that savedBitmap holds its result. When that is null
            // nothing is shown; otherwise the bitmap is both displayed and painted onto the memo's
            // layer canvas at the origin with an identity matrix.
            activity.cropMemoBitmap();
            if (activity.savedBitmap != null)
            {
                activity.memoView.setImageBitmap(activity.savedBitmap);
                activity.memoView.layerCanvas.drawBitmap(activity.savedBitmap, new Matrix(), new Paint());
            }
            break;

        case 10: // '\n'
            // Unlike code 9, this only displays savedBitmap, without cropping it or painting it
            // into the layer canvas.
            activity.memoView.setImageBitmap(activity.savedBitmap);
            break;

        case 12: // '\f'
            activity.recordIcon.setImageResource(R.drawable.sound_normal);
            // The flag value 1 is Toast.LENGTH_LONG. Code 13 first stores a segment using the file
            // path and start time BootService holds, then resets the icon and shows its own long
            // toast.
            Toast.makeText(activity.context, "SD\u5361\u4E0D\u5B58\u5728", 1).show();
            break;

        case 13: // '\r'
            activity.recordStore.addSegment(activity.contactName, activity.photoBytes, activity.phoneNumber, BootService.recordFilePath, BootService.recordStartTime);
            activity.recordIcon.setImageResource(R.drawable.sound_normal);
            Toast.makeText(activity.context, "SD\u5361\u5DF2\u5B58\u6EE1", 1).show();
            break;

        case 14: // '\016'
            // Monitoring is cleared before leaving. When the screen was opened from the program,
            // the static returnToMain flag is set and MainActivity is started before this screen
            // finishes; otherwise the screen just finishes.
            activity.isMonitoring = false;
            Logger.debug("zs", (new StringBuilder(String.valueOf(activity.logTag))).append(" 收到新的来电 \uFF0C\uFF0C\uFF0C isOpenProgram =  ").append(activity.openedFromProgram).toString());
            if (activity.openedFromProgram)
            {
                HoldCall_activity.returnToMain = true;
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            }
            activity.finish();
            break;

        case 15: // '\017'
            activity.resetMemoView();
            break;

        case 16: // '\020'
            // saveCallAndClose runs before the bar is hidden. The value 8 passed to setVisibility
            // is View.GONE.
            activity.saveCallAndClose();
            // Codes 16, 17 and 18 all hide the selected handset's progress bar. selectedIndex must
            // be a valid index into progressBars; its slot is empty while that row is scrolled away.
            if (TransferHandsetAdapter.progressBars.get(HoldCall_activity.selectedIndex) != null)
                TransferHandsetAdapter.progressBars.get(HoldCall_activity.selectedIndex).setVisibility(8);
            break;

        case 17: // '\021'
            Toast.makeText(activity.context, "所选择的子机不在线", 0).show();
            if (TransferHandsetAdapter.progressBars.get(HoldCall_activity.selectedIndex) != null)
                TransferHandsetAdapter.progressBars.get(HoldCall_activity.selectedIndex).setVisibility(8);
            break;

        case 18: // '\022'
            Toast.makeText(activity.context, "所选择的子机不在线", 0).show();
            if (TransferHandsetAdapter.progressBars.get(HoldCall_activity.selectedIndex) != null)
                TransferHandsetAdapter.progressBars.get(HoldCall_activity.selectedIndex).setVisibility(8);
            break;

        case 8: // '\b'
        case 11: // '\013'
        default:
            break;
        }
        super.handleMessage(message);
    }

    HoldCallMessageHandler(HoldCall_activity holdcall_activity)
    {
        activity = holdcall_activity;
    }

    final HoldCall_activity activity;
}
