/*
 * Describes the contact-list window: a fixed id and internal name, a label and icons from
 * resources, a factory that builds a new window on each call, and the default permissions plus
 * reading and writing contacts and placing calls.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Descriptor for the window class of the same simple name in com.selvalix.android.flapps.apps.
 */
public class ContactsApp extends AppDescriptor {

    public ContactsApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 5;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_contactlist);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_findcontact;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_findcontact;
    }
    @Override
    public FloatingApp createApp() {
        // The qualified name is needed because ContactsApp here means this descriptor.
        return new com.selvalix.android.flapps.apps.ContactsApp();
    }
    @Override
    public String getInternalName() {
        return "findcontact";
    }
    @Override
    public List<String> getPermissions() {
        // The defaults are copied into a new list before the three extra permissions are appended,
        // so the list returned by getDefaultPermissions is never modified; CALL_PHONE is what this
        // descriptor adds beyond the add-contact one.
        List<String> perms = new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
        perms.add(Manifest.permission.READ_CONTACTS);
        perms.add(Manifest.permission.WRITE_CONTACTS);
        perms.add(Manifest.permission.CALL_PHONE);
        return perms;
    }
}
