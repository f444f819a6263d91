/*
 * A Handler bound to the application that turns three message codes into actions. Code 111 shows a
 * toast with the count carried in the message. Code 1001 dials from a map that carries photo,
 * name, number and contactId. Code 1002 dials a bare number, first looking it up in the contact
 * store. Both dial paths write the name and photo into the application's fields and then call
 * dialNumber. The fields number, pendingNumber, contacts and contactId keep the last message's
 * values between messages.
 */
package com.taltevio.mobilepstn.application;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.ContactInfo;

import java.util.Map;

final class ContactHandler extends Handler {

        final MyApplication application;

        ContactHandler(MyApplication mainApplication) {
            application = mainApplication;
        }

        String number = "";

        String pendingNumber = "";

        Map contacts = null;

        int contactId = 0;

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 111:
                    Toast.makeText(application.getApplicationContext(),
                            "已导入" + message.obj + "个联系人", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1001:// 用消息中的联系人信息拨号
                    // The map must hold "photo" as byte[], "name" and "number" as String, and
                    // "contactId" as Integer. A missing contactId cannot be unboxed to int and
                    // throws NullPointerException.
                    contacts = (Map) message.obj;
                    application.contactPhoto = ((byte[]) contacts.get("photo"));
                    application.contactName = ((String) contacts.get("name"));
                    number = (String) contacts.get("number");
                    contactId = (Integer) contacts.get("contactId");
                    application.dialNumber(number, application,
                            application.contactName, application.contactPhoto,
                            contactId);
                    break;
                case 1002:
                    pendingNumber = (String) message.obj;
                    // Only numbers known to contactManager get a name, photo and id. Others dial
                    // with an empty name, a null photo and id -1, which dialNumber reads as having
                    // no photo or contactId extra.
                    if (application.contactManager.hasEntry(pendingNumber)) {
                        application.contactName = application.contactManager
                                .getEntryName(pendingNumber);
                        application.contactPhoto = application.contactManager
                                .getEntryDataByNumber(pendingNumber);
                        // The id comes from the entry found by the name, photo and number just
                        // read, so those two lookups must run first.
                        ContactInfo contactEntry = application.contactManager
                                .findEntry(application.contactName,
                                        application.contactPhoto,
                                        pendingNumber);
                        contactId = contactEntry.getId();
                        application.dialNumber(pendingNumber, application,
                                application.contactName,
                                application.contactPhoto, contactId);
                    } else {
                        application.dialNumber(pendingNumber, application, "",
                                null, -1);
                    }
                    break;
            }
        }

    }
