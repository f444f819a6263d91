/*
 * Applies contact-list updates on the thread that created this Handler, switching on msg.what. The
 * cases are: 1 merges a new or edited contact, 2 merges an imported batch, 3 shows the loaded
 * list, 4 selects a given contact, 5 removes a deleted row, and 6 shows a wait dialog while data
 * is not yet loaded. Every case reads and rewrites the fragment's package-visible state directly:
 * the contacts and allContacts lists, selectedIndex, adapter, listView and search box. Several
 * cases sort the list, fetch photos from contactManager for a window of rows, refresh the adapter,
 * move the selection, and post the chosen contact to the application's statusHandler as what 1, or
 * what 2 when nothing is left.
 */
package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltevio.mobilepstn.activities.ModifyActivity;
import com.taltevio.mobilepstn.adapter.ContactsAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no state of its own; each message works on the fields of the fragment passed to the
 * constructor.
 */
final class ContactHandler extends Handler {

    final ContactLeftFragment fragment;

    ContactHandler(ContactLeftFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Messages are handled one at a time on this Handler's Looper, so the cases never interleave;
     * a what value outside 1 to 6 only logs.
     */
    public final void handleMessage(Message msg) {
        Logger.info("dfp", "联系人中" + MyApplication.ringing);
        
        switch (msg.what) {
	        case 1: {
	            // msg.obj must be a Map holding "contact" (a ContactInfo), "positionSet" (a Set of
	            // Integer ids, read only on the edit path) and "isOpenProgram" (a Boolean, read
	            // only on the new-contact path).
	            Map map = (Map) msg.obj;
	            ContactInfo contact = (ContactInfo) map.get("contact");
	            // arg1 matching the contact id means the contact was edited, otherwise it is new
	            if (msg.arg1 == contact.getId()) {
	                Logger.info("lsl", " shan chu qian clist.size() = " + this.fragment.contacts.size());
	                Set positionSet = (Set) map.get("positionSet");
	                Logger.info("lsl", "positionSet = " + positionSet.size());
	                // Removes through the Iterator so the outer loop can keep walking without a
	                // ConcurrentModificationException. The inner break only leaves the id loop, so
	                // every row whose id is in positionSet is dropped: ids {4, 9} remove both rows
	                // before the edited contact is added back.
	                Iterator it = this.fragment.contacts.iterator();
	                while (it.hasNext()) {
	                    ContactInfo item = (ContactInfo) it.next();
	                    for (Integer removedId : (Set<Integer>) positionSet) {
	                        int value = removedId;
	                        if (value == item.getId()) {
	                            it.remove();
	                            Logger.info("lsl", " shan chu hou clist.size() = " + this.fragment.contacts.size());
	                            Logger.info("lsl", "id = " + value);
	                            break;
	                        }
	                    }
	                }
	                // The static set on ModifyActivity is emptied once the old rows are gone, so
	                // ids from this edit do not carry into the next one.
	                ModifyActivity.positionSet.clear();
	                this.fragment.contacts.add(contact);
	                Logger.info("lsl", "从编辑联系人来的");
	            } else {
	                // A new contact is appended only when isOpenProgram is true; otherwise the
	                // list is left unchanged and the scan below looks for the id in it as it
	                // stands.
	                if ((Boolean) map.get("isOpenProgram")) {
	                    this.fragment.contacts.add(contact);
	                    Logger.info("lsl", "程序开启的时候新建的联系人");
	                }
	                Logger.info("lsl", "从新建联系人来的");
	            }
	            // From here on, contacts and allContacts are the same list object, so the sort and
	            // later changes apply to both.
	            this.fragment.allContacts = this.fragment.contacts;
	            ContactLeftFragment.sortContacts(this.fragment.contacts);
	            Logger.info("lsl", " 显示修改 clist.size() = " + this.fragment.contacts.size());
	            if (this.fragment.contacts != null && contact != null && this.fragment.contacts.size() != 0) {
	                // The scan runs after sorting because the contact's row has moved. The break
	                // at its end stops at the first id match. If no row matches, nothing is
	                // refreshed or posted.
	                for (int i = 0; i < this.fragment.contacts.size(); i++) {
	                    System.out.println("lian xi ren de id = " + this.fragment.contacts.get(i).getId());
	                    if (contact.getId() == this.fragment.contacts.get(i).getId()) {
	                        this.fragment.selectedIndex = this.fragment.contacts.indexOf(this.fragment.contacts.get(i));
	                        System.out.println("handler....if.... index =" + this.fragment.selectedIndex);
	                        Logger.debug("lss", " cadapter = " + String.valueOf(this.fragment.adapter));
	                        // Builds the adapter from the application context only if the list has
	                        // never had one.
	                        if (this.fragment.adapter == null) {
	                            this.fragment.adapter = new ContactsAdapter(MyApplication.appContext, this.fragment.contacts);
	                        }
	                        // Lists of 40 rows or fewer get every photo. Larger lists get a window
	                        // of up to 41 rows around selectedIndex: with 100 rows, index 50 loads
	                        // 30..70, index 10 loads 0..30 and index 90 loads 70..99.
	                        if (this.fragment.contacts.size() < 41) {
	                            for (int j = 0; j < this.fragment.contacts.size(); j++) {
	                                byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
	                                this.fragment.contacts.get(j).setPhoto(photo);
	                            }
	                        } else {
	                            if ((this.fragment.selectedIndex - 20) > 0) {
	                                if (this.fragment.contacts.size() > (this.fragment.selectedIndex + 20)) {
	                                    for (int j = this.fragment.selectedIndex - 20; j <= this.fragment.selectedIndex + 20; j++) {
	                                        byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
	                                        this.fragment.contacts.get(j).setPhoto(photo);
	                                    }
	                                } else {
	                                    for (int j = this.fragment.selectedIndex - 20; j < this.fragment.contacts.size(); j++) {
	                                        byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
	                                        this.fragment.contacts.get(j).setPhoto(photo);
	                                    }
	                                }
	                            } else if (this.fragment.contacts.size() <= (this.fragment.selectedIndex + 20)) {
	                                for (int j = 0; j < this.fragment.contacts.size(); j++) {
	                                    byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
	                                    this.fragment.contacts.get(j).setPhoto(photo);
	                                }
	                            } else {
	                                for (int j = 0; j <= this.fragment.selectedIndex + 20; j++) {
	                                    byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
	                                    this.fragment.contacts.get(j).setPhoto(photo);
	                                }
	                            }
	                            // Only the large-list path posts selectedIndex to the fragment's
	                            // messageHandler, as the what value of an empty message.
	                            this.fragment.messageHandler.sendEmptyMessage(this.fragment.selectedIndex);
	                        }
	                        Logger.info("lsl", "添加联系人后得 头像刷新 index = " + this.fragment.selectedIndex);
	                        this.fragment.adapter.notifyDataSetChanged();
	                        this.fragment.listView.setSelection(this.fragment.selectedIndex);
	                        this.fragment.adapter.setFocusedPosition(this.fragment.selectedIndex);
	                        // statusHandler receives what 1 with the saved contact as obj and its
	                        // sorted row as arg1; Message.obtain takes the message from the shared
	                        // pool.
	                        Handler localStatusHandler = this.fragment.app.statusHandler;
	                        Message localMessage = Message.obtain();
	                        localMessage.what = 1;
	                        localMessage.obj = this.fragment.contacts.get(this.fragment.selectedIndex);
	                        localMessage.arg1 = this.fragment.selectedIndex;
	                        localStatusHandler.sendMessage(localMessage);
	                        // Leaves the id scan; the break after the scan then leaves the switch.
	                        break;
	                    }
	                }
	            }
	            break;
	        }

            case 2:
                // Case 2 resets the selection, then appends msg.obj, a list of imported contacts,
                // to allContacts and points contacts at that same list.
                this.fragment.selectedIndex = 0;
                if(this.fragment.contacts != null){
	                List<ContactInfo> plist = (List<ContactInfo>) msg.obj;
	                if(plist != null){
		                this.fragment.allContacts.addAll(plist);
		                this.fragment.contacts = this.fragment.allContacts;
		                // addAll has already copied the references, so clearing the sender's list
		                // does not shrink the merged one.
		                plist.clear();
	                }
                }
	            	
                if ((this.fragment.contacts != null) && (this.fragment.contacts.size() > 0)) {
                	// Without an adapter, the merged data is kept but nothing is sorted, refreshed
                	// or selected.
                	if (this.fragment.adapter != null) {
                      ContactLeftFragment.sortContacts(this.fragment.contacts);
                      this.fragment.allContacts = this.fragment.contacts;
                      Logger.debug("lsl", "导入完成后的clist.size() = " + this.fragment.contacts.size());
                      if(this.fragment.listView != null){
	                      
	                      // This window centres on the first visible row rather than on a
	                      // selection, with the same bounds as the other cases: first row 5 in a
	                      // 100-row list loads 0..25.
	                      int firstPosition = this.fragment.listView.getFirstVisiblePosition();
	                     
			          	if(this.fragment.contacts.size() < 41){
			          		for(int i = 0; i < this.fragment.contacts.size(); i++){
			          			byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			              		this.fragment.contacts.get(i).setPhoto(photo);
			              	}
			          	}else{
			          		if((firstPosition - 20) > 0){
			          			if(this.fragment.contacts.size() > (firstPosition + 20)){
			          				for(int i = firstPosition - 20; i <= firstPosition + 20; i++){
			  		            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			  		            		this.fragment.contacts.get(i).setPhoto(photo);
			  		            	}
			          			}else{
			          				for(int i = firstPosition - 20; i < this.fragment.contacts.size(); i++){
			  		            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			  		            		this.fragment.contacts.get(i).setPhoto(photo);
			  		            	}
			          			}
			          		}else{
			          			if(this.fragment.contacts.size() > (firstPosition + 20)){
			          				for(int i = 0; i <= firstPosition + 20; i++){
			  		            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			  		            		this.fragment.contacts.get(i).setPhoto(photo);
			  		            	}
			          			}else{
			          				for(int i = 0; i < this.fragment.contacts.size(); i++){
			  		            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			  		            		this.fragment.contacts.get(i).setPhoto(photo);
			  		            	}
			          			}
			          		}
			          		this.fragment.messageHandler.sendEmptyMessage(firstPosition);
			          	}
	                      this.fragment.adapter.notifyDataSetChanged();
	                      Logger.debug("lsl", "导入之后的刷新数据");
	                      Handler localStatusHandler = this.fragment.app.statusHandler;

                      // Focus goes back to row 0, and its contact is posted as what 1 without an
                      // arg1.
                      if (this.fragment.contacts.size() > 0) {
                        this.fragment.adapter.setFocusedPosition(0);
                        this.fragment.listView.setSelection(0);

                        Message localMessage = Message.obtain();
                        localMessage.what = 1;
                        localMessage.obj = this.fragment.contacts.get(0);
                        localStatusHandler.sendMessage(localMessage);
                      } else {
                        localStatusHandler.sendEmptyMessage(2);
                      }
                      if(this.fragment.searchEdit != null && !TextUtils.isEmpty(this.fragment.searchEdit.getText())){
                  		this.fragment.searchEdit.setText("");
                      }
                    
                      }
                  }
              }
              
              break;


            case 3:
                
                // Case 3 with a null or empty list only sends what 2 to statusHandler.
                if ((this.fragment.contacts == null) || (this.fragment.contacts.size() <= 0))
                {
                  this.fragment.app.statusHandler.sendEmptyMessage(2);
                } else {
                  ContactLeftFragment.sortContacts(this.fragment.contacts);
                  if (this.fragment.adapter == null)
                    this.fragment.adapter = new ContactsAdapter(this.fragment.context, this.fragment.contacts);
                  // Selection starts at row 0 here, so only rows 0..19 get photos; a list of 12
                  // loads all 12.
                  if (this.fragment.contacts.size() > 20) {
                    for(int i = 0; i < 20; i++){
                	  byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
                	  this.fragment.contacts.get(i).setPhoto(photo);
                    }
                  } else {
                    for(int i = 0; i < this.fragment.contacts.size(); i++){
                	  byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
                	  this.fragment.contacts.get(i).setPhoto(photo);
                    }
                  }
                  this.fragment.adapter.notifyDataSetChanged();
                  this.fragment.adapter.setFocusedPosition(0);
                  this.fragment.listView.setSelection(0);

                  Handler localStatusHandler = this.fragment.app.statusHandler;
                  Message localMessage = Message.obtain();
                  localMessage.what = 1;
                  localMessage.obj = this.fragment.contacts.get(0);
                  localStatusHandler.sendMessage(localMessage);
                }
                
            
                break;

            case 4:
            	// Case 4: msg.obj is the contact to select. A null contact still goes through the
            	// sort and search reset, then returns at the check below.
            	ContactInfo contact = (ContactInfo)msg.obj;
	            	// The sort runs on the list held before contacts is switched to allContacts on
	            	// the next line.
	            	ContactLeftFragment.sortContacts(this.fragment.contacts);
	                this.fragment.contacts = this.fragment.allContacts;
	                if(this.fragment.searchEdit != null && !TextUtils.isEmpty(this.fragment.searchEdit.getText())){
	            		this.fragment.searchEdit.setText("");
	                }
                	if (this.fragment.contacts != null) {
                		  // This return leaves handleMessage, skipping the selection and the
                		  // status message.
                		  if(contact == null || this.fragment.contacts.size() == 0)    return;
                		  for(int i = 0; i < this.fragment.contacts.size(); i++) {
                			  System.out.println("从通话记录查看联系人 id = " + this.fragment.contacts.get(i).getId());
                			  if (contact.getId() == this.fragment.contacts.get(i).getId()) {
                				  this.fragment.selectedIndex = this.fragment.contacts.indexOf(this.fragment.contacts.get(i));
                				  System.out.println("通话记录 handler....if.... index =" + this.fragment.selectedIndex);
                				  
                				  // Uses the same photo window as case 1, centred on the matched
                				  // row.
                				  if(this.fragment.contacts.size() < 41){
                				  	for(int j = 0; j < this.fragment.contacts.size(); j++){
			              				byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
			                    		this.fragment.contacts.get(j).setPhoto(photo);
			                    	}
                				  }else{
			                    	if((this.fragment.selectedIndex - 20) > 0){
			                    		if(this.fragment.contacts.size() > (this.fragment.selectedIndex + 20)){
			                    			for(int j = this.fragment.selectedIndex - 20; j <= this.fragment.selectedIndex + 20; j++){
							            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
							            		this.fragment.contacts.get(j).setPhoto(photo);
							            	}
			                    		}else{
			                    			for(int j = this.fragment.selectedIndex - 20; j < this.fragment.contacts.size(); j++){
							            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
							            		this.fragment.contacts.get(j).setPhoto(photo);
							            	}
			                    		}
			                    	}else{
			                    		if(this.fragment.contacts.size() > (this.fragment.selectedIndex + 20)){
			                    			for(int j = 0; j <= this.fragment.selectedIndex + 20; j++){
							            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
							            		this.fragment.contacts.get(j).setPhoto(photo);
							            	}
			                    		}else{
			                    			for(int j = 0; j < this.fragment.contacts.size(); j++){
							            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(j).getId());
						            		this.fragment.contacts.get(j).setPhoto(photo);
							            	}
			                    		}
			                    	}
			                    	this.fragment.messageHandler.sendEmptyMessage(this.fragment.selectedIndex);
                				  }
			              		this.fragment.adapter.setFocusedPosition(this.fragment.selectedIndex);
			              		this.fragment.listView.setSelection(this.fragment.selectedIndex);
			              		this.fragment.adapter.notifyDataSetChanged();
			              		
			              		Handler localStatusHandler = this.fragment.app.statusHandler;
				                Message localMessage = Message.obtain();
				                localMessage.what = 1;
				                localMessage.arg1 = this.fragment.selectedIndex;
				                localMessage.obj = this.fragment.contacts.get(this.fragment.selectedIndex);
				                localStatusHandler.sendMessage(localMessage);

				                // selectedIndex is reset to 0 only after the message has copied it
				                // into arg1 and taken its contact.
				                this.fragment.selectedIndex = 0;
                				  break;
                			  }
                		  }
                      
                }
                
                break;
            case 5:
            	// Case 5: arg1 is the row in contacts, and obj is the deleted contact, whose id
            	// locates its entry in allContacts.
            	int position = msg.arg1;
	            ContactInfo deletedContact = (ContactInfo)msg.obj;
	            int deletedId = deletedContact.getId();
	            // position is an int, so List.remove(int) is chosen and removes by index. A
	            // position out of range throws IndexOutOfBoundsException.
	            this.fragment.contacts.remove(position);
	            // Only the first allContacts entry with the deleted id is removed; the iterator
	            // allows removal during the loop.
	            for(Iterator it = this.fragment.allContacts.iterator();it.hasNext();){
		        	ContactInfo item = (ContactInfo) it.next();
		        	if(deletedId == item.getId()){
		        		it.remove();
		        		break;
		        	}
		        }
	            Logger.info("lsl", "删除后的clist.size = " + this.fragment.contacts.size());
	            Logger.info("lsl", " 被删除的position  = " + position);
	            
	            // When rows remain, row 0 is focused and shown through notifyContactSelected after the sort.
	            if (this.fragment.contacts.size() > 0) {
	            	// The photo is fetched for whichever contact sits at row 0 before the sort
	            	// runs.
	            	byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(0).getId());
		    		this.fragment.contacts.get(0).setPhoto(photo);
		    		ContactLeftFragment.sortContacts(this.fragment.contacts);
	                this.fragment.adapter.notifyDataSetChanged();
	                this.fragment.adapter.setFocusedPosition(0);
	                this.fragment.listView.setSelection(0);
	                this.fragment.notifyContactSelected(this.fragment.contacts.get(0));
	            } else {
	    			
	    		  this.fragment.adapter.notifyDataSetChanged();
	              // With no rows left, statusHandler gets what 2 and any search text is cleared.
	              this.fragment.app.statusHandler.sendEmptyMessage(2);
	              if(this.fragment.searchEdit != null && !TextUtils.isEmpty(this.fragment.searchEdit.getText())){
	            		this.fragment.searchEdit.setText("");
	              }
	            }

            	break;
	            case 6:
	        		// Case 6 shows the wait dialog only while dataLoaded is false; ContactLoadTask
	        		// cancels fragment.dialog when loading ends.
	        		if(!this.fragment.dataLoaded){
	        			this.fragment.dialog = new Dialog(this.fragment.context,R.style.myDialog);
	        			View view = View.inflate(this.fragment.context, R.layout.shareforwait, null);
	        			this.fragment.dialog.setContentView(view);
	        			this.fragment.dialog.setCanceledOnTouchOutside(false);
	        			this.fragment.dialog.show();
	        			// The window is adjusted after show(): centred horizontally, a fixed width
	        			// of 428 pixels and a height that wraps the layout. setAttributes applies
	        			// the changed params to the visible window.
	        			Window window = this.fragment.dialog.getWindow();
	        			window.setGravity(Gravity.CENTER_HORIZONTAL);
	        			WindowManager.LayoutParams windowParams = window.getAttributes();
	        			windowParams.width=428;
	        			windowParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        			
	        			window.setAttributes(windowParams);
	        		}
	        		break;	
	        		
        }
        
    }
}
