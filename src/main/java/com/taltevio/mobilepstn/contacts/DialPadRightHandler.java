package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.TalkbackHandsetAdapter;

/**
 * Shows dial results. Codes 2 to 5 only show a toast. Codes 10 to 13 come from the poll thread and
 * hide the progress bar of the handset at dialPosition, then 11 to 13 also show a toast.
 */
final class DialPadRightHandler extends Handler {
    final DialPadRightFragment fragment;

    DialPadRightHandler(DialPadRightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2:
                Toast.makeText(fragment.context, "设备信息错误", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(fragment.context, "子机不在线", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(fragment.context, "线路忙", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(fragment.context, "未插电话线", Toast.LENGTH_SHORT).show();
                break;
            case 10://发送成功
                // dialPosition is the clicked row position set by the item click listener, so it must
                // be a valid index into progressBars; its slot is empty while that row is scrolled away.
                if (TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition) != null)
                    TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition).setVisibility(View.GONE);
                break;
            case 11://不在线
                if (TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition) != null)
                    TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition).setVisibility(View.GONE);
                Toast.makeText(fragment.context, "所选择的子机不在线", Toast.LENGTH_SHORT).show();
                break;
            case 12://线路忙
                if (TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition) != null)
                    TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition).setVisibility(View.GONE);
                Toast.makeText(fragment.context, "线路忙", Toast.LENGTH_SHORT).show();
                break;
            case 13://发送超时
                if (TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition) != null)
                    TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition).setVisibility(View.GONE);
                Toast.makeText(fragment.context, "所选择的子机不在线", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
