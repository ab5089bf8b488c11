/*
 * Shows a three-column grid over the picture list passed in, and keeps that same list as the
 * adapter's data, so adds and removals need only a notify. Each picked image is copied into the
 * cache directory and uploaded on its own worker thread. upload writes the server URL and the
 * status back into the Picture object and posts a redraw. "完成" returns the possibly changed list,
 * while the back button leaves without a result.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * A room's pictures: adds them from the system picker (at most maxNum) and uploads each to the server
 * (upLoadStatus 0 once uploaded; tapping a failed one retries), removes them, returns "pictureList".
 */
@ContentView(R.layout.activity_picture_list)
public class PictureListActivity extends BaseActivity {
    /**
     * Static flag set true on every add or removal. Nothing in this class sets it back to false,
     * so it stays true after the screen closes.
     */
    public static boolean isChange;
    @ViewInject(R.id.rv_pictures) private RecyclerView rv_pictures;
    /**
     * The caller's list from "pictureList", used directly as the adapter's data.
     */
    private List<Picture> pictureList;
    /**
     * Cap on the number of pictures; 9 when the caller passes no "maxNum".
     */
    private int maxNum;
    private BaseQuickAdapter<Picture, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        tv_head_middle.setText("房间图片");
        btn_head_right.setText("完成");
        pictureList = (List<Picture>) getIntent().getSerializableExtra("pictureList");
        maxNum = getIntent().getIntExtra("maxNum", 9);
        adapter = new BaseQuickAdapter<Picture, BaseViewHolder>(R.layout.item_picture, pictureList) {
            @Override
            protected void convert(BaseViewHolder helper, Picture item) {
                ((ImageView) helper.getView(R.id.iv_picture)).setImageURI(Uri.parse(item.path));
                // Status 1 means not yet uploaded (still copying, uploading or failed), so the
                // label shows until an upload succeeds and sets 0.
                helper.setVisible(R.id.tv_status, item.upLoadStatus != 0);
                // Tapping the label retries the upload on a new thread, keeping the network call
                // off the UI thread.
                helper.setOnClickListener(R.id.tv_status, v -> new Thread(() -> upload(item)).start());
                helper.setOnClickListener(R.id.tv_delete, v -> {
                    pictureList.remove(item);
                    isChange = true;
                    notifyDataSetChanged();
                });
            }
        };
        rv_pictures.setLayoutManager(new GridLayoutManager(this, 3));
        rv_pictures.setAdapter(adapter);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_add})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                // No break here: after setting the result this falls through into the back case,
                // so both buttons finish the screen.
                setResult(RESULT_OK, new Intent().putExtra("pictureList", (Serializable) pictureList));
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_add:
                // Checked before the picker opens. add below checks again for each image, since
                // one pick can return several.
                if (pictureList.size() >= maxNum) {
                    Tools.Toast_S(this, "最多" + maxNum + "张图片");
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // With several images chosen the picker returns them in ClipData; a single choice may come
        // only as getData.
        ClipData clip = data.getClipData();
        if (clip == null) {
            add(data.getData());
        } else {
            // add stops at maxNum, so with 7 of 9 present and 5 picked, only the first 2 are
            // added.
            for (int i = 0; i < clip.getItemCount(); i++) add(clip.getItemAt(i).getUri());
        }
        adapter.notifyDataSetChanged();
    }

    private void add(Uri uri) {
        if (pictureList.size() >= maxNum) return;
        Picture picture = new Picture();
        // System.nanoTime gives each copy its own file name in the cache directory.
        picture.path = new File(getCacheDir(), "pic" + System.nanoTime() + ".jpg").getPath();
        // The entry goes into the list with status 1 right away, before the copy, so the grid
        // shows it with the status label.
        picture.upLoadStatus = 1;
        pictureList.add(picture);
        isChange = true;
        new Thread(() -> {
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(picture.path)) {
                IOUtil.copy(in, out);
            } catch (IOException e) {
                // A failed copy is only logged. upload still runs, and if it fails the status
                // stays 1 for a later retry.
                LogUtil.e(e.getMessage(), e);
            }
            upload(picture);
        }).start();
    }

    private void upload(Picture picture) {
        AppApi.AppApiResponse response = RoomApi.uploadPicture(picture.path);
        // Only a "SUCCESS" result stores the "Url" from the response and clears the status; any
        // other result leaves it at 1.
        if ("SUCCESS".equals(response.resultCode)) {
            picture.url = AppUtils.getStrByJson(response.content, "Url");
            picture.upLoadStatus = 0;
        }
        // upload runs on worker threads, so the redraw is posted to the UI thread.
        runOnUiThread(adapter::notifyDataSetChanged);
    }
}
