/*
 * Turns one row of a contacts data cursor into a display value and label. After construction the
 * caller passes the row's MIME type to parse. Each parse method compares that type with one
 * ContactsContract data kind and, only on a match, fills labelResId, value and label from that
 * kind's columns. getLabel joins the kind's string resource with the type label, and isNewEntry
 * drops empty rows and rows matching ones already collected. compareContacts orders rows by kind,
 * then by value. The cursor must still sit on the row while parse runs, since columns are read
 * then.
 */
package com.selvalix.android.flapps.apps.support;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.selvalix.android.flappsfull.R;

import java.util.ArrayList;
import java.util.List;

public class ContactRow {

	/**
	 * The order in which kinds are listed: compareContacts uses each label resource's index here
	 * as its rank, so organization sorts first and note last.
	 */
	private static List<Integer> sortOrder = new ArrayList<Integer>();
	static {
		sortOrder.add(R.string.app_contacts_main_organization);
		sortOrder.add(R.string.app_contacts_main_phone);
		sortOrder.add(R.string.app_contacts_main_email);
		sortOrder.add(R.string.app_contacts_main_im);
		sortOrder.add(R.string.app_contacts_main_sip);
		sortOrder.add(R.string.app_contacts_main_nickname);
		sortOrder.add(R.string.app_contacts_main_website);
		sortOrder.add(R.string.app_contacts_main_address);
		sortOrder.add(R.string.app_contacts_main_event);
		sortOrder.add(R.string.app_contacts_main_relation);
		sortOrder.add(R.string.app_contacts_main_note);
	}
	
	private Context context = null;
	private Cursor cursor = null;
	/**
	 * Stays -1 until a parse method recognises the type; isNewEntry rejects rows still at -1.
	 */
	private int labelResId = -1;
	private String value = null;
	private String label = null;
	
	/**
	 * The cursor is only held, not moved; whatever row it points at when parse runs is the row
	 * that gets read.
	 */
	public ContactRow(Context con, Cursor c) {
		context = con;
		cursor = c;
	}
	
	/**
	 * Both ranks come from one scan of sortOrder; a label not in the list keeps rank 0, the same
	 * as organization. Example: phone (index 1) against email (index 2) gives 1 - 2 = -1, so the
	 * phone row sorts first. Two phone rows compare by value with String.compareTo, which needs
	 * non-null values.
	 */
	public static int compareContacts(ContactRow o1, ContactRow o2) {
		
		int first = 0;
		int second = 0;
		for (int loop = 0; loop < sortOrder.size(); loop++) {
			int order = sortOrder.get(loop);
			if (order == o1.getLabelResId()) {
				first = loop;
			}
			if (order == o2.getLabelResId()) {
				second = loop;
			}
		}		
		if (first == second) {
			return o1.getValue().compareTo(o2.getValue());
		}
		return (first - second);
		
	}
	
	/**
	 * Compares value and full label joined by a semicolon, so the same number under a home and a
	 * work label counts as two different rows.
	 */
	public static boolean isSameValue(ContactRow cr1, ContactRow cr2) {
		
		if (cr1 == null) { return false; }
		if (cr2 == null) { return false; }

		String cr1Text = cr1.getValue() + ";" + cr1.getLabel();
		String cr2Text = cr2.getValue() + ";" + cr2.getLabel();
		return cr1Text.equals(cr2Text);
	}
	
	/**
	 * Returns -1 when the cursor has no column of that name, so no value is read.
	 */
	private int getIntColumn(String name) {
		int index = cursor.getColumnIndex(name);
		if (index != -1) {
			return cursor.getInt(index);
		}
		return -1;
	}
	
	/**
	 * Returns null when the column is missing, which the parsers treat like an empty field.
	 */
	private String getStringColumn(String name) {
		int index = cursor.getColumnIndex(name);
		if (index != -1) {
			return cursor.getString(index);
		}
		return null;
	}
	
