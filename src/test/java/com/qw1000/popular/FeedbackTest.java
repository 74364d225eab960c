/*
 * Sends feedback with text and pictures from SendBackActivity and checks what the back end stored.
 * pick() taps an image cell, answers the picker with a PNG whose width marks it, and waits until
 * that cell shows the width. A picked picture adds an empty cell until three cells exist. The test
 * checks the 100-character limit and the picture count. It also checks that picking on a filled
 * cell replaces that picture, and that the uploads keep the cells' order.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.me.SendBackActivity;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FeedbackTest extends Harness {

    /** Taps the image cell and picks a picture of this width; waits until the cells show it. */
    void pick(SendBackActivity screen, int cell, int width, int cells) throws Exception {
        RecyclerView images = screen.findViewById(R.id.img_recycler);
        click(rowView(images, cell));
        pickImage(screen, width);
        // shownWidth moves the clock on each poll, which lets Picasso's batched delivery reach the
        // view.
        waitFor("picture " + width, () -> images.getChildCount() == cells
                && shownWidth((ImageView) rowView(images, cell).findViewById(R.id.img)) == width);
    }

    @Test
    public void sendFeedbackWithPictures() throws Exception {
        loginValid(MAIN);
        // storage and camera are asked for at start: without them the screen closes
        assertTrue(open(SendBackActivity.class).isFinishing());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SendBackActivity screen = open(SendBackActivity.class);
        assertEquals("0/100字", text(screen, R.id.input_number));
        click(screen.findViewById(R.id.ok));
        waitToast("请填写反馈内容");

        type(screen, R.id.input, "界面很好用");
        assertEquals("5/100字", text(screen, R.id.input_number));
        // 15 copies of a 10-character string give 150 characters.
        String long150 = new String(new char[15]).replace("\0", "一二三四五六七八九十");
        type(screen, R.id.input, long150);
        waitToast("超过字数限制");
        // Input past the limit is cut to its first 100 characters, and the counter shows 100/100.
        assertEquals(long150.substring(0, 100), text(screen, R.id.input));
        assertEquals("100/100字", text(screen, R.id.input_number));

        pick(screen, 0, 11, 2);
        pick(screen, 1, 12, 3);
        pick(screen, 2, 13, 3);
        assertEquals("3/3张", text(screen, R.id.img_number));
        // a picked picture replaces the one tapped
        pick(screen, 1, 22, 3);
        assertEquals("3/3张", text(screen, R.id.img_number));

        click(screen.findViewById(R.id.ok));
        waitToast("反馈成功");
        assertTrue(screen.isFinishing());
        JSONObject sent = table("feedbacks").getJSONObject(0);
        assertEquals(long150.substring(0, 100), sent.getString("content"));
        // img holds comma-joined URLs. The part from /uploads/ on is the key in backend.files.
        // Widths 11, 22 and 13 show that 22 replaced 12 in the middle cell.
        String[] urls = sent.getString("img").split(",");
        assertEquals(3, urls.length);
        int[] widths = {11, 22, 13};
        for (int i = 0; i < 3; i++) {
            byte[] stored = backend.files.get(urls[i].substring(urls[i].indexOf("/uploads/")));
            assertEquals(widths[i], ImageIO.read(new ByteArrayInputStream(stored)).getWidth());
        }
    }
}
