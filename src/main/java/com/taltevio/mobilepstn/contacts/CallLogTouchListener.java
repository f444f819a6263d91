/*
 * Gives pressed feedback on the look/save control. A press disables pager swiping, switches to the
 * focused background and turns the label red. Moves keep swiping off. Release or cancel turns
 * swiping back on and restores the normal background and grey label, with the background chosen by
 * isContact.
 */
package com.taltevio.mobilepstn.contacts;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.padmobilepstn.R;

final class CallLogTouchListener implements View.OnTouchListener {

	CallLogTouchListener(CallLogDetailFragment fragment) {
		owner = fragment;
	  }

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		 // Touches are ignored while the shown record has no number, or when the listener sits on
		 // any other view.
		 if ((!this.owner.hasNumber) || (view.getId() != R.id.calllog_lookorsave_contacts))
		 {
			  return false;
		 }
		    
		// Action 1 is ACTION_UP, and a cancelled press ends the same way. Pager swiping is turned
		// back on and normal colours are restored.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			MainActivity.viewPager.setSwipeEnabled(true);
			
			if (this.owner.isContact) {
				this.owner.saveContactButton
						.setBackgroundResource(R.drawable.look_contact_button_bg);
			} else {
				this.owner.saveContactButton
						.setBackgroundResource(R.drawable.save_contact_button_bg);
			}

			this.owner.lookSaveText.setTextColor(Color.parseColor("#464648"));
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MainActivity.viewPager.setSwipeEnabled(false);
			if (this.owner.isContact) {
				this.owner.saveContactButton
						.setBackgroundResource(R.drawable.look_contacts_button_focused);
			} else {
				this.owner.saveContactButton
						.setBackgroundResource(R.drawable.save_contacts_button_focused);
			}
			
			this.owner.lookSaveText.setTextColor(Color.parseColor("#FF0000"));
			
		}
		
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			MainActivity.viewPager.setSwipeEnabled(false);
		}
		
		// Returning false leaves the event to the view, so the click still reaches the fragment's
		// onClick.
		return false;
	}

	final CallLogDetailFragment owner;
}
