package brivario.project.rentalhouse.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
    /** Draws the whole content of the ScrollView (not only the visible part) and writes it to path as a JPEG. */
    public static Bitmap getBitmapByView(ScrollView scrollView, String path) {
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Tools.Toast_S("图片保存失败");
        }
        return bitmap;
    }
}
