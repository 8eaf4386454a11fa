// Stand-in for Tencent TBS's com.tencent.smtt.sdk.TbsReaderView (the X5 document reader: a closed
// SDK whose reader core is downloaded at run time). A plain document view: preOpen accepts the
// document types the reader opens; openFile shows the file's name and, for a text file, its text.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt", "epub");
    private final TextView page;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        page = new TextView(context);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        addView(scroll);
    }

    public boolean preOpen(String fileExt, boolean download) {
        return TYPES.contains(fileExt.toLowerCase(Locale.ROOT));
    }

    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath"));
        String text = file.getName();
        if (text.toLowerCase(Locale.ROOT).endsWith(".txt")) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                text += "\n\n" + new String(bytes, "UTF-8");
            } catch (IOException e) {
                text += "\n\n" + e.getMessage();
            }
        }
        page.setText(text);
    }

    public void onStop() {
        page.setText("");
    }

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }
}