	/**
	 * Parts are joined with commas, and the postal code is written only together with a city,
	 * followed by two spaces. Example: street S, postcode P, city C, no region, country N gives
	 * "S, P  C, N".
	 */
	private void parsePostalAddress(String type) {

		if (!type.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_address;
		
		String city = getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
		String country = getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
		String street = getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
		String postalCode = getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
		String region = getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
		getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
		
		StringBuilder ret = new StringBuilder();
		if (street != null) {
			ret.append(street);
		}
		if (city != null) {					
			if (ret.length() > 0) {
				ret.append(", ");
			}
			if (postalCode != null) {
				ret.append(postalCode);
				ret.append("  ");
			}
			ret.append(city);
		}
		if (region != null) {					
			if (ret.length() > 0) {
				ret.append(", ");
			}
			ret.append(region);
		}
		if (country != null) {					
			if (ret.length() > 0) {
				ret.append(", ");
			}
			ret.append(country);
		}
		// An address with none of the four parts gives an empty value, which isNewEntry then
		// rejects.
		value = ret.toString();
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.StructuredPostal.LABEL);
				break;
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
				label = context.getString(R.string.app_contacts_type_home);
				break;
			case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
				label = context.getString(R.string.app_contacts_type_work);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	private void parseEmail(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_email;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.Email.DATA);
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Email.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Email.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
				label = context.getString(R.string.app_contacts_type_home);
				break;
			case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
				label = context.getString(R.string.app_contacts_type_mobile);
				break;
			case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
				label = context.getString(R.string.app_contacts_type_work);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	private void parseEvent(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_event;
		
		// The start date is kept as the raw text stored in the column, without reformatting.
		value = getStringColumn(ContactsContract.CommonDataKinds.Event.START_DATE);
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Event.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
				label = context.getString(R.string.app_contacts_type_event_birthday);
				break;
			case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
				label = context.getString(R.string.app_contacts_type_event_anniversary);
				break;	
			case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Event.LABEL);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	/**
	 * The label is built in two steps. First the protocol names the service, a custom protocol
	 * uses its own name, and unknown protocols get the other string. Then a custom, home or work
	 * type is added after a comma. Example: Skype with the work type gives "Skype, " plus the work
	 * string, and getLabel puts the IM kind's string in front.
	 */
	private void parseIm(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_im;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.Im.DATA);

		int labelProto = getIntColumn(ContactsContract.CommonDataKinds.Im.PROTOCOL);
		switch (labelProto) {
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
				label = "AIM";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL);
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
				label = "Google Talk";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
				label = "ICQ";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
				label = "Jabber";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
				label = "MSN";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
				label = "NetMeeting";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
				label = "QQ";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
				label = "Skype";
				break;
			case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
				label = "Yahoo";
				break;				
			default:
				label = context.getString(R.string.app_contacts_type_other);
				break;
		}
		
