/*
 * Builds small dialogs and reports the user's answer through the one-method DialogCallBack, whose
 * Object argument is an Integer code or index, or an int array, depending on the method. Every
 * answer arrives later, from a click on an item or button, never as a return value. The choice,
 * floor and yes/no dialogs are AlertDialogs; the house-deletion prompt uses the app's
 * CustomDialog.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class DialogUtils {
    /**
     * Callers cast obj to Integer or int[] according to which method they called.
     */
    public interface DialogCallBack {
        void callBack(Object obj);
    }

    /** Single choice; selected and the value handed back are 1-based, the chosen text goes into target. */
    public static void showSingleDialog(Context context, int titleRes, int selected, String[] items, TextView target, DialogCallBack callBack) {
        // which is 0-based, so selected - 1 sets the checked item: selected 2 checks items[1],
        // while selected 0 gives -1 and checks none. Tapping items[0] hands back 1.
        new AlertDialog.Builder(context).setTitle(titleRes).setSingleChoiceItems(items, selected - 1, (dialog, which) -> {
            target.setText(items[which]);
            callBack.callBack(which + 1);
            // A single-choice list stays open after a tap, so the dialog is dismissed here.
            dialog.dismiss();
        }).show();
    }

    /** Elevator type (0 = elevator, 1 = stairs) and floor total; hands back int[]{elvType, floorTotal}. */
    public static void showHouseFloorDialog(Context context, int elvType, int floorTotal, TextView target, DialogCallBack callBack) {
        String[] types = {context.getString(R.string.text_elevator), context.getString(R.string.text_stairs)};
        // Picker value 0 shows the elevator text and 1 shows the stairs text, so elvType must be 0
        // or 1.
        NumberPicker typePicker = new NumberPicker(context);
        typePicker.setMinValue(0);
        typePicker.setMaxValue(1);
        typePicker.setDisplayedValues(types);
        typePicker.setValue(elvType);
        NumberPicker floorPicker = new NumberPicker(context);
        // The floor total can be chosen from 1 to 99.
        floorPicker.setMinValue(1);
        floorPicker.setMaxValue(99);
        floorPicker.setValue(floorTotal);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(typePicker);
        layout.addView(floorPicker);
        new AlertDialog.Builder(context).setTitle(R.string.text_total_floor).setView(layout)
                .setNegativeButton(R.string.dlg_bt_cancel, null)
                .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    // Values are read only on confirm; e.g. 6 floors with stairs shows "6(" + the
                    // stairs text + ")". Cancel calls nothing.
                    target.setText(floorPicker.getValue() + "(" + types[typePicker.getValue()] + ")");
                    callBack.callBack(new int[]{typePicker.getValue(), floorPicker.getValue()});
                }).show();
    }

    /** Calls back only when the deletion is confirmed. */
    public static void showDelHouseTips(Context context, DialogCallBack callBack) {
        new CustomDialog.Builder(context).setTitle(R.string.text_del_house_title).setMessage(R.string.text_del_house_msg)
                .setNegativeButton(R.string.dlg_bt_cancel, null)
                .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> callBack.callBack(0)).create().show();
    }

    /** Hands back 0 on confirm, 1 on cancel. */
    public static void showSureOrCancelDialog(Context context, String title, String msg, DialogCallBack callBack) {
        // Not cancelable, so the back key cannot close it without an answer, and every answer
        // gives one callback.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setNegativeButton(R.string.dlg_bt_cancel, (dialog, which) -> callBack.callBack(1))
                .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> callBack.callBack(0)).show();
    }

    /** Hands back the 0-based index of the chosen item. */
    public static void showItemSelect(Context context, int titleRes, String[] items, DialogCallBack callBack) {
        // An item list dismisses itself after the tap.
        new AlertDialog.Builder(context).setTitle(titleRes).setItems(items, (dialog, which) -> callBack.callBack(which)).show();
    }
}
