/*
 * Rewrites the postal address of phone contacts linked to a house or a room. The method checks the
 * contacts write permission, then on a new thread takes the house address from HouseDao, going
 * through the room's house when given a room id. It then finds the raw contacts whose note holds
 * the matching tag and updates or inserts a home postal row for each.
 */
package brivario.project.rentalhouse.app.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;

/**
 * A phone contact is linked to a house or room by "[house:id]" or "[room:id]" in its note; its postal
 * address is rewritten to the house's (or the room's house's) address.
 */
public class PhoneAddressUtils {
    public static void updateAllToAddressByHouseOrRoom(Context ctx, String id, boolean isHouse) {
        // Without WRITE_CONTACTS it returns silently; either way the caller gets no result, since
        // the work runs on its own thread.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) return;
        ContentResolver cr = ctx.getContentResolver();
        new Thread(() -> {
            String address = HouseDao.getById(isHouse ? id : RoomDao.getById(id).getHouseId()).getAddress();
            // Matches note rows by MIME type and a LIKE on the tag; for example, room id 12 gives
            // the pattern "%[room:12]%".
            Cursor c = cr.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, Data.MIMETYPE + "=? AND " + Note.NOTE + " LIKE ?",
                    new String[]{Note.CONTENT_ITEM_TYPE, "%[" + (isHouse ? "house:" : "room:") + id + "]%"}, null);
            if (c == null) return; // no contacts provider
            while (c.moveToNext()) {
                String raw = c.getString(0);
                ContentValues v = new ContentValues();
                v.put(StructuredPostal.FORMATTED_ADDRESS, address);
                // update returns the count of rows changed; 0 means the contact has no postal row
                // yet, so the raw contact id, the MIME type and the home type are added to the
                // same values and a row is inserted.
                if (cr.update(Data.CONTENT_URI, v, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                        new String[]{raw, StructuredPostal.CONTENT_ITEM_TYPE}) == 0) {
                    v.put(Data.RAW_CONTACT_ID, raw);
                    v.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                    v.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                    cr.insert(Data.CONTENT_URI, v);
                }
            }
            c.close();
        }).start();
    }
}