		// Other IM types add nothing, so the label stays the service name alone.
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Im.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM:
				label += ", " + getStringColumn(ContactsContract.CommonDataKinds.Im.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Im.TYPE_HOME:
				label += ", " + context.getString(R.string.app_contacts_type_home);
				break;
			case ContactsContract.CommonDataKinds.Im.TYPE_WORK:
				label += ", " + context.getString(R.string.app_contacts_type_work);
				break;
			default:
				break;
		}
		
	}
	
	private void parseNickname(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_nickname;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.Nickname.DATA);

		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Nickname.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Nickname.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT:
				label = null;
				break;
			case ContactsContract.CommonDataKinds.Nickname.TYPE_INITIALS:
				label = context.getString(R.string.app_contacts_type_nickname_initials);
				break;
			case ContactsContract.CommonDataKinds.Nickname.TYPE_MAIDEN_NAME:
				label = context.getString(R.string.app_contacts_type_nickname_maiden);
				break;
			case ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME:
				label = context.getString(R.string.app_contacts_type_other);
				break;
			case ContactsContract.CommonDataKinds.Nickname.TYPE_SHORT_NAME:
				label = context.getString(R.string.app_contacts_type_nickname_short);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	private void parseNote(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_note;
		
		// Notes carry no type label, so getLabel returns only the note kind's string.
		value = getStringColumn(ContactsContract.CommonDataKinds.Note.NOTE);
		label = null;
		
	}
	
	/**
	 * A row with neither company nor title leaves labelResId at -1. Example: company C, department
	 * D and title T give "C (D), T". A department without a company is dropped, and a title alone
	 * becomes the value.
	 */
	private void parseOrganization(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) { return; }
		
		String company = getStringColumn(ContactsContract.CommonDataKinds.Organization.COMPANY);
		String department = getStringColumn(ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
		String title = getStringColumn(ContactsContract.CommonDataKinds.Organization.TITLE);
		
		if (company == null) {
			if (title == null) {
				return;
			}
		}
		
		labelResId = R.string.app_contacts_main_organization;

		if (company != null) {
			if (department != null) {
				company += " (" + department + ")";
			}
			if (title != null) {
				company += ", " + title;
			}
			value = company;
		} else {
			value = title;
		}
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Organization.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Organization.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Organization.TYPE_WORK:
				label = context.getString(R.string.app_contacts_type_work);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	private void parsePhone(String type) {

		if (!type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_phone;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.Phone.NUMBER);
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Phone.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Phone.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				label = context.getString(R.string.app_contacts_type_home);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				label = context.getString(R.string.app_contacts_type_mobile);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			// Work, work mobile and work pager share the work label, and main uses the other
			// label.
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
				label = context.getString(R.string.app_contacts_type_work);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
				label = context.getString(R.string.app_contacts_type_other);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	private void parseRelation(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_relation;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.Relation.NAME);
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Relation.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Relation.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT:
				label = context.getString(R.string.app_contacts_type_relation_assistant);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER:
				label = context.getString(R.string.app_contacts_type_relation_brother);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_CHILD:
				label = context.getString(R.string.app_contacts_type_relation_child);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_FATHER:
				label = context.getString(R.string.app_contacts_type_relation_father);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND:
				label = context.getString(R.string.app_contacts_type_relation_friend);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER:
				label = context.getString(R.string.app_contacts_type_relation_manager);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER:
				label = context.getString(R.string.app_contacts_type_relation_mother);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_PARENT:
				label = context.getString(R.string.app_contacts_type_relation_parent);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER:
				label = context.getString(R.string.app_contacts_type_relation_partner);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE:
				label = context.getString(R.string.app_contacts_type_relation_relative);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_SISTER:
				label = context.getString(R.string.app_contacts_type_relation_sister);
				break;
			case ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE:
				label = context.getString(R.string.app_contacts_type_relation_spouse);
				break;
			// Unlike most kinds, an unrecognised relation type gets the other label rather than
			// none.
			default:
				label = context.getString(R.string.app_contacts_type_other);
				break;
		}
		
	}
	
	private void parseSip(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_sip;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS);
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.SipAddress.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.SipAddress.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.SipAddress.LABEL);
				break;
			case ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME:
				label = context.getString(R.string.app_contacts_type_home);
				break;
			case ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK:
				label = context.getString(R.string.app_contacts_type_work);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	private void parseWebsite(String type) {
		
		if (!type.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) { return; }
		
		labelResId = R.string.app_contacts_main_website;
		
		value = getStringColumn(ContactsContract.CommonDataKinds.Website.URL);
		
		int labelType = getIntColumn(ContactsContract.CommonDataKinds.Website.TYPE);
		switch (labelType) {
			case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
				label = getStringColumn(ContactsContract.CommonDataKinds.Website.LABEL);
				break;
			case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
				label = context.getString(R.string.app_contacts_type_website_blog);
				break;
			case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
				label = context.getString(R.string.app_contacts_type_website_ftp);
				break;
			case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
				label = context.getString(R.string.app_contacts_type_home);
				break;
			case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
				label = context.getString(R.string.app_contacts_type_website_homepage);
				break;
			case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
				label = context.getString(R.string.app_contacts_type_website_profile);
				break;
			case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
				label = context.getString(R.string.app_contacts_type_work);
				break;
			default:
				label = null;
				break;
		}
		
	}
	
	public String getValue() { return value; }
	/**
	 * Needs a successful parse first, since -1 is no valid resource id. Example: a phone row with
	 * the mobile type gives the phone kind string, then ", ", then the mobile string.
	 */
	public String getLabel() { 
		if (label == null) {
			return context.getString(labelResId);
		}
		return context.getString(labelResId) + ", " + label;
	}
	
	public int getLabelResId() { return labelResId; }
	
	/**
	 * Accepts the row only if parse recognised it, its value has non-whitespace text, and no row
	 * in the list has the same value and full label.
	 */
	public boolean isNewEntry(ArrayList<ContactRow> list) {
		
		if (labelResId == -1) { return false; }
		if (value == null) { return false; }
		if (value.trim().length() == 0) { return false; }

		for(ContactRow oldRow : list) {
			if (isSameValue(this, oldRow)) {
				return false;
			}
		}
		
		return true;
		
	}
	
	/**
	 * Each parser returns at once unless the type is its own data kind, so one call sets fields
	 * for at most one kind. The type must not be null, because every parser calls type.equals on
	 * it.
	 */
	public void parse(String type) {
		
		parsePhone(type);
		parseEmail(type);
		parseWebsite(type);
		parseEvent(type);
		parseIm(type);
		parseNote(type);
		parseOrganization(type);
		parseRelation(type);
		parseSip(type);
		parsePostalAddress(type);
		parseNickname(type);
		
	}
	
}
