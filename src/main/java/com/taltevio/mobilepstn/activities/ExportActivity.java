/*
 * Imports contacts from a vCard file into EntryStore: export reads contacts.vcf from the external
 * storage root and inserts each parsed contact in turn. readContactsFromVcf walks the file line by
 * line, opens a new ContactInfo on each FN line and fills it from the lines that follow until the
 * next FN. Property values are taken after the first colon, and most are decoded as UTF-8 with
 * DecoderUtil.decodeQ. contactSaver is set in onCreate, so export can run only after the activity
 * is created.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import org.apache.james.mime4j.codec.DecoderUtil;

import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.padmobilepstn.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ExportActivity extends Activity {

	EntryStore contactSaver;

	/**
	 * Inserts the parsed contacts in file order; a missing or unreadable file yields an empty
	 * list, so nothing is inserted.
	 */
	public void export(View v) {
		List<ContactInfo> contacts = readContactsFromVcf();
		for (int i = 0; i < contacts.size(); i++) {
			contactSaver.insertEntry(contacts.get(i));
		}
	}

	private static List<ContactInfo> readContactsFromVcf() {
		BufferedReader br = null;
		// vcf文件
		File file = new File(Environment.getExternalStorageDirectory(),
				"contacts.vcf");
		ArrayList<PhoneEntry> phones = null;
		ArrayList<LabeledValue> emails = null;
		ArrayList<Address> addresses = null;
		// i indexes the contact opened by the latest FN line; phones, emails and addresses hold
		// the lists created for it, and base64 gathers its photo text.
		int i = -1;
		String base64 = "";

		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		try {
			// 使用字符缓冲区读取VcfFile文件
			br = new BufferedReader(new FileReader(file));
			String line = null;

			while ((line = br.readLine()) != null) {
				if (line.startsWith("FN")) {
					// Everything after the first colon is the value, so parameters before it, such
					// as a charset, are dropped.
					String name = line.substring(line.indexOf(":") + 1);
					name = DecoderUtil.decodeQ(name, "UTF-8");
					ContactInfo contact = new ContactInfo();
					phones = new ArrayList<PhoneEntry>();
					emails = new ArrayList<LabeledValue>();
					addresses = new ArrayList<Address>();
					contact.setPhoneNumbers(phones);
					contact.setLabeledValues(emails);
					contact.setCallLogs(addresses);
					contact.setName(name);
					contacts.add(contact);
					i++;
				} else if (line.startsWith("NICKNAME")) {
					String nickname = line.substring(line.indexOf(":") + 1);
					nickname = DecoderUtil.decodeQ(nickname, "UTF-8");
					// NICKNAME is stored through setPinyin, and X-ENGLISHNAME below through
					// setNumber.
					contacts.get(i).setPinyin(nickname);
				} else if(line.startsWith("X-ENGLISHNAME")){
					String xName = line.substring(line.indexOf(":")+1);
					xName = DecoderUtil.decodeQ(xName, "UTF-8");
					contacts.get(i).setNumber(xName);
				} else if (line.startsWith("TEL")) {
					int colonIndex = line.indexOf(":");
					if (line.contains("=")) {
						int markIndex = line.indexOf("=");
						String number = line.substring(colonIndex + 1);
						// The type is the text between the first '=' and the first colon:
						// TEL;TYPE=CELL:12345 gives CELL and type 2. A TEL line with no '=' is
						// skipped, and an unlisted type still adds the entry without calling
						// setType.
						String type = line.substring(markIndex + 1,
								colonIndex);
						number = DecoderUtil.decodeQ(number, "UTF-8");
						PhoneEntry entry = new PhoneEntry();
						entry.setNumber(number);
						if (type.equals("HOME")) {
							entry.setType(1);
						} else if (type.equals("CELL")) {
							entry.setType(2);
						} else if (type.equals("WORK")) {
							entry.setType(3);
						} else if (type.equals("WORK,FAX")) {
							entry.setType(4);
						} else if (type.equals("HOME,FAX")) {
							entry.setType(5);
						}else if (type.equals("CAR")) {
							entry.setType(7);
						}
						phones.add(entry);
					}
				} else if (line.startsWith("EMAIL")) {
					int colonIndex = line.indexOf(":");
					if (line.contains("=")) {
						int markIndex = line.indexOf("=");
						String email = line.substring(colonIndex + 1);
						// Parsed the same way as TEL, so EMAIL;TYPE=INTERNET gives type 3; lines
						// without '=' are skipped.
						String type = line.substring(markIndex + 1,
								colonIndex);
						email = DecoderUtil.decodeQ(email, "UTF-8");
						LabeledValue value = new LabeledValue();
						value.setNumber(email);
						if (type.equals("HOME")) {
							value.setType(1);
						} else if (type.equals("WORK")) {
							value.setType(2);
						} else if (type.equals("INTERNET")) {
							value.setType(3);
						}else if(type.equals("CELL")){
							value.setType(4);
						}
						emails.add(value);
					}
				} else if (line.startsWith("ADR")) {
					int colonIndex = line.indexOf(":");
					Address address;
					String value = line.substring(colonIndex + 1,
							line.length());
					value = DecoderUtil.decodeQ(value, "UTF-8");
					// The fields in vCard order: post office box; extended; street; locality; region;
					// postal code; country. The -1 keeps trailing empty fields.
					String[] values = value.split(";", -1);
					address = new Address();
					// Only the first four fields are kept; region, postal code and country are not
					// stored.
					address.setPobox(values[0]);
					address.setExtended(values[1]);
					address.setStreet(values[2]);
					address.setCity(values[3]);
					if(line.contains("TYPE")){
						int typePosition = line .indexOf("TYPE");
						// Takes the 11 characters starting at TYPE, which fits TYPE=PARCEL
						// exactly. Later checks overwrite earlier ones, so a window holding both
						// HOME and WORK gives type 2.
						String type = line.substring(typePosition, typePosition + 11);
						if(type.contains("HOME")){
							address.setType(1);
						}
						if(type.contains("WORK")){
							address.setType(2);
						}
						if(type.contains("PARCEL")){
							address.setType(3);
						}
					}
					addresses.add(address);
				} else if(line.startsWith("NOTE")){
					String notes = line.substring(line.indexOf(":")+1);
					notes = DecoderUtil.decodeQ(notes, "UTF-8");
					contacts.get(i).setNotes(notes);
				} else if(line.startsWith("ORG")){
					String organization = line.substring(line.indexOf(":")+1);
					organization = DecoderUtil.decodeQ(organization, "UTF-8");
					contacts.get(i).setOrganization(organization);
				} else if(line.startsWith("URL")){
					String nickName = line.substring(line.indexOf(":")+1);
					// The URL value is stored through setNickname and is not decoded.
					contacts.get(i).setNickname(nickName);
				} else if(line.startsWith("PHOTO")){
					String photo = line.substring(line.indexOf(":")+1);
					base64 = base64 + photo;
				} else if(line.startsWith(" ")){
					// A line starting with a space continues the previous one; its leading space
					// is dropped and the rest is appended to base64, whatever property it
					// continues.
					line = line.substring(1);
					base64 = base64 + line;
				} else if(line.startsWith("END")){
					// A card without PHOTO keeps no photo: decoding "" gives byte[0], which
					// ContactDao cannot key.
					if (base64.length() > 0) {
						byte[] bytes = DecoderUtil.decodeBase64(base64);
						contacts.get(i).setPhoto(bytes);
					}
					// 每个联系人的头像数据单独累积
					base64 = "";
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			// On a read error the contacts parsed so far are still returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return contacts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export);
		contactSaver = EntryStore.getInstance(this);
	}
}
